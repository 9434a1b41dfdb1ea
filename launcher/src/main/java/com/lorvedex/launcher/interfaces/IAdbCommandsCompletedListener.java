package com.lorvedex.launcher.interfaces;

/**
 * Told by the daemon install workers how the install ended.
 */
public interface IAdbCommandsCompletedListener {
    void adbCommandsCompleted(boolean zipJarNotFound, boolean versionNotSupported, boolean tracePresent,
                              boolean tracePermDenied, String version, String cpuAbi, boolean success);
}
