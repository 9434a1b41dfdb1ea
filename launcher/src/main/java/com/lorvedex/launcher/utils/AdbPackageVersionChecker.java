/*
 * Decides which of two LorveDex Android packages the launcher should treat as its daemon.
 * selectMajorDaemonVersion asks dumpsys for each package's versionName. When both packages are
 * installed, it uses pidof to see which one is running; otherwise it picks the one that is
 * installed, with ANDROID_DAEMON as the fallback. Each query starts a fresh adb process and reads
 * its stdout, and failures become null or false rather than exceptions.
 */
package com.lorvedex.launcher.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Picks which on-device daemon to talk to by querying installed and running LorveDex packages
 * over adb on the PATH.
 */
public class AdbPackageVersionChecker {

    public enum DaemonMajorVersion {
        GBHELPERDAEMON,
        ANDROID_DAEMON
    }

    public static DaemonMajorVersion selectMajorDaemonVersion() throws DaemonMajorVersionException {
        String gbhelperdaemonPackage = "com.lorvedex.metricscollector.premium";
        String androidDaemonPackage = "net.lorvedex.android.app2";

        String gbhelperdaemonVersion = getVersionName(gbhelperdaemonPackage);
        String androidDaemonVersion = getVersionName(androidDaemonPackage);

        System.out.println("Package: " + gbhelperdaemonPackage + ", Version: " + gbhelperdaemonVersion);
        System.out.println("Package: " + androidDaemonPackage + ", Version: " + androidDaemonVersion);


        // Both installed and both running throws; exactly one running picks that one; neither
        // running falls through to the default below. When only one is installed, it is picked
        // without checking whether it runs.
        if(gbhelperdaemonVersion != null && androidDaemonVersion != null) {
            boolean isGbhelperdaemonPackageRunning = isPackageRunning(gbhelperdaemonPackage);
            boolean isAndroidDaemonPackageRunning = isPackageRunning(androidDaemonPackage);

            System.out.println(gbhelperdaemonPackage + " is running: " + isGbhelperdaemonPackageRunning);
            System.out.println(androidDaemonPackage + " is running: " + isAndroidDaemonPackageRunning);

            if(isGbhelperdaemonPackageRunning && isAndroidDaemonPackageRunning) {
                throw new DaemonMajorVersionException("Two LorveDex Android apps are running!");
            } else if(isGbhelperdaemonPackageRunning) {
                return DaemonMajorVersion.GBHELPERDAEMON;
            } else if(isAndroidDaemonPackageRunning) {
                return DaemonMajorVersion.ANDROID_DAEMON;
            }
        } else if(gbhelperdaemonVersion != null) {
            return DaemonMajorVersion.GBHELPERDAEMON;
        } else if(androidDaemonVersion != null) {
            return DaemonMajorVersion.ANDROID_DAEMON;
        }
        // Reached when neither package reports a version, or when both are installed and neither
        // is running.
        return DaemonMajorVersion.ANDROID_DAEMON;
    }

    public static class DaemonMajorVersionException extends Exception {
        public DaemonMajorVersionException(String message) {
            super(message);
        }
    }

    private static String getVersionName(String packageName) {
        try {
            // The single command string is split on whitespace into adb's arguments.
            Process process = Runtime.getRuntime().exec("adb shell dumpsys package " + packageName);
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                // Only the first versionName line counts: for "    versionName=2.1.0" the text
                // after the first '=' gives "2.1.0". A package that is not installed prints no
                // such line, so the result is null.
                if (line.contains("versionName=")) {
                    int index = line.indexOf('=');
                    reader.close();
                    return line.substring(index + 1);
                }
            }
            reader.close();
        } catch (IOException e) {
            System.err.println("Error getting version name for package:" + packageName + ". Maybe because ADB command didnt work ");
        }
        return null;
    }

    private static boolean isPackageRunning(String packageName) {
        try {
            Process process = Runtime.getRuntime().exec("adb shell pidof " + packageName);
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = reader.readLine();
            reader.close();
            // pidof prints the process IDs on one line, or nothing when no process has that name,
            // so any non-empty first line means the package is running.
            return line != null && !line.isEmpty();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
