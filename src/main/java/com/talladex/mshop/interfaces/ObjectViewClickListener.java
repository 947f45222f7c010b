package com.talladex.mshop.interfaces;

/**
 * Hands the clicked row of a list, usually as a Pair of the action and the row's model.
 */
public interface ObjectViewClickListener {

    void sendObject(Object object);
}
