/*
 * Installs and starts a native launcher_daemon on a connected Android device through ddmlib,
 * reporting progress to an InitPaneAdbPresent. doInBackground reads the device CPU ABI and exports
 * the matching binary from the JAR. It then stops any running copy, pushes the binary to
 * /data/local/tmp and marks it executable. Finally it tries to launch it up to 20 times, and each
 * try ends with a pidof check. Progress travels as Command objects through publish to process,
 * which shows each description on the pane, and done reports the outcome to the listener.
 * setDevice must be called before the worker runs, since mDevice is used without a null check.
 */
package com.lorvedex.launcher.workers;

import com.android.ddmlib.AdbCommandRejectedException;
import com.android.ddmlib.IDevice;
import com.android.ddmlib.IShellOutputReceiver;
import com.android.ddmlib.ShellCommandUnresponsiveException;
import com.android.ddmlib.SyncException;
import com.android.ddmlib.TimeoutException;
import com.lorvedex.launcher.DaemonLauncherUI;
import com.lorvedex.launcher.panes.InitPaneAdbPresent;
import com.lorvedex.launcher.utils.Command;
import com.lorvedex.launcher.utils.JarUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public class InstallNewDaemonLauncherWorker extends AbstractInstallDaemonWorker {

    /**
     * Becomes true only when a launch attempt is confirmed, and is passed as the last argument to
     * the listener in done().
     */
    private boolean mSuccess;
    private String mVersion;
    private String mCpuAbi;
    /**
     * Set only by targetOsNotSupported; otherwise done() reports false and null for it, mVersion
     * and mCpuAbi.
     */
    private boolean mVersionNotSupported;
    /**
     * Written by the shell output receivers and read after executeShellCommand returns; the query
     * and sendCommand methods reset it to -1 before each command.
     */
    private int mPid;
    private IDevice mDevice;
    private final InitPaneAdbPresent mPane;
    /**
     * Set by the launch receiver when any output line contains "running", which the loop accepts
     * as proof of start even if pidof finds nothing.
     */
    private boolean mStarted;

    public InstallNewDaemonLauncherWorker(InitPaneAdbPresent pane) {
        mPane = pane;
        mSuccess = false;
    }

    @Override
    public List<Command> doInBackground() {
        try {
            // The ABI string picks the resource folder, so a value such as "arm64-v8a" selects
            // launcher-daemon/arm64-v8a/launcher_daemon inside the JAR.
            String cpuAbi = mDevice.getPropertySync("ro.product.cpu.abi");
            String desc = "Cpu type - " + cpuAbi;
            // Only the description is used by process(); the null first argument carries nothing
            // shown here.
            Command adbCmd = new Command(null, desc);

            String abi = cpuAbi;

            publish(adbCmd);
            String targetPath = "/data/local/tmp/";

            //PULL THE RESOURCES FROM THE JAR FILE
            String localFolder = "launcher-daemon";
            try {
                // A failed export is only printed; whether installation goes on is decided by the
                // file check below.
                JarUtils.ExportResource(localFolder + "/" + abi + "/launcher_daemon", "launcher_daemon");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The binary to push is read from the JVM temp directory under the fixed name
            // launcher_daemon.
            File launcherFile = new File(System.getProperty("java.io.tmpdir") + File.separator + "launcher_daemon");
            //Check if launcher-daemon is available
            if (!launcherFile.exists()) {
                System.out.println("launcher_daemon not found");
                desc = "launcher_daemon not found";
                // The pane shows the message, and done() reports mSuccess as false.
                adbCmd = new Command(null, desc);
                adbCmd.setError(true);
                publish(adbCmd);

                // Returning before any device command leaves mSuccess false, so done() reports
                // failure.
                return null;
            }

            // Stops an already running copy before the binary is overwritten; sendCommand logs and
            // swallows adb errors, so having no process to kill does not stop the install.
            sendCommand("killall launcher_daemon ");


            // This message is published only after pushFile returns, so the pane shows it once the
            // copy has finished.
            desc = "Copying the LorveDex launcher_daemon to the device...";
            try {
                // Push errors are logged and the steps continue; the pidof check at the end still
                // decides success.
                mDevice.pushFile(launcherFile.getAbsolutePath(), targetPath + "launcher_daemon");
            } catch (AdbCommandRejectedException ex) {
                Logger.getLogger(InstallGbhelperdaemonWorker.class.getName()).log(Level.SEVERE, null, ex);
            } catch (TimeoutException ex) {
                Logger.getLogger(InstallGbhelperdaemonWorker.class.getName()).log(Level.SEVERE, null, ex);
            } catch (SyncException ex) {
                Logger.getLogger(InstallGbhelperdaemonWorker.class.getName()).log(Level.SEVERE, null, ex);
            }

            adbCmd = new Command(null, desc);
            publish(adbCmd);
            desc = "\n6) Setting the correct permissions\n";
            // Makes the pushed file executable so the launch command below can run it.
            sendCommand("chmod 777 " + targetPath + "launcher_daemon");

            adbCmd = new Command(null, desc);
            publish(adbCmd);

            desc = "Trying to start the LorveDex Service...";
            adbCmd = new Command(null, desc);
            publish(adbCmd);

            boolean daemonStarted = false;
            // Each try sleeps 1.5 s after launching, so with 20 tries the worker gives up after
            // roughly 30 seconds plus command time, leaving mSuccess false.
            int numTries = 20;
            int cnt = 0;
            int pid = -1;

            mStarted = false;
            while (!daemonStarted && cnt < numTries) {
                System.out.println("Trying to start launcher_daemon - " + cnt);
                adbCmd = new Command(null, desc);

                try {
                    // nohup with a trailing & keeps the daemon alive after the shell session ends;
                    // the 500 ms limit is the longest wait for output, and an unresponsive shell
                    // is treated as a normal retry.
                    mDevice.executeShellCommand("cd /data/local/tmp/ && nohup ./launcher_daemon &", new IShellOutputReceiver() {
                        private StringBuffer mOutputBuffer = new StringBuffer();

                        @Override
                        public void addOutput(byte[] bytes, int offset, int length) {
                            String s = new String(bytes, offset, length);
                            System.out.println(s);
                            mOutputBuffer.append(s);
                        }

                        @Override
                        public void flush() {
                            System.out.println(mOutputBuffer.toString());
                            // Output is split into lines only here, after the command ends, so a
                            // "running" message split across addOutput calls is still matched.
                            String strings[] = mOutputBuffer.toString().split("\n");
                            for (String s : strings) {
                                System.out.println(s);
                                if (s.contains("running")) {
                                    mStarted = true;
                                }
                            }
                        }

                        @Override
                        public boolean isCancelled() {
                            return false;
                        }
                    }, 500, TimeUnit.MILLISECONDS);
                } catch (TimeoutException ex) {
                    ex.printStackTrace();
                    Logger.getLogger(InstallGbhelperdaemonWorker.class.getName()).log(Level.SEVERE, null, ex);
                } catch (AdbCommandRejectedException ex) {
                    ex.printStackTrace();
                    Logger.getLogger(InstallGbhelperdaemonWorker.class.getName()).log(Level.SEVERE, null, ex);
                } catch (ShellCommandUnresponsiveException ex) {
                    System.err.println("ShellCommandUnresponsive - Trying again");
                }
                try {
                    // Gives the daemon time to come up before pidof looks for it.
                    Thread.sleep(1500);
                } catch (InterruptedException ex) {
                    Logger.getLogger(InstallGbhelperdaemonWorker.class.getName()).log(Level.SEVERE, null, ex);
                }

                adbCmd = new Command(null, desc);

                pid = isDaemonRunning();

                // Either a pid from pidof or a "running" line counts as started; setting
                // daemonStarted ends the loop, so the launch is not repeated after success.
                if (pid != -1 || mStarted) {
                    daemonStarted = true;
                    desc = "Service Started successfully..";

                    mPane.setStatus("Completed");
                    adbCmd = new Command(null, desc);
                    publish(adbCmd);

                    mSuccess = true;
                    System.out.println("Started launcher_daemon successfully ");
                }
                cnt++;
            }
        } catch (IOException ex) {
            Logger.getLogger(DaemonLauncherUI.class.getName()).log(Level.SEVERE, null, ex);
        } catch (ShellCommandUnresponsiveException | AdbCommandRejectedException | TimeoutException e) {
            // Checked adb errors that reach this point, such as from reading the ABI property, are
            // rethrown unchecked, so doInBackground ends abnormally and done() reports mSuccess as
            // false.
            throw new RuntimeException(e);
        }
        return null;
    }

    private int isDaemonRunning() throws IOException {
        return checkDaemonRunningPidof("pidof launcher_daemon");
    }

    /**
     * Records the version and ABI for done() and marks the given command as an error; it returns
     * null so a caller can return its result directly.
     */
    private List<Command> targetOsNotSupported(String version, String cpuAbi, Command adbCmd) {

        mVersionNotSupported = true;
        mVersion = version;
        mCpuAbi = cpuAbi;
        adbCmd.setError(true);
        return null;
    }

    /**
     * The first whitespace-separated token of the output is parsed as the pid, so output "4321"
     * yields 4321; values of 1 or below are ignored and -1 is returned.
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
                    if (pid > 1) {
                        mPid = pid;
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

        } finally {
            // Returning from finally makes every path, including the logged exceptions, return
            // mPid, which is -1 when no pid was parsed.
            return mPid;
        }
    }

    /**
     * Finds the first output line containing processName, splits it on runs of spaces into at most
     * three fields and takes the second as the pid, so "shell 4321 1 launcher_daemon" gives 4321.
     */
    private int checkDaemonRunningPs(String command, final String processName) throws IOException {
        try {

            mDevice.executeShellCommand(command, new IShellOutputReceiver() {
                String mLogLines[];
                private StringBuffer mOutputBuffer = new StringBuffer();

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
                                String[] parts = line.split("[ ]+", 3);
                                mPid = Integer.valueOf(parts[1]);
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

        } finally {
            return mPid;
        }
    }

    /**
     * Runs a shell command and discards its output; adb errors are logged rather than thrown, and
     * mPid is reset to -1 as a side effect.
     */
    @Override
    public void sendCommand(String cmd) throws IOException {
        try {
            mPid = -1;
            mDevice.executeShellCommand(cmd, new IShellOutputReceiver() {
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
            Logger.getLogger(InstallGbhelperdaemonWorker.class.getName()).log(Level.SEVERE, null, ex);
        } catch (AdbCommandRejectedException ex) {
            Logger.getLogger(InstallGbhelperdaemonWorker.class.getName()).log(Level.SEVERE, null, ex);
        } catch (ShellCommandUnresponsiveException ex) {
            Logger.getLogger(InstallGbhelperdaemonWorker.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @Override
    protected void process(List<Command> chunks) {
        for (Command cmd : chunks) {
            // The description "showadb", in any letter case, switches the pane to manual ADB
            // instructions instead of showing the text itself.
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
        // Only the version-not-supported flag, version, ABI and success come from this worker; the
        // other three flags are always false here.
        if (mListener != null) {
            mListener.adbCommandsCompleted(false, mVersionNotSupported, false, false, mVersion, mCpuAbi, mSuccess);
        }
    }

    /**
     * Must be called before the worker runs, since doInBackground uses mDevice directly.
     */
    @Override
    public void setDevice(IDevice device) {
        this.mDevice = device;
    }
}
