/*
 * Loads the saved Config into mConfig, then runs the subclass's initData, initView and initEvent
 * in that order, so each step can read the settings. With nothing saved, a Config with the
 * defaults below is used.
 */
package com.braletro.demo.ui.base;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.os.Bundle;
import android.widget.Toast;

import com.braletro.demo.utils.SharedPrefUtils;

public abstract class BaseActivity extends Activity {
    /** The saved camera settings, stored under "DEMO_CONFIG". */
    protected Config mConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mConfig = SharedPrefUtils.getObject(this, "DEMO_CONFIG", Config.class);
        if (mConfig == null) {
            mConfig = new Config();
        }
        // Subclasses set their layout in initView, so initEvent, which runs after it, can find
        // their views.
        initData();
        initView();
        initEvent();
    }

    protected abstract void initData();

    protected abstract void initView();

    protected abstract void initEvent();

    public void showLongToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    public static class Config {
        /**
         * Zoom for the preview; 1 means no zoom.
         */
        public float screenZoon = 1;
        public boolean isAdjustView = true;
        public int cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        public int previewSizeWidth = 640;
        public int previewSizeHeight = 480;
        /** -1 = unset */
        public int cameraAngle = -1;
        /** -1 = unset */
        public int sdkAngle = -1;
        public boolean screenrRotate90;
        public float screenIrZoon = 1;
    }
}
