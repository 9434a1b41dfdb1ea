package com.lorvedex.launcher.interfaces;

/**
 * Told by InstallDriverWorker that the driver installer has finished.
 */
public interface IInstallFinishedListener {
    void installFinished();
}
