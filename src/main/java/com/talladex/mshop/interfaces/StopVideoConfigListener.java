/*
 * Callback that passes one boolean flag about stopping video configuration.
 */
package com.talladex.mshop.interfaces;

public interface StopVideoConfigListener {

    void stopVideoConfig(boolean stopVideoConfig);
}
