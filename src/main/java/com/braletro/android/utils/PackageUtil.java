package com.braletro.android.utils;

import android.content.Context;
import android.content.Intent;

public class PackageUtil {

    /**
     * Opens the package's launcher activity; does nothing when it has none.
     */
    public static void startApp(Context context, String pkg) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
        if (intent == null) {
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
