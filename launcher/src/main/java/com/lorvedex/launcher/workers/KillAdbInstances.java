package com.lorvedex.launcher.workers;

import com.lorvedex.launcher.interfaces.IAdbKilledListener;
import com.lorvedex.launcher.utils.CommandUtils;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingWorker;

public class KillAdbInstances extends SwingWorker<String, Object> {

    private IAdbKilledListener mListener;
    private CommandUtils mCmdUtil;

    public void setListener(IAdbKilledListener listener) {
        this.mListener = listener;
        this.mCmdUtil = new CommandUtils();
    }

    @Override
    public String doInBackground() {
        checkAdbRunning();
        return null;
    }

    @Override
    protected void done() {
        try {
            mListener.adbKilled();
        } catch (Exception ignore) {
        }
    }

    private void checkAdbRunning() {

        try {
            // Uses Windows wmic, so this kill step only works on Windows; it is waited on, so the
            // kill cannot end the server started below.
            String[] cmd = {"wmic", "process", "where", "name=\"adb.exe\"", "call", "terminate"};
            mCmdUtil.execCmd(cmd);
            // Starting adb daemon
            String adbExe = mCmdUtil.getAdbExec();
            cmd = new String[]{adbExe, "start-server"};
            // Starts a new adb server so the bridge can reconnect after the old adb instances are
            // killed.
            mCmdUtil.execCmd(cmd);

        } catch (IOException ex) {
            Logger.getLogger(KillAdbInstances.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
