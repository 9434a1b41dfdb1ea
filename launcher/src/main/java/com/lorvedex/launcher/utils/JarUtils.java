package com.lorvedex.launcher.utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.FileUtils;

/**
 * Reads the files bundled with the launcher: out of its jar, out of any zip, or out of the
 * classes folder it runs from.
 */
public class JarUtils {

    /**
     * Where the running code was loaded from: the launcher jar, or its classes folder.
     */
    public URI getJarURI() throws URISyntaxException {
        return JarUtils.class.getProtectionDomain().getCodeSource().getLocation().toURI();
    }

    /**
     * Extracts entry from the jar, zip or folder at jarOrZip into the folder of that name under
     * java.io.tmpdir, keeping the entry's file name, and returns the extracted file's URI.
     */
    public URI getFile(URI jarOrZip, String entry, String folder) throws IOException {
        File source = new File(jarOrZip);
        File target = new File(new File(System.getProperty("java.io.tmpdir"), folder), new File(entry).getName());
        if (source.isDirectory()) {
            File file = new File(source, entry);
            if (!file.isFile()) {
                throw new FileNotFoundException(entry + " not in " + source);
            }
            FileUtils.copyFile(file, target);
        } else {
            try (ZipFile zip = new ZipFile(source)) {
                ZipEntry zipEntry = zip.getEntry(entry);
                if (zipEntry == null) {
                    throw new FileNotFoundException(entry + " not in " + source);
                }
                try (InputStream in = zip.getInputStream(zipEntry)) {
                    FileUtils.copyInputStreamToFile(in, target);
                }
            }
        }
        return target.toURI();
    }

    /**
     * Copies the classpath resource to java.io.tmpdir/name. Without the resource, an earlier copy
     * there is removed, as callers check that file to know whether the export worked.
     */
    public static void ExportResource(String resource, String name) throws IOException {
        File target = new File(System.getProperty("java.io.tmpdir"), name);
        try (InputStream in = JarUtils.class.getClassLoader().getResourceAsStream(resource)) {
            if (in == null) {
                target.delete();
                throw new FileNotFoundException(resource);
            }
            FileUtils.copyInputStreamToFile(in, target);
        }
    }
}
