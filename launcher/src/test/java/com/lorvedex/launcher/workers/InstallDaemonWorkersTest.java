package com.lorvedex.launcher.workers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.ddmlib.AndroidDebugBridge;
import com.lorvedex.launcher.StandInPhone;
import com.lorvedex.launcher.panes.InitPaneAdbPresent;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

/**
 * The two daemon routes on the stand-in phone, and what adbCommandsCompleted receives when the
 * gbhelperdaemon can't be had.
 */
public class InstallDaemonWorkersTest {

    /** zipJarNotFound, versionNotSupported, version, cpuAbi and success, as the worker reported them. */
    private static String install(AbstractInstallDaemonWorker worker, StandInPhone phone) throws Exception {
        AndroidDebugBridge bridge = StandInPhone.bridge();
        CompletableFuture<String> result = new CompletableFuture<>();
        worker.setDevice(phone.device(bridge));
        worker.setListener((zipJarNotFound, versionNotSupported, tracePresent, tracePermDenied, version, cpuAbi, success) ->
                result.complete(Arrays.asList(zipJarNotFound, versionNotSupported, version, cpuAbi, success).toString()));
        worker.execute();
        return result.get(120, TimeUnit.SECONDS);
    }

    private static StandInPhone gbPhone(String release, boolean zip) throws Exception {
        // The worker pulls the daemon pack to this file; one left from an earlier run would stand
        // in for a pack the phone doesn't have.
        FileUtils.deleteQuietly(new File(System.getProperty("java.io.tmpdir"), "gbhelperdaemon"));
        File dir = StandInPhone.folder("com.lorvedex.metricscollector.premium 5.0");
        File props = new File(dir, "build.prop");
        FileUtils.writeStringToFile(props, FileUtils.readFileToString(props, "UTF-8").replace("=8.1.0", "=" + release), "UTF-8");
        if (zip) {
            StandInPhone.addDaemonsZip(dir);
        }
        return new StandInPhone(dir, "usable");
    }

    @Test
    public void launcherDaemonIsPushedStartedAndReported() throws Exception {
        try (StandInPhone phone = new StandInPhone(StandInPhone.folder(), "usable")) {
            InitPaneAdbPresent pane = new InitPaneAdbPresent();
            assertEquals("[false, false, null, null, true]", install(new InstallNewDaemonLauncherWorker(pane), phone));
            assertTrue(new File(phone.dir, "data/local/tmp/launcher_daemon").isFile());
            assertTrue(phone.running("launcher_daemon"));
        }
    }

    @Test
    public void gbhelperdaemonFromTheZipIsPushedAndStartedThroughDaemonize() throws Exception {
        try (StandInPhone phone = gbPhone("8.1.0", true)) {
            assertEquals("[false, false, null, null, true]", install(new InstallGbhelperdaemonWorker(new InitPaneAdbPresent()), phone));
            assertTrue(new File(phone.dir, "data/local/tmp/daemonize").isFile());
            assertTrue(phone.running("/data/local/tmp/gbhelperdaemon"));
        }
    }

    @Test
    public void gbhelperdaemonMissingOrUnsupported() throws Exception {
        try (StandInPhone phone = gbPhone("8.1.0", false)) {
            assertEquals("[true, false, null, null, false]", install(new InstallGbhelperdaemonWorker(new InitPaneAdbPresent()), phone));
        }
        try (StandInPhone phone = gbPhone("9", true)) {
            assertEquals("[false, true, 9, x86_64, false]", install(new InstallGbhelperdaemonWorker(new InitPaneAdbPresent()), phone));
        }
    }
}
