/*
 * Runs external commands, mostly adb, for the launcher and scrapes their output. Most helpers take
 * a Command and run its argument array through execCmd, which waits for exit and buffers both
 * streams. They then scan stdout for a marker and store stdout and stderr back on the Command.
 * Several scans leave results in plain, unsynchronized instance fields (trace, permission,
 * unauthorized and offline flags, SDK path), which the return value or a getter exposes. Other
 * helpers extract a bundled adb from the jar or look for one on the PATH or in ddms.cfg.
 */
package com.lorvedex.launcher.utils;

import com.lorvedex.launcher.DaemonLauncherUI;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ProcessBuilder.Redirect;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CommandUtils 
{
    /**
     * Set by getDeviceCount when a line mentions "unauthorized", and cleared at the start of each
     * count.
     */
    private boolean mUnauthorizedDevice;
    /**
     * Filled only by isAdbOnDDMSCfg when ddms.cfg holds a lastSdkPath entry, and null until then.
     */
    private String mSdkPath;
    private boolean mOfflineDevice;
    /**
     * Set by checkPermDenied on any line containing "denied". Only getPermissionDenied clears it,
     * so a call to getTracingPresent can leave it true.
     */
    private boolean mPermDenied;
    private boolean mTracePresent;
    
    public static final String DDMSCFG = "ddms.cfg";
    public static final String DOTANDROID = ".android";
    /**
     * Resolves to "/.android/ddms.cfg" and is appended directly to user.home.
     */
    public static final String ANDROIDDDMSCFG = "/" + DOTANDROID + "/" + DDMSCFG;
    
    /**
     * Waits for the process to exit before returning, so callers read its output only after it has
     * finished. The output goes to temporary files meanwhile, so a command that prints more than a
     * pipe holds is not blocked before it exits.
     */
    public Process execCmd(String[] cmd) throws IOException 
    {
        // Output goes to temporary files rather than pipes; FinishedProcess reads them into memory
        // and deletes them.
        File out = File.createTempFile("cmd", ".out");
        File err = File.createTempFile("cmd", ".err");
        Process process = new ProcessBuilder(cmd).redirectOutput(out).redirectError(err).start();
         try {
            // If this wait is interrupted, the error is logged and the process is wrapped anyway,
            // with whatever the files hold at that moment.
            process.waitFor();
        } catch (InterruptedException ex) {
            Logger.getLogger(DaemonLauncherUI.class.getName()).log(Level.SEVERE, null, ex);
        }
        return new FinishedProcess(process, out, err);
    }

    /**
     * A process run by execCmd, whose output and error streams read back what it printed.
     */
    private static class FinishedProcess extends Process {
        private final Process process;
        /**
         * Stdout and stderr are held whole in memory, so each getInputStream or getErrorStream
         * call returns a new stream that starts from the first byte.
         */
        private final byte[] in;
        private final byte[] err;

        private FinishedProcess(Process process, File outFile, File errFile) throws IOException {
            this.process = process;
            this.in = Files.readAllBytes(outFile.toPath());
            this.err = Files.readAllBytes(errFile.toPath());
            // The files are deleted only after both reads, so nothing of them outlives the
            // constructor.
            outFile.delete();
            errFile.delete();
        }

        @Override
        public OutputStream getOutputStream() {
            return process.getOutputStream();
        }

        @Override
        public InputStream getInputStream() {
            return new ByteArrayInputStream(in);
        }

        @Override
        public InputStream getErrorStream() {
            return new ByteArrayInputStream(err);
        }

        @Override
        public int waitFor() throws InterruptedException {
            return process.waitFor();
        }

        @Override
        public int exitValue() {
            return process.exitValue();
        }

        @Override
        public void destroy() {
            process.destroy();
        }
    }

    /**
     * Lines are joined with no separator, unlike printOutStream. The caller must set mTracePresent
     * to true first, because this method can only clear it.
     */
    private StringBuilder checkTracePresent(InputStream is) throws IOException {
       InputStreamReader isr = new InputStreamReader(is);
        BufferedReader br = new BufferedReader(isr);

        StringBuilder inString = new StringBuilder();
        String line;
        while ((line = br.readLine()) != null) {
            inString.append(line);
            if (line.contains("No such file"))
            {
                mTracePresent = false;
            }            
        }
        return inString;
    }
    
    public boolean getTracingPresent(Command cmd) throws IOException {
        Process process = execCmd(cmd.getCommand());
        // Set after execCmd returns but before the scan, so a "No such file" line anywhere in
        // stdout makes the result false.
        mTracePresent = true;

        InputStream is = process.getInputStream();
        StringBuilder inString = checkTracePresent(is);
        cmd.setIn(inString.toString());
        
        InputStream es = process.getErrorStream();
         // Stderr goes through the permission scan, which can set mPermDenied as a side effect;
         // the trace result comes from stdout only.
         inString = checkPermDenied(es);
        cmd.setErr(inString.toString());

        return mTracePresent;
    }
    public boolean getPermissionDenied(Command cmd) throws IOException {
        Process process = execCmd(cmd.getCommand());
        // Cleared on every call, then set by "denied" on either stdout or stderr.
        mPermDenied = false;

        InputStream is = process.getInputStream();
        StringBuilder inString = checkPermDenied(is);
        cmd.setIn(inString.toString());
        
        InputStream es = process.getErrorStream();
         inString = checkPermDenied(es);
        cmd.setErr(inString.toString());

        return mPermDenied;
    }

    private StringBuilder checkPermDenied(InputStream is) throws IOException {
         InputStreamReader isr = new InputStreamReader(is);
        BufferedReader br = new BufferedReader(isr);

        StringBuilder inString = new StringBuilder();
        String line;
        while ((line = br.readLine()) != null) {
            inString.append(line);
            if (line.contains("denied"))
            {
                mPermDenied = true;
            }            
        }
        return inString;
    }
    
    public int execCmdTimeOut(String[] cmd, long timeout) throws java.io.IOException, java.lang.InterruptedException, java.util.concurrent.TimeoutException
    {
        // Only the exit code is used, so the output is dropped rather than left to fill a pipe.
        Process process = new ProcessBuilder(cmd).redirectOutput(Redirect.DISCARD).redirectError(Redirect.DISCARD).start();
        Worker worker = new Worker(process );
        worker.start();
        try {
            // The timeout is in milliseconds as Thread.join takes it, and a timeout of 0 makes
            // join wait without limit.
            worker.join(timeout);
            // exit stays null until waitFor returns in the worker, so null after the join means
            // the process was still running when time ran out.
            if (worker.exit == null)
                throw new TimeoutException();
            return worker.exit;
        } catch(InterruptedException ex) {
            // The worker is interrupted so that it stops waiting, and the interrupt flag is
            // restored on this thread before the rethrow.
            worker.interrupt();
            Thread.currentThread().interrupt();
            throw ex;
        } finally {
            // Runs on every path, success included, so a timed-out process is killed before
            // TimeoutException reaches the caller.
            process.destroy();
        }
    }
    
    private class Worker extends Thread {
        private final Process process;
        /**
         * Boxed so that null can mean "no exit code yet"; an interrupt in run leaves it null.
         */
        private Integer exit;

        private Worker(Process process) {
            this.process = process;
        }

        @Override
        public void run() {
            try {
                exit = process.waitFor();
            } catch (InterruptedException ignore) {
                return;
            }
        }
    }
    
    /*
     * Get ABI of a connected device.
     * Keeps the last output line starting with arm or x86.
     */
    public String getCPUAbi(Command cmd)
            throws IOException {
        // Stays null when no line starts with arm or x86; an output line "arm64-v8a" is returned
        // as is.
        String output = null;
        Process process = execCmd(cmd.getCommand());

        InputStream is = process.getInputStream();
        InputStreamReader isr = new InputStreamReader(is);
        BufferedReader br = new BufferedReader(isr);

        StringBuilder inString = new StringBuilder();
        String line;
        while ((line = br.readLine()) != null) {
            // The stored stdout has its lines joined with no separator.
            inString.append(line);
            if (line.startsWith("arm") || line.startsWith("x86")) {
                output = line;
            }
        }

        cmd.setIn(inString.toString());

        InputStream es = process.getErrorStream();
        String err = printOutStream(es);
        cmd.setErr(err);

        return output;
    }

    /**
     * Get the Android version of a connected device. Store input and err streams
     * in the Command object. Keeps the last output line containing "4.", "3."
     * or "2.".
     */
    public String getAndroidVersion(Command cmd)
            throws IOException {
        String output = null;
        Process process = execCmd(cmd.getCommand());

        InputStream is = process.getInputStream();
        InputStreamReader isr = new InputStreamReader(is);
        BufferedReader br = new BufferedReader(isr);

        StringBuilder inString = new StringBuilder();
        String line;
        while ((line = br.readLine()) != null) {
            inString.append(line);
            // A match anywhere in the line counts, so "4.4.2" matches on "4."; output with none of
            // the three substrings returns null.
            if (line.contains("4.") || line.contains("3.") || line.contains("2.")) {
                output = line;
            }
        }

        cmd.setIn(inString.toString());

        InputStream es = process.getErrorStream();
        String err = printOutStream(es);
        cmd.setErr(err);

        return output;
    }      

    /*
     * Return the correct ADB file based on the OS. The file is extracted from
     * the Launcher jar and marked executable.
     */
    public String getAdbExec() {

        String os = System.getProperty("os.name");
        String adbName = null;
        String adbFolder = null;
        String adbExe = null;

        // Find out what OS is present
        if ((os.startsWith("Mac"))) { // Mac based computers
            adbName = "mac/adb";
            adbFolder = "mac";
        } else if (os.startsWith("Linux")) {
            // Linux
            String arch = System.getProperty("os.arch");
            adbFolder = null;
            // A 32-bit JVM reports "i386" on Linux, or "x86". Any other architecture uses the
            // 64-bit one.
            if (arch.equals("x86") || arch.equals("i386")) {
                adbFolder = "lin_32";
                adbName = "lin_32/adb";
            } else {
                adbFolder = "lin_64";
                adbName = "lin_64/adb";
            }
        } else // Windows bases
        {
            // Any os.name that starts with neither "Mac" nor "Linux" reaches this branch.
            String arch = System.getProperty("os.arch");
            // Only the exact value "x86" picks the 32-bit binary; "amd64", for example, gets
            // win_64.
            if (arch.equals("x86")) {
                adbFolder = "win_32";
                adbName = "win_32/adb.exe";
            } else {
                adbFolder = "win_64";
                adbName = "win_64/adb.exe";
            }
        }
        // The pair selects the binary inside the jar, for example "lin_64/adb" in folder "lin_64";
        // the absolute path of the extracted file is what gets returned.
        adbExe = getAdbFileFromJar(adbName, adbFolder);
        File adb = new File(adbExe);
        adb.setExecutable(true); // Needed for *nix OS
        return adbExe;
    }

    /*
     * Copy an ADB executable from a path in the jar file to an accessible file
     * on the operating system.  Also retrieve other required files.
     * 
     */
    private String getAdbFileFromJar(String fileName, String adbFolder) {

        String adbPath = null;
        String os = System.getProperty("os.name");

        JarUtils jarUtil = new JarUtils();
        try {
            URI uri = jarUtil.getJarURI();
            if (os.startsWith("Windows")) {
                // Pull out and retrieve Win DLLs
                String dll = adbFolder + "/" + "AdbWinApi.dll";
                // Both DLLs are requested with the same folder argument as adb.exe.
                jarUtil.getFile(uri, dll, adbFolder);
                dll = adbFolder + "/" + "AdbWinUsbApi.dll";
                jarUtil.getFile(uri, dll, adbFolder);
            }
            URI fileUri = jarUtil.getFile(uri, fileName, adbFolder);
            File adbFile = new File(fileUri);
            adbPath = adbFile.getAbsolutePath();

        } catch (URISyntaxException e) {
            // Both failures are logged and leave adbPath null, and the caller receives that null.
            Logger.getLogger(DaemonLauncherUI.class.getName()).log(Level.SEVERE, null, e);
        } catch (IOException ex) {
            Logger.getLogger(DaemonLauncherUI.class.getName()).log(Level.SEVERE, null, ex);
        }
        return adbPath;
    }

    public int isGbDaemonRunning(Command cmd) throws IOException {
        // -1 means no line named gbhelperdaemon. Each match overwrites it, so the last match wins.
        int gbPid = -1;
        
        Process process = execCmd(cmd.getCommand());

        InputStream is = process.getInputStream();
        InputStreamReader isr = new InputStreamReader(is);
        BufferedReader br = new BufferedReader(isr);

        StringBuilder inStream = new StringBuilder();
        String line;
        while ((line = br.readLine()) != null) {
            inStream.append(line);
            // Newlines are kept here, unlike in the trace and ABI scans.
            inStream.append("\n");
            if (line.contains("gbhelperdaemon")) {
                String[] parts = line.split("\\s+");
                // Splitting on whitespace puts the second column at parts[1], so "root 812 1 ...
                // gbhelperdaemon" gives 812. A non-numeric second column throws
                // NumberFormatException to the caller.
                gbPid = Integer.parseInt(parts[1]);
            }
        }

        br.close();
        cmd.setIn(inStream.toString());
        
        InputStream es = process.getErrorStream();
        String err = printOutStream(es);
        cmd.setErr(err);
        
        return gbPid;
    }

    public String printOutStream(InputStream is) throws IOException {
        InputStreamReader isr = new InputStreamReader(is);
        BufferedReader br = new BufferedReader(isr);
        StringBuilder outStream = new StringBuilder();
        String line;

        while ((line = br.readLine()) != null) {
            // Every line, the last one included, gets a trailing "\n". Empty input gives "", and
            // the stream is closed afterwards.
            outStream.append(line);
            outStream.append("\n");
        }
        br.close();
        return outStream.toString();
    }
    
    /**
     * Check whether the user home dir has a .android/ddms.cfg with an SDK path
     *
     * @return Boolean true if ddms.cfg found and it holds an SDK path
     */
    public boolean isAdbOnDDMSCfg() {
        boolean isAdbOnDDMSCfg = false;
        String homeDir = System.getProperty("user.home");
        // just check the .android folder exists
        File file = new File(homeDir + "/" + DOTANDROID);

        if (file.exists()) {
            // Check the .android folder contains ddms.cfg
            File ddmsFile = new File(homeDir + ANDROIDDDMSCFG);

            if (ddmsFile.exists()) {
                // Check the SDK path
                String sdkpath = parseDDmsCfg();
                if (sdkpath != null) {
                    // getSdkPath returns a value only after this assignment has run.
                    mSdkPath = sdkpath;
                    isAdbOnDDMSCfg = true;
                }
            }
        }
        return isAdbOnDDMSCfg;
    }
    /*
     * Check ADB command on path
     */

    public boolean isAdbOnPath() {
        boolean onPath = false;
        String[] cmd;

        // The bare name is looked up on the PATH by the operating system.
        if (System.getProperty("os.name").startsWith("Windows")) {
            cmd = new String[]{"adb.exe"}; // CMD String array for windows
        } else {
            cmd = new String[]{"adb"};     // CMD String array for linux or mac
        }

        Process process = null;
        try {
            // adb's usage text is dropped, so it cannot fill a pipe that nothing reads.
            process = new ProcessBuilder(cmd).redirectOutput(Redirect.DISCARD).redirectError(Redirect.DISCARD).start();
            process.waitFor();

            // Reached once adb has started and exited, whatever its exit code. An IOException from
            // start, such as when no adb is found, leaves false.
            onPath = true;

        } catch (InterruptedException ex) {
            Logger.getLogger(DaemonLauncherUI.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(DaemonLauncherUI.class.getName()).log(Level.SEVERE, null, ex);
        }

        return onPath;

    }

    public String getSdkPath() {
        return mSdkPath;
    }

    private String parseDDmsCfg() {
        String homeDir = System.getProperty("user.home");
        String ddmsCfg = homeDir + ANDROIDDDMSCFG;
        String path = null;

        try {
            try (BufferedReader br = new BufferedReader(new FileReader(ddmsCfg))) {

                String line;
                while ((line = br.readLine()) != null) {
                    // The last matching line wins. For "lastSdkPath=/opt/sdk", parts[1] is
                    // "/opt/sdk", and a value containing another '=' is cut off there.
                    if (line.contains("lastSdkPath") && line.contains("=")) {
                        String[] parts = line.split("=");
                        path = parts[1];
                    }
                }
            } catch (FileNotFoundException ex) {
                Logger.getLogger(DaemonLauncherUI.class.getName()).log(Level.SEVERE, null, ex);
            } catch (IOException ex) {
                Logger.getLogger(DaemonLauncherUI.class.getName()).log(Level.SEVERE, null, ex);
            }
        } catch (Throwable e) {
            // ignore
        }

        return path;
    }

    /**
     * Count the devices listed in adb devices output, noting unauthorized and
     * offline ones
     */
    public int getDeviceCount(InputStream is)
            throws IOException {
        int deviceCount = 0;

        InputStreamReader isr = new InputStreamReader(is);
        BufferedReader br = new BufferedReader(isr);
        StringBuilder inStream = new StringBuilder();
        String line;
        // Cleared on every call, so getUnauthorized and getOffline describe only the latest count.
        mUnauthorizedDevice = false;
        mOfflineDevice = false;
        while ((line = br.readLine()) != null) {
            // The "List of devices attached" header contains "devices" and is skipped. Each other
            // line counts once per status word: "emulator-5554\tdevice" adds 1, and
            // "abc\tunauthorized" adds 1 and sets the flag.
            if (line.contains("devices") == false) {
                if (line.contains("device")) {
                    deviceCount++;
                }
                if (line.contains("unauthorized")) {
                    mUnauthorizedDevice = true;
                    deviceCount++;
                }

                if (line.contains("offline")) {
                    mOfflineDevice = true;
                    deviceCount++;
                }
            }
        }

        br.close();

        return deviceCount;

    }
    public boolean getUnauthorized()
    {
        return mUnauthorizedDevice;
    }
    
    public boolean getOffline() {
        return mOfflineDevice;
    }

    public void runCommand(Command cmd) throws IOException {

        // Because execCmd waits for exit, both strings are complete when stored, each line ending
        // in "\n".
        Process process = execCmd(cmd.getCommand());

        InputStream is = process.getInputStream();
        String in = printOutStream(is);
        cmd.setIn(in);

        InputStream es = process.getErrorStream();
        String err = printOutStream(es);
        cmd.setErr(err);

    }
    
    public void runCommandNoWait(Command cmd) throws IOException {
        // The returned Process is dropped, so nothing reads its output or waits for it to exit.
        execCmdNoWait(cmd.getCommand());
    }

    public Process execCmdNoWait(String[] cmd) throws IOException {
        // Returns as soon as the child starts, with its stdout and stderr left as unread pipes.
        return Runtime.getRuntime().exec(cmd);
    }
    
    public String getDeviceModel(InputStream is) {

        String model = null;
        try {
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);
            StringBuilder outStream = new StringBuilder();
            String line;

            while ((line = br.readLine()) != null) {
                // Lines are joined without separators, so one-line output comes back without its
                // newline. An IOException is logged and returns null.
                outStream.append(line);
            }
            br.close();
            model = outStream.toString();

        } catch (IOException ex) {
            Logger.getLogger(CommandUtils.class.getName()).log(Level.SEVERE, null, ex);
        }
    return model;
    }
}
