/*
 * Keeps the application as a static context for code without one, and calls
 * BoardManager.getInstance with it once at startup.
 */
package com.braletro.demo;

import android.app.Application;
import android.content.Context;

import com.braletro.android.BoardManager;

public class App extends Application {
    private static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        // BurnActivity takes BoardManager.getInstance() without a context
        BoardManager.getInstance(this);
    }
}
