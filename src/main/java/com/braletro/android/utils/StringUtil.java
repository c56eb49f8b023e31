package com.braletro.android.utils;

public class StringUtil {

    /**
     * The leading decimal digits as a number: "1690000000.zip" gives 1690000000, no digits give 0.
     */
    public static long toNum(String str) {
        long num = 0;
        for (int i = 0; i < str.length() && Character.isDigit(str.charAt(i)); i++) {
            num = num * 10 + (str.charAt(i) - '0');
        }
        return num;
    }
}
