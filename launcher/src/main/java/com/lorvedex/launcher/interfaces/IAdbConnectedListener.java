package com.lorvedex.launcher.interfaces;

/**
 * Told by WaitForAdbConnection that a device came up or its driver was installed.
 */
public interface IAdbConnectedListener {
    void adbConnected();
}
