/*
 * Waits in the background for an Android device to reach ADB and, on Windows, installs a WinUSB
 * driver through libwdi when none shows up in time. doInBackground registers an ADB device
 * listener and waits up to three seconds for two events. On timeout it asks the pane whether a
 * driver is installed, and if none is and the system is Windows it runs checkDriverInstalled.
 * Progress goes out as title/text pairs that process shows on the pane. The flags, error message
 * and latch set on the worker thread are read in done, which either notifies the listener or shows
 * an error dialog and exits.
 */
package com.lorvedex.launcher.workers;

import com.android.ddmlib.AndroidDebugBridge;
import com.android.ddmlib.IDevice;
import com.lorvedex.launcher.interfaces.IAdbConnectedListener;
import com.lorvedex.launcher.panes.InitPaneAdbPresent;
import com.lorvedex.launcher.utils.CommandUtils;
import com.lorvedex.libwdi.LibWdi;
import com.lorvedex.libwdi.LibWdiUtils;
import com.lorvedex.libwdi.WdiDeviceInfo;
import com.lorvedex.libwdi.WdiDriverType;
import com.lorvedex.libwdi.WdiError;
import com.lorvedex.libwdi.WdiOptionsPrepareDriver;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

public class WaitForAdbConnection extends SwingWorker<String, String> {

    private InitPaneAdbPresent mPane;
    private IAdbConnectedListener mListener;
    /**
     * Starts true but doInBackground clears it before waiting; any path that sets it again makes
     * done show an error and exit instead of calling the listener.
     */
    private boolean mError = true;
    private AndroidDebugBridge mAdb;
    private CommandUtils mCmdUtil;
    private boolean mInstalled = false;
    /**
     * Counted down by connect and change events; done reads its remaining count to pick the
     * message, with 1 meaning exactly one event arrived before the timeout.
     */
    private CountDownLatch mLatch;
    private boolean mUnauthorized;
    /**
     * Set by installDriver on a libwdi failure; in done it takes priority over the other error
     * cases, and wdiErrorMsg becomes the dialog text.
     */
    private boolean driverInstallationError;
    private String wdiErrorMsg;

    public void setListener(IAdbConnectedListener listener) {
        mListener = listener;
    }

    public void setPane(InitPaneAdbPresent pane) {
        mPane = pane;
    }

