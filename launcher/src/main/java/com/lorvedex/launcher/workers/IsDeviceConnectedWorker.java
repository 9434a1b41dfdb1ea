/*
 * Works out, off the Swing thread, whether an Android device is usable over an AndroidDebugBridge
 * and hands the result to an IDevicePresentListener. doInBackground waits briefly for the bridge's
 * initial device list, then separates the no-device, several-devices and single-device cases. For
 * one device it records whether it is offline, runs "ls" to see if shell commands are accepted,
 * and reads its model. Status messages go to the pane through publish and process, and done()
 * passes the collected flags to the listener. setAdb, setPane and setListener must all be called
 * before execution.
 */
package com.lorvedex.launcher.workers;

import com.android.ddmlib.AdbCommandRejectedException;
import com.android.ddmlib.AndroidDebugBridge;
import com.android.ddmlib.IDevice;
import com.android.ddmlib.IShellOutputReceiver;
import com.android.ddmlib.ShellCommandUnresponsiveException;
import com.android.ddmlib.TimeoutException;
import com.lorvedex.launcher.DaemonLauncherUI;
import com.lorvedex.launcher.interfaces.IAdbConnectedListener;
import com.lorvedex.launcher.interfaces.IDevicePresentListener;
import com.lorvedex.launcher.panes.InitPaneAdbPresent;
import com.lorvedex.launcher.utils.CommandUtils;

import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingWorker;

public class IsDeviceConnectedWorker extends SwingWorker<List<String>, String> {

    private IDevicePresentListener mListener;
    private CommandUtils mCmdUtil;
    private boolean mMultipleDevicesConnected;
    private boolean mOffline;
    private boolean mUnauthorized;
    private boolean mDevicePresent;
    private IDevice mDevice;
    private String mModel;
    private InitPaneAdbPresent mPane;
    private AndroidDebugBridge mAdb;
    private IAdbConnectedListener jListener;

    /**
     * Also resets every status flag to false, so it must be called before the worker runs and not
     * after.
     */
    public void setListener(IDevicePresentListener listener) {
        this.mListener = listener;
        this.mCmdUtil = new CommandUtils();
        this.mMultipleDevicesConnected = false;
        this.mOffline = false;
        this.mUnauthorized = false;
        this.mDevicePresent = false;
    }

    public void setPane(InitPaneAdbPresent pane) {
        this.mPane = pane;
    }

    @Override
    public List<String> doInBackground() throws InterruptedException, TimeoutException, AdbCommandRejectedException, ShellCommandUnresponsiveException, IOException {
        publish("Listing devices");
        // Ten polls of 50 ms each give the bridge about half a second to deliver its first device
        // list.
        int trials = 10;
        while (trials > 0) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException ex) {
                Logger.getLogger(DaemonLauncherUI.class.getName()).log(Level.SEVERE, null, ex);
            }
            if (mAdb.hasInitialDeviceList()) {
                break;
            }
            trials--;
        }
        // Checked again because the loop also ends when trials reach zero; in that case
        // mDevicePresent stays false and the listener is told no device is present.
        if (!mAdb.hasInitialDeviceList()) {
            publish("Please connect a device");
        } else {
            int devCount = mAdb.getDevices().length;
            // With several devices no device is chosen, so mDevice and mModel stay null.
            if (devCount > 1) {
                mDevicePresent = true;
                mMultipleDevicesConnected = true;
            } else if (devCount == 1) {
                mDevicePresent = true;
                mDevice = mAdb.getDevices()[0];
                // An offline device is still tested below; the offline flag is only reported to
                // the listener.
                if (mDevice.isOffline()) {
                    mOffline = true;
                }
                boolean exception = false;
                // Test permissions
                try {
                    // The output is ignored; the command only shows whether adb accepts a shell
                    // command on this device.
                    mDevice.executeShellCommand("ls", new IShellOutputReceiver() {

                        @Override
                        public void addOutput(byte[] bytes, int offset, int length) {
                        }

                        @Override
                        public void flush() {
                        }

                        @Override
                        public boolean isCancelled() {
                            return false;
                        }
                    });
                } catch (TimeoutException ex) {
                    exception = true;
                    Logger.getLogger(IsDeviceConnectedWorker.class.getName()).log(Level.SEVERE, null, ex);
                } catch (AdbCommandRejectedException ex) {
                    exception = true;
                    // Only a rejection whose message contains "unauthorized" sets mUnauthorized;
                    // other rejections just skip the model lookup.
                    if (ex.getMessage().contains("unauthorized")) {
                        publish("Device unauthorized. Please look at your device");
                        mUnauthorized = true;
                    }
                } catch (ShellCommandUnresponsiveException ex) {
                    exception = true;
                    Logger.getLogger(IsDeviceConnectedWorker.class.getName()).log(Level.SEVERE, null, ex);
                } catch (IOException ex) {
                    exception = true;
                    Logger.getLogger(IsDeviceConnectedWorker.class.getName()).log(Level.SEVERE, null, ex);
                }

                // The model is read only when the ls test threw nothing, so mModel is null for
                // unauthorized or failing devices.
                if (!exception) {
                    // Get the model name
                    mModel = mDevice.getPropertySync(IDevice.PROP_DEVICE_MODEL);
                }

            }
        }
        return null;
    }

    @Override
    protected void process(List<String> chunks) {
        for (String cmd : chunks) {
            // Each message replaces the pane's status text, so only the last message of a batch
            // stays visible.
            mPane.setStatusText(cmd);
        }
    }

    @Override
    protected void done() {
        try {
            // Any exception from the listener, including one from a null listener, is caught and
            // dropped, so done() never throws.
            mListener.devicePresent(mDevice, mDevicePresent, mMultipleDevicesConnected, mUnauthorized, mOffline, mModel);
        } catch (Exception ignore) {
        }
    }

    public void setAdb(AndroidDebugBridge adb) {
        this.mAdb = adb;
    }
}
