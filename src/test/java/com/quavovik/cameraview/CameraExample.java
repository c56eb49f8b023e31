/*
 * Runs the camera view library as an app would, printing instead of asserting: it opens the front
 * camera at a requested resolution, feeds one preview frame to the callback, stops, then shows a
 * TDialog and clicks its bound view.
 */
package com.quavovik.cameraview;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.widget.TextView;

import com.quavovik.cameraview.camera.CameraView;
import com.quavovik.cameraview.dialog.TDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The camera view library as an app uses it, with Robolectric's cameras as the device:
 * mvn test -Dtest=CameraExample
 */
@RunWith(RobolectricTestRunner.class)
public class CameraExample {

    @Test
    public void run() throws Exception {
        CameraViewTest.addCameras();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CameraView view = new CameraView(activity);
        activity.setContentView(view);
        // The callback prints the frame's length, so the fed frame below should print 460800
        // bytes.
        view.addCallback((data, camera) -> System.out.println("preview frame: " + data.length + " bytes"));
        view.setFacing(Camera.CameraInfo.CAMERA_FACING_FRONT);
        // getCameraResolution prints the size actually in use, which can differ from the 1280x720
        // that was asked for.
        view.setCameraResolution(1280, 720);
        view.start();
        System.out.println("camera opened: " + view.isCameraOpened() + ", resolution in use: " + view.getCameraResolution());
        // 640 × 480 × 3 / 2 = 460800 bytes, a full 12-bit-per-pixel 640x480 frame.
        shadowOf(CameraViewTest.cameraOf(view)).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
        view.stop();

        // The arguments are the layout, a binder that fills text1, a click handler that gets the
        // clicked view and the dialog, and the ids that receive clicks.
        TDialog dialog = new TDialog(activity, android.R.layout.simple_list_item_2,
                holder -> ((TextView) holder.getView(android.R.id.text1)).setText("Open the door?"),
                (holder, v, d) -> { System.out.println("clicked: " + ((TextView) v).getText()); d.dismiss(); },
                android.R.id.text1);
        dialog.show();
        dialog.findViewById(android.R.id.text1).performClick();
        // The click handler dismissed the dialog, so this should print false.
        System.out.println("dialog showing after click: " + dialog.isShowing());
    }
}
