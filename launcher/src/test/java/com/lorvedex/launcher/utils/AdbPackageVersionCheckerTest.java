/*
 * Runs selectMajorDaemonVersion against one attached StandInPhone whose packages file is changed
 * between calls. Each line of that file names a package and its version, and a trailing "running"
 * marks the app as running. The expected daemon follows from which of the two apps are installed
 * and which are running.
 */
package com.lorvedex.launcher.utils;

import static org.junit.Assert.assertEquals;

import com.lorvedex.launcher.StandInPhone;
import com.lorvedex.launcher.utils.AdbPackageVersionChecker.DaemonMajorVersion;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

/**
 * The daemon choice from the apps installed and running on the one attached phone.
 */
public class AdbPackageVersionCheckerTest {

    private static final String PREMIUM = "com.lorvedex.metricscollector.premium 5.0";
    private static final String APP2 = "net.lorvedex.android.app2 2.0";

    @Test
    public void installedAppsDecide() throws Exception {
        File dir = StandInPhone.folder();
        try (StandInPhone phone = new StandInPhone(dir, "usable")) {
            // With no packages listed the choice is ANDROID_DAEMON. Rewriting the file with
            // premium alone switches the next call to GBHELPERDAEMON, so the list is read afresh
            // on every call.
            assertEquals(DaemonMajorVersion.ANDROID_DAEMON, AdbPackageVersionChecker.selectMajorDaemonVersion());
            FileUtils.writeStringToFile(new File(dir, "packages"), PREMIUM + "\n", "UTF-8");
            assertEquals(DaemonMajorVersion.GBHELPERDAEMON, AdbPackageVersionChecker.selectMajorDaemonVersion());
        }
    }

    @Test
    public void withBothInstalledTheRunningOneDecides() throws Exception {
        // Processes come and go meanwhile, so the phone's pidof meets some that end during its scan.
        Process churn = new ProcessBuilder("sh", "-c", "while :; do sh -c :; done").start();
        // Both apps are installed but only premium is running, so GBHELPERDAEMON is expected each
        // time.
        try (StandInPhone phone = new StandInPhone(StandInPhone.folder(PREMIUM + " running", APP2), "usable")) {
            // Five repeats give the background churn started above more chances to make pidof meet
            // processes that vanish mid-scan.
            for (int i = 0; i < 5; i++) {
                assertEquals(DaemonMajorVersion.GBHELPERDAEMON, AdbPackageVersionChecker.selectMajorDaemonVersion());
            }
        } finally {
            churn.destroy();
        }
    }

    /**
     * Both apps running leaves no single choice, so the call must throw
     * DaemonMajorVersionException.
     */
    @Test(expected = AdbPackageVersionChecker.DaemonMajorVersionException.class)
    public void bothRunningIsAnError() throws Exception {
        try (StandInPhone phone = new StandInPhone(StandInPhone.folder(PREMIUM + " running", APP2 + " running"), "usable")) {
            AdbPackageVersionChecker.selectMajorDaemonVersion();
        }
    }
}
