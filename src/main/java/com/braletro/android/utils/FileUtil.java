package com.braletro.android.utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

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
