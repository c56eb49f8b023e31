package com.braletro.android.utils;

import java.io.File;

public class StorageUtil {

    /**
     * Returns the folder at or under path that holds marker (such as LOST.DIR), or null.
     */
    public static String checkUsb(String path, String marker) {
        File dir = new File(path);
        if (new File(dir, marker).exists()) {
            return dir.getAbsolutePath();
        }
        File[] children = dir.listFiles();
        if (children == null) {
            return null;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                String found = checkUsb(child.getPath(), marker);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