    /**
     * Lists the devices libwdi sees, picks one physical device (asking the user when several are
     * present), installs a driver on each of its interfaces and, on success, pauses five seconds
     * so the user can allow USB debugging. It is called only from doInBackground after the ADB
     * wait timed out, so it runs on the worker thread. With no devices it sets mError and returns
     * before installing.
     */
    public void checkDriverInstalled() {

        List<WdiDeviceInfo> devs = LibWdiUtils.getDevices(false);
        String[] message = new String[2];
        message[0] = "Waiting for a device";
        message[1] = "Checking if the device needs drivers installation";
        publish(message);
        HashMap<Integer, List<WdiDeviceInfo>> groupedDevices = groupDevicesWithMoreThanOneInterface(devs);
        System.out.println("Dev: "+devs.size() +" Grouped: "+groupedDevices.size());
        List<WdiDeviceInfo> selectedDev = null;

        // Several product IDs: the user picks by description, taken from the first interface of
        // each group, and cancelling the dialog exits the application.
        if(groupedDevices.size()>1){
            System.out.println("More than 1 device");
            message[0] = groupedDevices.size() + "Devices detected";
            message[1] = "Installing drivers for the device";
            publish(message);
            String devsString[] = new String[groupedDevices.size()];
            Iterator<Integer> iterator = groupedDevices.keySet().iterator();
            for(int j=0; j<groupedDevices.size(); j++){
                devsString[j] = groupedDevices.get(iterator.next()).get(0).getDesc();
            }
            String input = (String) JOptionPane.showInputDialog(null, "Your device could not be detected automatically. \nPlease choose your device to install ADB Drivers and continue", "Select your device", JOptionPane.QUESTION_MESSAGE, null,devsString, devsString[0]);
            if (input == null) {
                System.exit(0);
            } else {
                System.out.println(input);
                iterator = groupedDevices.keySet().iterator();

                int pid;
                // Maps the chosen description back to its group; if two groups share a
                // description, the first in map iteration order wins.
                while(iterator.hasNext()){
                    pid = iterator.next();
                    if(groupedDevices.get(pid).get(0).getDesc().equals(input)){
                        selectedDev = groupedDevices.get(pid);
                        break;
                    }
                }
            }
        } else if (groupedDevices.size()==1){
            System.out.println("1 device");
            message[0] = "Device detected";
            message[1] = "Installing drivers for the device";
            publish(message);
            selectedDev = groupedDevices.values().iterator().next();
        } else {
            mError = true;
            System.out.println("0 device");
            return;
        }

        System.out.println("Installing");
        boolean installed = false;
        // Every interface of the device gets the driver; the loop stops at the first failure,
        // leaving later interfaces untouched and telling the pane no driver is installed.
        for(WdiDeviceInfo device : selectedDev){
            System.out.println("Installing: "+device.getDesc());
            installed = installDriver(device);
            if(!installed){
                mInstalled = false;
                mPane.setInstallDriver(false);
                break;
            }
        }

        // Holds the result of the last attempt, which is true only if every interface succeeded,
        // since the loop breaks on the first false.
        if (installed) {
            message[0] = "Device installed, authorization needed";
            message[1] = "Please, allow USB debugging on your device";
            publish(message);
            System.out.println("Installed");
            try {
                // Gives the user time to answer the authorization prompt before done runs; an
                // interrupt is only logged.
                Thread.sleep(5000);
            } catch (InterruptedException ex) {
                Logger.getLogger(WaitForAdbConnection.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Groups libwdi entries by USB product ID, so the separate interfaces of one composite device
     * land in one list, kept in enumeration order. For example, entries with PIDs A, B, A give two
     * keys, the first holding two devices. Separate units that share a PID also share a list.
     */
    private HashMap<Integer, List<WdiDeviceInfo>> groupDevicesWithMoreThanOneInterface(List<WdiDeviceInfo> devs) {

        HashMap<Integer, List<WdiDeviceInfo>> devices = new HashMap<Integer, List<WdiDeviceInfo>>();

        for(WdiDeviceInfo device : devs){
            if (devices.containsKey(device.getPid())){
               devices.get(device.getPid()).add(device);
            } else {
                ArrayList<WdiDeviceInfo> temp = new ArrayList<WdiDeviceInfo>();
                temp.add(device);
                devices.put(device.getPid(), temp);
            }
        }

        return devices;
    }

    /**
     * Writes a WinUSB driver package with a fixed INF name into the system temp directory, then
     * installs it for the given interface. A preparation failure records the error, but the
     * install call still follows, and only the install result decides the return value and the
     * mInstalled and pane flags. A needs-admin failure gets a readable message; any other failure
     * gets its enum name.
     */
    private boolean installDriver(WdiDeviceInfo device) {
        WdiOptionsPrepareDriver op = new WdiOptionsPrepareDriver();
        op.setDriver_type(WdiDriverType.WDI_WINUSB.swigValue());
        int ret;
        boolean installed = false;

        ret = LibWdi.wdi_prepare_driver(device, System.getProperty("java.io.tmpdir"),
                        "gbdroid.inf", op);
        if (ret == WdiError.WDI_SUCCESS.swigValue()) {
            System.out.println("prepare success");
        } else {
            System.err.println(WdiError.swigToEnum(ret));
            mError = true;
            driverInstallationError = true;
            wdiErrorMsg = WdiError.swigToEnum(ret).name();
        }

        System.out.println("Attempting to install to device");
        ret = LibWdi.wdi_install_driver(device, System.getProperty("java.io.tmpdir"),
                "gbdroid.inf", null);
        System.out.println(WdiError.swigToEnum(ret));

        if (WdiError.swigToEnum(ret) == WdiError.WDI_SUCCESS){
            mInstalled = true;
            mPane.setInstallDriver(true);
            installed = true;
        }
        else {
            mError = true;
            driverInstallationError = true;
            if(WdiError.swigToEnum(ret) == WdiError.WDI_ERROR_NEEDS_ADMIN)
                wdiErrorMsg = "Launcher needs to be run as administrator in order to install device's drivers.";
            else
                wdiErrorMsg = WdiError.swigToEnum(ret).name();
        }
        
        return installed;
    }

    @Override
    public String doInBackground() {
        System.out.println("Do in background");
        // The wait ends early only after two connect or change callbacks; done treats a count left
        // at 1 as an unauthorized device.
        mLatch = new CountDownLatch(2);
        AndroidDebugBridge.IDeviceChangeListener listener = new AndroidDebugBridge.IDeviceChangeListener() {
            @Override
            public void deviceConnected(IDevice device) {
                mLatch.countDown();
            }

            @Override
            public void deviceDisconnected(IDevice device) {
            }

            @Override
            public void deviceChanged(IDevice device, int changeFlags) {
                mLatch.countDown();
            }
        };
        // Registered on the static AndroidDebugBridge list and removed after the wait, even after
        // an interrupt, because the catch falls through to the removal.
        AndroidDebugBridge.addDeviceChangeListener(listener);
        // Reset before waiting, so only failures during this run decide the outcome in done.
        mError = false;
        driverInstallationError = false;
        try {
            boolean ret = mLatch.await(3L, TimeUnit.SECONDS);

            // Timeout means fewer than two events arrived. A driver installation that finished
            // with no libwdi error leaves mError false, so done then calls the listener without a
            // second ADB wait.
            if (!ret) {
                mInstalled = mPane.isDriverInstalled();
                // Off Windows, or with a driver already installed, a timeout is reported as no
                // device.
                boolean isWindows = System.getProperty("os.name").contains("Windows");
                if(!mInstalled && isWindows) {
                    checkDriverInstalled();
                } else {
                    mError = true;
                }

            }
        } catch (InterruptedException ex) {
            Logger.getLogger(WaitForAdbConnection.class.getName()).log(Level.SEVERE, null, ex);
        }
        AndroidDebugBridge.removeDeviceChangeListener(listener);

        // The result value is not used; done reads the fields instead.
        return null;
    }

    @Override
    protected void process(List<String> list) {
        // publish() calls may be merged. With two or more values, the last pair is shown: its first
        // value goes to the status title and its second to the status text, so
        // checkDriverInstalled always publishes pairs.
        if (list != null) {
            if (list.size() > 1) {
                mPane.setStatusText(list.get(list.size() - 1));
                mPane.setStatus(list.get(list.size() - 2));
            } else if (list.size() == 1) {
                mPane.setStatusText(list.get(0));
            }
        }
    }

    @Override
    protected void done() {
        try {
            if (mError) {
                String title = "No Device Found!";
                String subtitle = null;
                String textMsg = null;
                if(driverInstallationError) {			// There was an error in the driver installation process, show error message.
                    title = "Error Found";
                    subtitle = "Error during the installation of the drivers";
                    textMsg = wdiErrorMsg;
                } else if (mLatch.getCount() == 1) {
                    title = "Device Unauthorized";
                    subtitle = "Device Unauthorized";
                    textMsg = "An unauthorizhed has been detected by the program. Possible causes maybe \n\n1) USB Debugging not enabled on phone \n2) Device still booting up \nRelaunch the program after fixing the errors";
                } else if (System.getProperty("os.name").startsWith("Windows")) {
                    subtitle = "No Device Detected";
                    textMsg = "No device has been detected by the program. Possible causes maybe \n\n1) USB Debugging not enabled on phone \n2) ADB Drivers are not installed for this device \n3) Has device been connected? \n4) USB Cable / USB Port problems may exist. \n\nRelaunch the program after fixing the errors";
                } else {
                    subtitle = "No Device Detected";
                    textMsg = "No device has been detected by the program. Possible causes maybe \n\n1) USB Debugging not enabled on phone \n2) Has device been connected? \n3) USB Cable / USB Port problems may exist. \n\n\"Relaunch the program after fixing the errors\"";
                }
                // The pane shows the error in red before the modal dialog blocks, and the
                // application exits once the dialog is closed.
                mPane.setStatus(title);
                mPane.setStatusColor(Color.RED);
                mPane.setStatusText("");
                mPane.repaint();
                JOptionPane.showMessageDialog(null, textMsg, subtitle, JOptionPane.ERROR_MESSAGE);
                System.exit(0);
            } else {
                // Success path: the listener continues the launch on the event dispatch thread,
                // where done runs.
                mListener.adbConnected();
            }

        } catch (Exception e) {
        }
    }

    /**
     * Stores the bridge; the wait in doInBackground listens through the static AndroidDebugBridge
     * listener list rather than through this instance.
     */
    public void setAdb(AndroidDebugBridge adb) {

        mAdb = adb;
    }
}
