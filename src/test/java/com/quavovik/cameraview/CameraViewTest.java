/*
 * Tests CameraView and TDialog against Robolectric's shadow cameras: preview size choice, display
 * orientation, frame delivery, the start overload with zoom, and measuring by aspect ratio.
 * addCameras and cameraOf are also used by other tests to set up the cameras and to reach the
 * Camera inside a view.
 */
package com.quavovik.cameraview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.view.View;
import android.widget.TextView;

import com.quavovik.cameraview.camera.CameraView;
import com.quavovik.cameraview.camera.Size;
import com.quavovik.cameraview.dialog.TDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CameraViewTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own freshly set-up activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    public static void addCameras() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // The id passed to addCameraInfo is the id open() later uses, so tests expect 0 for the
        // back camera and 1 for the front.
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
    }

    public static Camera cameraOf(CameraView view) throws Exception {
        // Reads the view's private camera field by reflection so the shadow can check it or
        // deliver preview frames; it holds whatever the view stored, which can be null if no
        // camera is open.
        Field camera = CameraView.class.getDeclaredField("camera");
        camera.setAccessible(true);
        return (Camera) camera.get(view);
    }

    @Test
    public void frontCameraPreviewsAtTheNearestSupportedSize() throws Exception {
        addCameras();
        CameraView view = new CameraView(activity);
        List<byte[]> frames = new ArrayList<>();
        view.addCallback((data, camera) -> frames.add(data));
        view.setFacing(Camera.CameraInfo.CAMERA_FACING_FRONT);
        view.setCameraResolution(600, 460);
        view.setDisplayOrientation(90);
        view.start();

        assertTrue(view.isCameraOpened());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        // Asking for 600x460 is expected to give 640x480, the supported size the view picks as
        // nearest.
        assertEquals("640x480", view.getCameraResolution().toString());
        assertEquals(90, shadowOf(cameraOf(view)).getDisplayOrientation());
        shadowOf(cameraOf(view)).invokePreviewCallback(new byte[]{1, 2, 3});
        assertArrayEquals(new byte[]{1, 2, 3}, frames.get(0));

        view.stop();
        assertFalse(view.isCameraOpened());
    }

    @Test
    public void irViewStartsOnTheOtherCameraWithItsZoomAndBounds() throws Exception {
        addCameras();
        CameraView ir = new CameraView(activity);
        // The float sets the scale read back by getScale; the back camera is opened as id 0 and
        // preview starts straight away.
        ir.start(Camera.CameraInfo.CAMERA_FACING_BACK, 1.5f, new Size(640, 480), true);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(cameraOf(ir)).isPreviewing());
        assertEquals(1.5f, ir.getScale(), 0);

        ir.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // With the width fixed at 480 and height unspecified, the height follows 640x480: 480 ×
        // 480 / 640 = 360.
        assertEquals(360, ir.getMeasuredHeight());
        ir.setDisplayOrientation(270);
        ir.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // At 270 degrees the size is measured as 480x640, so the height becomes 480 × 640 / 480 =
        // 640.
        assertEquals(640, ir.getMeasuredHeight());
        ir.stop();
    }

    @Test
    public void dialogBindsItsViewsAndPassesClicks() {
        List<Object> clicked = new ArrayList<>();
        TDialog dialog = new TDialog(activity, android.R.layout.simple_list_item_2,
                holder -> ((TextView) holder.getView(android.R.id.text1)).setText("Door open"),
                (holder, view, tDialog) -> { clicked.add(view); clicked.add(tDialog); },
                android.R.id.text1);
        dialog.show();
        TextView text = dialog.findViewById(android.R.id.text1);
        assertEquals("Door open", text.getText().toString());
        text.performClick();
        assertSame(text, clicked.get(0));
        assertSame(dialog, clicked.get(1));
    }
}
