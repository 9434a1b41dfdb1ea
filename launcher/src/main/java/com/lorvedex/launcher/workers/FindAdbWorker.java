/*
 * Connects the launcher to an adb server in the background and hands the resulting bridge, or
 * null, to a listener on the Swing thread. It first creates a bridge without an adb path and polls
 * it. If that bridge is still not connected, it asks CommandUtils for an adb executable, rebuilds
 * the bridge with that path and polls again.
 */
package com.lorvedex.launcher.workers;

import com.android.ddmlib.AndroidDebugBridge;
import com.lorvedex.launcher.DaemonLauncherUI;
import com.lorvedex.launcher.interfaces.IFindAdbExeListener;
import com.lorvedex.launcher.utils.CommandUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingWorker;

public class FindAdbWorker extends SwingWorker<String, Object> {
        
    private IFindAdbExeListener mListener;
    private CommandUtils mCmdUtil;
    private String mAdbExe;
    private boolean mAdbOurs;
    private AndroidDebugBridge mAdb;
    
    /**
     * Must be called before execute: besides storing the listener, it creates the CommandUtils
     * that doInBackground needs for its fallback.
     */
    public void setListener(IFindAdbExeListener listener){
        this.mListener = listener;
        mCmdUtil = new CommandUtils();
        mAdbOurs = false;
    }

    @Override
    public String doInBackground() {
        AndroidDebugBridge.init(false);
        mAdb = AndroidDebugBridge.createBridge();
        int trials = 10;
        connectToAdbServer(trials);        
        if(!mAdb.isConnected()){
            System.out.println("Couldn't connect to ADB server");
            mAdbExe = mCmdUtil.getAdbExec();
            // ddmlib won't replace a bridge made without adb's location, so it starts afresh.
            AndroidDebugBridge.terminate();
            AndroidDebugBridge.init(false);
            mAdb = AndroidDebugBridge.createBridge(mAdbExe, false);
            connectToAdbServer(trials);
        }
        if(!mAdb.isConnected()){
            System.out.println("Still can't connect to ADB server");
            AndroidDebugBridge.disconnectBridge();
            mAdb = null;
        }
        return null;
    }

    /**
     * Polls isConnected up to trials times, 50 ms apart, so 10 trials wait at most about half a
     * second; it stops early once connected.
     */
    private void connectToAdbServer(int trials) {
        while((trials--)>0)
        {
            try {
                Thread.sleep(50);
            } catch (InterruptedException ex) {
                Logger.getLogger(DaemonLauncherUI.class.getName()).log(Level.SEVERE, null, ex);
            }
            if(mAdb.isConnected()){
                break;
            }
        }
    }
    
    /**
     * Runs on the event thread; a null bridge means no connection, and any exception from the
     * listener is swallowed.
     */
    @Override
    protected void done() {
        try {
            mListener.adbFound(mAdb);
        } catch (Exception e) {
        } 
    }
    
}
