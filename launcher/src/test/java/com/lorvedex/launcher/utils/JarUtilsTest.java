/*
 * Builds a one-entry zip in a temp file and calls getFile on it twice, once for the present entry
 * and once for an absent one.
 */
package com.lorvedex.launcher.utils;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.net.URI;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

/**
 * Extracting an entry of a zip into its folder under java.io.tmpdir; a missing entry throws.
 */
public class JarUtilsTest {

    @Test
    public void extractsEntryAndThrowsForMissingOne() throws Exception {
        File zip = File.createTempFile("pack", ".zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("daemon/9/arm/gbhelperdaemon"));
            out.write("payload".getBytes());
        }
        // The folder argument decides the target directory, and only the file name of the entry's
        // path is kept.
        URI file = new JarUtils().getFile(zip.toURI(), "daemon/9/arm/gbhelperdaemon", "test-jarutils/9/arm");
        // So daemon/9/arm/gbhelperdaemon lands at tmpdir/test-jarutils/9/arm/gbhelperdaemon with
        // its bytes intact.
        assertEquals(new File(System.getProperty("java.io.tmpdir"), "test-jarutils/9/arm/gbhelperdaemon"), new File(file));
        assertEquals("payload", new String(Files.readAllBytes(new File(file).toPath())));
        try {
            // Same zip, but the x86 entry is absent: getFile throws FileNotFoundException before
            // writing anything under test-jarutils/9/x86.
            new JarUtils().getFile(zip.toURI(), "daemon/9/x86/gbhelperdaemon", "test-jarutils/9/x86");
            throw new AssertionError("no FileNotFoundException");
        } catch (FileNotFoundException expected) {
        }
    }
}
