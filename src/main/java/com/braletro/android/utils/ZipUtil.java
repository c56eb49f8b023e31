/*
 * Unpacks a zip by streaming its entries in order from one ZipInputStream, writing each file entry
 * to outDir under its entry name.
 */
package com.braletro.android.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtil {

    /**
     * Extracts every entry of the zip file into outDir, making folders as needed.
     */
    public static void UnZip(String zip, String outDir) throws IOException {
        byte[] buffer = new byte[8192];
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File target = new File(outDir, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Parent folders are made even when the zip holds no folder entries for them.
                target.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(target)) {
                    int len;
                    // read returns -1 at the end of the current entry, so each loop copies one
                    // file.
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                }
            }
        }
    }
}
