/*
 * Base for SwingWorker tasks that drive one adb device and report back through a completion
 * listener. Callers must set the device and listener before execute. Subclasses use sendCommand to
 * run a shell command and discard its output. adb timeouts and rejections are logged rather than
 * thrown, so only IOException reaches the caller.
 */
package com.lorvedex.launcher.workers;

import com.android.ddmlib.AdbCommandRejectedException;
import com.android.ddmlib.IDevice;
import com.android.ddmlib.IShellOutputReceiver;
import com.android.ddmlib.ShellCommandUnresponsiveException;
import com.android.ddmlib.TimeoutException;
import com.lorvedex.launcher.interfaces.IAdbCommandsCompletedListener;
import com.lorvedex.launcher.utils.Command;

import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingWorker;

public abstract class AbstractInstallDaemonWorker extends SwingWorker<List<Command>, Command> {
    
    protected IAdbCommandsCompletedListener mListener;
    protected IDevice mDevice;    
    /**
     * Reset to -1 before each command; subclass output receivers store a found process id here,
     * and the caller reads it after the call returns.
     */
    protected int mPid;
    protected static final Logger LOGGER = Logger.getLogger(InstallGbhelperdaemonWorker.class.getName());
    
    public void setListener(IAdbCommandsCompletedListener listener) {
        this.mListener = listener;
    }

    protected void sendCommand(String cmd) throws IOException {
        try {
            mPid = -1;
            mDevice.executeShellCommand(cmd, new IShellOutputReceiver() {
                public void addOutput(byte[] bytes, int offset, int length) {
                }

                public void flush() {
                }

                @Override
                public boolean isCancelled() {
                    return false;
                }
            });
        } catch (TimeoutException | AdbCommandRejectedException | ShellCommandUnresponsiveException ex) {
            LOGGER.log(Level.SEVERE, null, ex);
        }
    }
    
    public void setDevice(IDevice device){
        this.mDevice = device;
    }
}
