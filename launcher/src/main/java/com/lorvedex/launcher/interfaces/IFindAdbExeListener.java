package com.lorvedex.launcher.interfaces;

import com.android.ddmlib.AndroidDebugBridge;

/**
 * Told by FindAdbWorker which bridge it reached; null when no ADB server could be reached.
 */
public interface IFindAdbExeListener {
    void adbFound(AndroidDebugBridge adb);
}
