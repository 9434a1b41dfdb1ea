/*
 * Installs an adb driver on Windows from an MSI package extracted from the running jar, then
 * notifies a listener. It picks the 64-bit package when C:\Program Files (x86) exists and extracts
 * it through JarUtils. It runs msiexec without a reboot, writing a log to the temp directory, then
 * waits ten seconds before done() calls the listener.
 */
package com.lorvedex.launcher.workers;

import com.lorvedex.launcher.DaemonLauncherUI;
import com.lorvedex.launcher.interfaces.IInstallFinishedListener;
import com.lorvedex.launcher.utils.Command;
import com.lorvedex.launcher.utils.CommandUtils;
import com.lorvedex.launcher.utils.JarUtils;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingWorker;

public class InstallDriverWorker extends SwingWorker<String, Object> {
    
    private IInstallFinishedListener mListener;
    
    public void setListener(IInstallFinishedListener listener){
        this.mListener = listener;
    }

    @Override
    public String doInBackground() {
        installAdbDriver();
        try {
            // Fixed ten-second pause after the installer command returns; done() and the listener
            // run only after it, even when the install step only logged an error.
            Thread.sleep(10000);
        } catch (InterruptedException ex) {
            Logger.getLogger(InstallDriverWorker.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }

    @Override
    protected void done() {
        try {
            mListener.installFinished();
        } catch (Exception e) {
        } 
    }

    private void installAdbDriver() {
        try {
            final JarUtils utils = new JarUtils();
            CommandUtils cmdUtil = new CommandUtils();
            File win64PF = new File("C:\\Program Files (x86)");
            Command adbCmd;
            URI uri = utils.getJarURI();
            String ver = null;
            // Only 64-bit Windows has the x86 Program Files folder, so its absence selects the
            // win_32 folder.
            if (!win64PF.exists()) {
                ver = "win_32";
            } else {
                ver = "win_64";
            }

            String folder = "installer/" + ver;
            URI fileUri = utils.getFile(uri, folder + "/adbDrv.msi", folder);
            File msiFile = new File(fileUri);
            String msiPath = msiFile.getAbsolutePath();
            final File tempFile = new File(System.getProperty("java.io.tmpdir") + File.separator + "install.log");
            // msiexec /i installs the package, /norestart suppresses any reboot, and /log writes
            // the installer log to install.log in the JVM temp directory.
            String cmd[] = new String[]{"msiexec", "/i", msiPath, "/norestart", "/log", tempFile.getPath()};
            adbCmd = new Command(cmd, null);
            cmdUtil.runCommand(adbCmd);            
        } catch (URISyntaxException ex) {
            Logger.getLogger(DaemonLauncherUI.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(DaemonLauncherUI.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
}
