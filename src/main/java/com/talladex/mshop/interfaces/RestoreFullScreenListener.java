package com.talladex.mshop.interfaces;

public interface RestoreFullScreenListener {

    /**
     * Returns true when a running conference was brought back to the front.
     */
    boolean restoreFullScreen();
}
