/*
 * Single callback, with no arguments, through which a back press is passed on.
 */
package com.talladex.mshop.interfaces;

public interface BackPressedListener {

    void backPressed();
}
