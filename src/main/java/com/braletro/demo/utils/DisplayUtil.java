/*
 * Returns the display metrics of the context's resources.
 */
package com.braletro.demo.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class DisplayUtil {
    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }
}
