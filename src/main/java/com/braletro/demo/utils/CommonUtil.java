/*
 * Keeps at most one progress dialog, in a static field: showing a new one first dismisses the
 * current one. The dialog is indeterminate and the user cannot cancel it.
 */
package com.braletro.demo.utils;

import android.app.Activity;
import android.app.ProgressDialog;

public class CommonUtil {
    private static ProgressDialog progressDialog;

    public static void showProgressDialog(Activity activity, String title, String message) {
        dismissProgressDialog(activity);
        progressDialog = ProgressDialog.show(activity, title, message, true, false);
    }

    public static void dismissProgressDialog(Activity activity) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
