package com.braletro.android.utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes small text nodes, such as sysfs files.
 */
public class FileUtil {
    private static final String TAG = "FileUtil";

    public static void Write2File(String path, String value) {
        try (FileWriter writer = new FileWriter(path)) {
            writer.write(value);
        } catch (IOException e) {
            Log.e(TAG, "write " + path + " failed: " + e.getMessage());
        }
    }

    public static void Write2File(String path, int value) {
        Write2File(path, String.valueOf(value));
    }

    /**
     * Copies a class path resource, such as "/assets/x", to path, making the target's folder.
     */
    public void copyResource(String resource, String path) throws IOException {
        File target = new File(path);
        target.getParentFile().mkdirs();
        try (InputStream in = getClass().getResourceAsStream(resource); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        }
    }

    /**
     * Returns the file's text without line breaks, or "" when it cannot be read.
     */
    public static String Read4File(String path) {
        StringBuilder sb = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            Log.e(TAG, "read " + path + " failed: " + e.getMessage());
        }
        return sb.toString();
    }
}
