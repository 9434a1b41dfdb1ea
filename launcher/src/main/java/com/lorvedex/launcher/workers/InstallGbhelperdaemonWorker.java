/*
 * Installs and starts a helper daemon on a connected Android device, reporting progress to a pane.
 * doInBackground reads the release, SDK level and CPU ABI, then pulls a daemon archive from the
 * device (the zip, else the app jar). It picks the binary for that version and ABI, exports a
 * daemonize tool and kills any running copy. It pushes both files to /data/local/tmp, makes them
 * executable and launches the daemon under daemonize until a process check or its output shows it
 * running. Progress passes through publish to process, and done hands the outcome flags to the
 * listener.
 */
package com.lorvedex.launcher.workers;

import com.android.ddmlib.AdbCommandRejectedException;
import com.android.ddmlib.IShellOutputReceiver;
import com.android.ddmlib.ShellCommandUnresponsiveException;
import com.android.ddmlib.SyncException;
import com.android.ddmlib.TimeoutException;
import com.lorvedex.launcher.DaemonLauncherUI;
import com.lorvedex.launcher.panes.InitPaneAdbPresent;
import com.lorvedex.launcher.utils.Command;
import com.lorvedex.launcher.utils.JarUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.Charset;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public class InstallGbhelperdaemonWorker extends AbstractInstallDaemonWorker {
        
    private static final String GBHELPERDAEMON = "/gbhelperdaemon";
    private static final String DAEMONIZE = "daemonize";
    /**
     * Outcome fields read by done(); mVersionNotSupported, mVersion and mCpuAbi are set together
     * by targetOsNotSupported.
     */
    private boolean mVersionNotSupported;
    private String mVersion;
    private String mCpuAbi;
    private boolean mSuccess;
    private boolean mPermDenied;
    private final InitPaneAdbPresent mPane;
    private boolean mTracePresent;
    /**
     * Set when neither the zip nor the jar could be pulled from the device.
     */
    private boolean zipJarNotFound;
    /**
     * Written by the launch receiver when an output line contains "running"; it is one of two
     * signals that the start worked.
     */
    private boolean mStarted;
    /**
     * Parsed from ro.build.version.sdk; isDaemonRunning uses it to choose pidof or ps -A, and it
     * stays 0 until parsed.
     */
    private int sdkVersion = 0;
    
    
    /**
     * mSuccess starts false and becomes true only when the launch loop sees the daemon running.
     */
    public InstallGbhelperdaemonWorker(InitPaneAdbPresent pane) {
        this.mPane = pane;
        mSuccess = false;
    }

    @Override
    public List<Command> doInBackground() {
        try {
            zipJarNotFound = false;
            final JarUtils jarUtil = new JarUtils();
            String targetPath = "/data/local/tmp/";
            String zipPath = "/sdcard/lorvedex/daemons.zip";
            String appJarPath = "/sdcard/lorvedex/LorveDex.jar";

            
            String desc;
            String version = mDevice.getPropertySync("ro.build.version.release");
            final String codename = mDevice.getPropertySync("ro.build.version.codename");
            // Codename overrides replace the release string: "s" becomes 12 and "upsidedowncake"
            // becomes 14, so the daemon folder is looked up by those numbers.
            if (codename.toLowerCase().compareTo("s") == 0) {
                version = "12";
            }
            if (codename.toLowerCase().compareTo("upsidedowncake") == 0) {
                version = "14";
            }
            desc = "Android Version of the Device - " + version;
            
            // A non-numeric value throws NumberFormatException, which no catch block below takes,
            // so doInBackground ends and done() reports the default flags.
            sdkVersion = Integer.parseInt(mDevice.getPropertySync("ro.build.version.sdk"));
            
            Command adbCmd = new Command(null, desc);
            publish(adbCmd);
            String cpuAbi = mDevice.getPropertySync("ro.product.cpu.abi");
            desc = "Cpu type - " + cpuAbi;
            adbCmd = new Command(null, desc);
            String abi = cpuAbi;
            publish(adbCmd);
            // Collapses the ABI to an archive folder name: anything containing "arm" (e.g.
            // arm64-v8a) becomes arm, anything containing "x86" becomes x86, and any other value
            // is kept as reported.
            if (abi.contains("arm")) {
                abi = "arm";
            } else if (abi.contains("x86")) {
                abi = "x86";
            }
            String tempDaemonPack = null;
            File daemonPack = null;
            // daemonPack is assigned only after pullFile returns, so an adb failure here leaves it
            // null and triggers the jar fallback.
            try{
                //get GB cache file (daemons.zip)
                tempDaemonPack = System.getProperty("java.io.tmpdir") + File.separator + "gbhelperdaemon";
                mDevice.pullFile(zipPath,tempDaemonPack);
                daemonPack = new File(tempDaemonPack);
            } catch (AdbCommandRejectedException ex) {
                Logger.getLogger(InstallGbhelperdaemonWorker.class.getName()).log(Level.SEVERE, null, ex);
            } catch (TimeoutException ex) {
                Logger.getLogger(InstallGbhelperdaemonWorker.class.getName()).log(Level.SEVERE, null, ex);
            } catch (SyncException ex) {
                Logger.getLogger(InstallGbhelperdaemonWorker.class.getName()).log(Level.SEVERE, null, ex);
            }
            
            // Fallback when the zip was not obtained: the app jar is pulled to the same temp path
            // and searched for the same daemon folders.
            if(daemonPack == null || !daemonPack.exists()){
            	System.out.println("Zip not found");
                //get GB jar (lorvedex.jar)
                try{
                    tempDaemonPack = System.getProperty("java.io.tmpdir") + File.separator + "gbhelperdaemon";
                    mDevice.pullFile(appJarPath,tempDaemonPack);
                    daemonPack = new File(tempDaemonPack);
                } catch (AdbCommandRejectedException ex) {
                    Logger.getLogger(InstallGbhelperdaemonWorker.class.getName()).log(Level.SEVERE, null, ex);
                } catch (TimeoutException ex) {
                    Logger.getLogger(InstallGbhelperdaemonWorker.class.getName()).log(Level.SEVERE, null, ex);
                } catch (SyncException ex) {
                    Logger.getLogger(InstallGbhelperdaemonWorker.class.getName()).log(Level.SEVERE, null, ex);
                }
            }

            // With neither archive available the worker stops, and done() reports zipJarNotFound.
            if(daemonPack == null || !daemonPack.exists()){
            	System.out.println("Jar and Zip not found");
                desc = "Please, launch the App on the device before using the Jar";
                adbCmd = new Command(null, desc);
                adbCmd.setError(true);
                zipJarNotFound = true;
                return null;
            }
            
            URI uri = daemonPack.toURI();
            
            // Release "5.1.0" is folded to "5.1" so it matches that folder name.
            if (version.contentEquals("5.1.0")) {
                version = "5.1";
            }
            // version and abi come from device properties and are joined into an archive path, so
            // each must be one plain segment; otherwise the device is reported as unsupported.
            if (!isSinglePathSegment(version) || !isSinglePathSegment(abi)) {
                return targetOsNotSupported(version, cpuAbi, adbCmd);
            }
            // Example: release 9 on an arm64-v8a device gives daemon/9/arm, and the binary is
            // looked up as daemon/9/arm/gbhelperdaemon.
            final String folder = "daemon/" + version + "/" + abi;
            System.out.println("folder " + folder);
            URI fileUri = null;
            try {
                // A missing entry (FileNotFoundException) or an extracted file that does not exist
                // both mark this version and ABI as not supported.
                fileUri = jarUtil.getFile(uri, folder + "/gbhelperdaemon", folder);
            } catch (FileNotFoundException ex) {
                return targetOsNotSupported(version, cpuAbi, adbCmd);               
            }
            File daemonFile = new File(fileUri);
            if (!daemonFile.exists()) {
                return targetOsNotSupported(version, cpuAbi, adbCmd);
            }
            
            final String daemonizeFolder = "daemonize/" + abi;
            try {
                // Export errors are only printed; success is judged by the daemonize file
                // existence check that follows.
                JarUtils.ExportResource(daemonizeFolder +"/daemonize", "daemonize");
            } catch (Exception e) {
                e.printStackTrace();
            }
            File daemonizeFile = new File(System.getProperty("java.io.tmpdir")+File.separator+"daemonize");
            if (!daemonizeFile.exists()) {
                System.out.println("Daemonize not found");
                desc = "Daemonize not found";
                adbCmd = new Command(null, desc);
                adbCmd.setError(true);
                publish(adbCmd);
                return null;
            }
            desc = "Checking for relevant kernel sys files..";
            adbCmd = new Command(null, desc);
            mTracePresent = true;
            mPermDenied = false;
            publish(adbCmd);
            if (!mTracePresent || mPermDenied) {
                return null;
            }
            desc = "\n4) Checking if daemon is already running\n";
            // A running daemon is killed with SIGKILL before the new binary is pushed to the same
            // path.
            int pid = isDaemonRunning();
            adbCmd = new Command(null, desc);
            if (pid != -1) {
                desc = "Daemon already running - sending kill signal!\n";
                sendCommand("kill -9 " +Integer.toString(pid));
                adbCmd = new Command(null, desc);
            }
            //Copy to device            
            File daemonF = new File(fileUri);
            String daemonPath = daemonF.getAbsolutePath();
            
            desc = "Copying the LorveDex Service to the device...";
            try {
                // Push failures are only logged; chmod and the launch loop still run, and the
                // loop's process check then decides success.
                mDevice.pushFile(daemonPath, targetPath + "/gbhelperdaemon");
            } catch (AdbCommandRejectedException ex) {
                Logger.getLogger(InstallGbhelperdaemonWorker.class.getName()).log(Level.SEVERE, null, ex);
            } catch (TimeoutException ex) {
                Logger.getLogger(InstallGbhelperdaemonWorker.class.getName()).log(Level.SEVERE, null, ex);
            } catch (SyncException ex) {
                Logger.getLogger(InstallGbhelperdaemonWorker.class.getName()).log(Level.SEVERE, null, ex);
            }
            adbCmd = new Command(null, desc);
            publish(adbCmd);
            
            desc = "Copying the LorveDex Service to the device...";
            try {
                mDevice.pushFile(daemonizeFile.getAbsolutePath(), targetPath + "daemonize");
            } catch (AdbCommandRejectedException ex) {
                Logger.getLogger(InstallGbhelperdaemonWorker.class.getName()).log(Level.SEVERE, null, ex);
            } catch (TimeoutException ex) {
                Logger.getLogger(InstallGbhelperdaemonWorker.class.getName()).log(Level.SEVERE, null, ex);
            } catch (SyncException ex) {
                Logger.getLogger(InstallGbhelperdaemonWorker.class.getName()).log(Level.SEVERE, null, ex);
            }
            adbCmd = new Command(null, desc);
            publish(adbCmd);

            //daemon permissions
            desc = "\n6) Setting the correct permissions\n";
            // chmod 777 makes both pushed files executable by the shell user, which the daemonize
            // launch command needs.
            sendCommand("chmod 777 " + targetPath + "/gbhelperdaemon");
            adbCmd = new Command(null, desc);
            publish(adbCmd);
            //daemonize permissions
            desc = "\n6.1) Setting the correct permissions\n";
            sendCommand("chmod 777 " + targetPath + "daemonize");
            adbCmd = new Command(null, desc);
            publish(adbCmd);
            //run as daemon
            boolean daemonStarted = false;
            desc = "Trying to start the LorveDex Service...";
            adbCmd = new Command(null, desc);
            publish(adbCmd);
            // Up to 20 attempts, each waiting for shell output with a 2-second limit and then
            // sleeping 5 seconds, so a start that never succeeds gives up after roughly 140
            // seconds.
            final int numTries = 20;                
            int cnt = 0;
            mStarted = false;
            while(!daemonStarted && cnt<numTries){
                System.out.println("Trying to start daemon - " + cnt);
                adbCmd = new Command(null, desc);
                try {
                    // daemonize starts gbhelperdaemon with /data/local/tmp/lock passed through -l;
                    // the shell runs sleep 1 only if daemonize exits with status 0.
                    mDevice.executeShellCommand("/data/local/tmp/daemonize -l /data/local/tmp/lock /data/local/tmp/gbhelperdaemon && sleep 1", new IShellOutputReceiver() {
                        private StringBuffer mOutputBuffer = new StringBuffer();
                        @Override
                        public void addOutput(byte[] bytes, int offset, int length) {
                           String s = new String(bytes,offset,length);
                            System.out.println(s);
                            mOutputBuffer.append(s);
                        }
                        
                        @Override
                        public void flush() {
                            System.out.println(mOutputBuffer.toString());
                            // Any output line containing "running" counts as a successful start,
                            // even if the process check below finds no pid.
                            String[] strings = mOutputBuffer.toString().split("\n");
                            for(String s: strings){
                                System.out.println(s);
                                if(s.contains("running")){
                                    mStarted = true;
                                }
                            }                            
                        }
            
                        @Override
                        public boolean isCancelled() {
                            return false;
                        }
                    },2000, TimeUnit.MILLISECONDS);
                } catch (TimeoutException ex) {
                    ex.printStackTrace();
                    Logger.getLogger(InstallGbhelperdaemonWorker.class.getName()).log(Level.SEVERE, null, ex);
                } catch (AdbCommandRejectedException ex) {
                    ex.printStackTrace();
                    Logger.getLogger(InstallGbhelperdaemonWorker.class.getName()).log(Level.SEVERE, null, ex);
                } catch (ShellCommandUnresponsiveException ex) {
                    ex.printStackTrace();
                }
                // Attempt errors are only printed, so every attempt reaches this pause and the
                // process check.
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException ex) {
                    Logger.getLogger(InstallGbhelperdaemonWorker.class.getName()).log(Level.SEVERE, null, ex);
                }
                adbCmd = new Command(null, desc);
                pid = isDaemonRunning();
                // Either signal ends the loop: a pid from the process check or the output flag.
                // Success also sets the pane to Completed and mSuccess for done().
                if(pid != -1 || mStarted){
                    daemonStarted = true;
                    desc = "Service Started successfully..";
                    mPane.setStatus("Completed");
                    adbCmd = new Command(null, desc);
                    publish(adbCmd);
                    mSuccess = true;
                }
                cnt++;
            }
            
        } catch (IOException ex) {
            Logger.getLogger(DaemonLauncherUI.class.getName()).log(Level.SEVERE, null, ex);
        } catch (AdbCommandRejectedException e) {
            e.printStackTrace();
        } catch (ShellCommandUnresponsiveException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Below SDK 28 (before Android 9) the check uses pidof; at 28 and above it filters ps -A
     * output.
     */
    private int isDaemonRunning() throws IOException {
        if (sdkVersion < 28) {
            return isDaemonRunningLowerThanP();
        }
        return isDaemonRunningP();
    }
    
    /**
     * Runs three grep patterns and keeps the last one that found a pid, so ./gbhelperdaemon wins
     * over the full path, which wins over the bare name; -1 means none matched.
     */
    private int isDaemonRunningP() throws IOException{
      int pid1 = checkDaemonRunningPs("ps -A  | grep gbhelperdaemon", "gbhelperdaemon");
      int pid2 = checkDaemonRunningPs("ps -A  | grep /data/local/tmp/gbhelperdaemon", "/data/local/tmp/gbhelperdaemon");
      int pid3 = checkDaemonRunningPs("ps -A  | grep ./gbhelperdaemon", "./gbhelperdaemon");
      int pid = -1;
      
      if(pid1 != -1){
          pid = pid1;
      }
      if(pid2 != -1){
          pid = pid2;
      }
      if(pid3 != -1) {
          pid = pid3;
      }
      
      return pid;
    }
    
    /**
     * Same precedence as the ps variant, using pidof with the bare name, the full path and the
     * relative name.
     */
    private int isDaemonRunningLowerThanP() throws IOException{
        int pid1 = checkDaemonRunningPidof("pidof gbhelperdaemon");
        int pid2 = checkDaemonRunningPidof("pidof /data/local/tmp/gbhelperdaemon");
        int pid3 = checkDaemonRunningPidof("pidof ./gbhelperdaemon");
        int pid = -1;
        
        if(pid1 != -1){
            pid = pid1;
        }
        if(pid2 != -1){
            pid = pid2;
        }
        if(pid3 != -1) {
            pid = pid3;
        }
      
        return pid;
      }

    /**
     * False for null, empty, "." or "..", or any string with a slash, backslash, colon or NUL;
     * "5.1" and "arm" pass, "../x" does not.
     */
    private static boolean isSinglePathSegment(String segment) {
        return segment != null && !segment.isEmpty()
                && !segment.equals(".") && !segment.equals("..")
                && segment.indexOf('/') < 0 && segment.indexOf('\\') < 0
                && segment.indexOf(':') < 0 && segment.indexOf('\0') < 0;
    }

    /**
     * Records the version and raw CPU ABI for done() and marks the step's command as an error; the
     * null return ends doInBackground.
     */
    private List<Command> targetOsNotSupported(String version, String cpuAbi, Command adbCmd) {
        mVersionNotSupported = true;
        mVersion = version;
        mCpuAbi = cpuAbi;
        adbCmd.setError(true);
        return null;
    }

    /**
     * Resets mPid to -1, then flush sets it from the first whitespace-separated token when it
     * parses above 1: "1234 5678" gives 1234, and 0 or 1 is ignored. Empty output makes parseInt
     * throw, but the return in finally discards that exception and -1 is returned.
     */
    private int checkDaemonRunningPidof(String command) throws IOException {
        try {
            mPid = -1;
            mDevice.executeShellCommand(command, new IShellOutputReceiver() {
                private StringBuffer mOutputBuffer = new StringBuffer();

                @Override
                public void addOutput(byte[] bytes, int offset, int length) {
                    mOutputBuffer.append(new String(bytes, offset, length));
                }

                @Override
                public void flush() {
                    int pid = Integer.parseInt(mOutputBuffer.toString().split("\\s+")[0]);
                    if(pid>1){
                        mPid = pid;
                    }
                }

                @Override
                public boolean isCancelled() {
                    return false;
                }
            }, 1000,TimeUnit.MILLISECONDS);
        } catch (TimeoutException ex) {
            Logger.getLogger(InstallGbhelperdaemonWorker.class.getName()).log(Level.SEVERE, null, ex);
        } catch (AdbCommandRejectedException ex) {
            Logger.getLogger(InstallGbhelperdaemonWorker.class.getName()).log(Level.SEVERE, null, ex);
        } catch (ShellCommandUnresponsiveException e) {
        } finally{
            return mPid;
        }
    }

    /**
     * Returns -1 unless a ps output line contains processName; then the second space-separated
     * field of the first such line is the pid. As with pidof, the return in finally discards any
     * exception from parsing.
     */
    private int checkDaemonRunningPs(String command, final String processName) throws IOException {
        try {
            mPid = -1;
            mDevice.executeShellCommand(command, new IShellOutputReceiver() {
                private StringBuffer mOutputBuffer = new StringBuffer();
                String[] mLogLines;
                
                @Override
                public void addOutput(byte[] data, int offset, int length) {
                    mOutputBuffer.append(new String(data, offset, length, Charset.forName("UTF-8")));
                }
                
                @Override
                public void flush() {
                    if (mOutputBuffer.length() > 0) {
                        mLogLines = mOutputBuffer.toString().split("\n");
                    } else {
                        mLogLines = null;
                    }
                    
                    if (mLogLines != null) {
                        for (String line : mLogLines) {
                            if (line.contains(processName)) {
                                // The limit of 3 splits only at the first two runs of spaces, and
                                // the second field of ps -A output is the PID: "shell 4321 1 ..."
                                // gives 4321.
                                String[] fields = line.split("[ ]+", 3);
                                mPid = Integer.valueOf(fields[1]);                                
                                return;
                            }
                        }
                    }
                }
                
                @Override
                public boolean isCancelled() {
                    return false;
                }
            }, 1000, TimeUnit.MILLISECONDS);
            
        } catch (TimeoutException ex) {
            Logger.getLogger(InstallGbhelperdaemonWorker.class.getName()).log(Level.SEVERE, null, ex);
        } catch (AdbCommandRejectedException ex) {
            Logger.getLogger(InstallGbhelperdaemonWorker.class.getName()).log(Level.SEVERE, null, ex);
        } catch (ShellCommandUnresponsiveException e) {            
        } finally{
            return mPid;
        }
    }

    @Override
    protected void process(List<Command> chunks) {
        for (Command cmd : chunks) {
            // Published commands arrive here in batches on the event thread. A description of
            // "showadb", in any case, switches the pane to show the adb command to type, and every
            // other description is shown as status text.
            if (cmd.getDesc().equalsIgnoreCase("showadb")) {
                mPane.setStatusText("<html><font color='red'>Frustrating? </font>If you have ADB, type the following</html>");
                mPane.setAdbCommand();
            } else {
                mPane.setStatusText(cmd.getDesc());
            }
        }
    }
    
    @Override
    protected void done() {
        // Runs on the event thread after doInBackground ends, even after an uncaught exception,
        // and needs a listener set through the base class.
        mListener.adbCommandsCompleted(zipJarNotFound, mVersionNotSupported, mTracePresent, mPermDenied, mVersion, mCpuAbi, mSuccess);
    }

}
