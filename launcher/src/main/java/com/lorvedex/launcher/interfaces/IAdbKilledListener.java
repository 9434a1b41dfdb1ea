package com.lorvedex.launcher.interfaces;

/**
 * Told by KillAdbInstances that the adb server was restarted.
 */
public interface IAdbKilledListener {
    void adbKilled();
}
