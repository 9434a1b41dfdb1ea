/*
 * Callback for the result of a device check: the device found, flags for its state, and its model
 * text. The method declares ddmlib's timeout, rejection and unresponsive-shell exceptions and
 * IOException, so an implementation may query the device and let those failures reach the caller.
 */
package com.lorvedex.launcher.interfaces;

import com.android.ddmlib.AdbCommandRejectedException;
import com.android.ddmlib.IDevice;
import com.android.ddmlib.ShellCommandUnresponsiveException;
import com.android.ddmlib.TimeoutException;

import java.io.IOException;

/**
 * Told by IsDeviceConnectedWorker what it found on the bridge.
 */
public interface IDevicePresentListener {
    void devicePresent(IDevice device, boolean devicePresent, boolean multipleDevicesConnected,
                       boolean unauthorized, boolean offline, String model) throws TimeoutException, AdbCommandRejectedException,
            ShellCommandUnresponsiveException, IOException;
}
