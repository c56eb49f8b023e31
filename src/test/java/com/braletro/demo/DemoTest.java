/*
 * Drives the demo app's screens under Robolectric on a simulated board and checks what each button
 * leaves behind: toasts, Device log lines, system properties, files, started intents and shown
 * dialogs. Each test starts from board(), which setUp stores in app, then launches the launcher
 * activity, clicks a view by id and asserts on the result. Work that finishes later on the main
 * looper or on other threads is waited for with await, which polls a condition while idling the
 * looper. The burn tests also open the cameras added by CameraViewTest.addCameras and fetch each
 * Camera through CameraViewTest.cameraOf.
 */
package com.braletro.demo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.FrameLayout;

import com.braletro.android.Device;
import com.braletro.demo.ui.AppInstallActivity;
import com.braletro.demo.ui.BurnActivity;
import com.braletro.demo.ui.F66TestActivity;
import com.braletro.demo.ui.view.MediaViewWidget;
import com.quavovik.cameraview.CameraViewTest;
import com.quavovik.cameraview.camera.CameraView;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DemoTest {
    /**
     * Set by setUp before every test and reused for preferences, permission changes and
     * started-activity checks.
     */
    private Application app;

    /** An F66 board with its two cameras and the permissions the demo asks for. */
    public static Application board() throws Exception {
        // Runs first, before cameras are added or permissions granted, so what a previous test
        // left in Device is cleared.
        Device.reset();
        // Cameras have to be registered before any activity opens one; the ids are 0 for back and
        // 1 for front.
        CameraViewTest.addCameras();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
        return app;
    }

    /** Runs the main looper until the condition holds, for up to five seconds. */
    public static void await(Callable<Boolean> condition) throws Exception {
        // The condition is checked before each pass, so a condition that already holds costs no
        // wait; at most 100 passes of 50 ms each gives the five seconds.
        for (int i = 0; i < 100 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // One last check after the loop, so a condition that never became true fails here instead
        // of returning quietly.
        assertTrue(condition.call());
    }

    private String prop(String key) throws Exception {
        // Reads the current value by running getprop; the trim drops the trailing newline from its
        // output.
        Process getprop = new ProcessBuilder("getprop", key).start();
        return new String(getprop.getInputStream().readAllBytes()).trim();
    }

    @Before
    public void setUp() throws Exception {
        app = board();
    }

    private AppInstallActivity launch() {
        // Resolving through the package manager checks that the manifest's launcher entry really
        // points at AppInstallActivity before the test starts it.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage("com.braletro.demo");
        assertEquals(AppInstallActivity.class.getName(), launcher.getComponent().getClassName());
        // setup() takes the activity through create, start, resume and visible, so its views can
        // be clicked straight away.
        return Robolectric.buildActivity(AppInstallActivity.class, launcher).setup().get();
    }

    @Test
    public void wiegandButtonsWriteTheirNodes() throws Exception {
        AppInstallActivity activity = launch();
        activity.findViewById(R.id.F66TestWG26).performClick();
        assertEquals("wg 26 发送卡号 111", ShadowToast.getTextOfLatestToast());
        // Device.awaitLine is given the shell command each button should run; the second button is
        // checked the same way with its own node.
        Device.awaitLine("sh: echo 111 > /sys/devices/F666-wiegandOut.29/wiegand26");
        activity.findViewById(R.id.F66TestWG34).performClick();
        assertEquals("wg 34 发送卡号 111", ShadowToast.getTextOfLatestToast());
        Device.awaitLine("sh: echo 111 > /sys/devices/F666-wiegandOut.29/wiegand34");
    }

    @Test
    public void cameraSettingsToggleTheirProperties() throws Exception {
        // Sets mirror to 0 first and waits for setprop to exit, so the first click should move it
        // to 1 and the second back to 0.
        new ProcessBuilder("setprop", "persist.cam_hal.front.mirror", "0").start().waitFor();
        AppInstallActivity activity = launch();
        activity.findViewById(R.id.LRset1).performClick();
        assertEquals("1", prop("persist.cam_hal.front.mirror"));
        activity.findViewById(R.id.LRset1).performClick();
        assertEquals("0", prop("persist.cam_hal.front.mirror"));
        // A single rotation button is expected to set both the front and the back rotation
        // properties.
        activity.findViewById(R.id.rotation270).performClick();
        assertEquals("270", prop("persist.cam_hal.front.rotation"));
        assertEquals("270", prop("persist.cam_hal.back.rotation"));
    }

    @Test
    public void voicePackIsCopiedAsRootThenToasted() throws Exception {
        File zip = new File(Environment.getExternalStorageDirectory(), "braletro/download/ttsdata.zip");
        File unzipped = new File("/sdcard/braletro/download/com.google.android.tts/README.txt");
        // Both files are deleted first, so the length checks at the end show this run created them
        // again.
        zip.delete();
        unzipped.delete();
        launch().findViewById(R.id.DoorApp).performClick();
        assertEquals("准备安装语音包", ShadowToast.getTextOfLatestToast());
        Device.awaitLine("su: chmod 777 -R /data/user_de/0/com.google.android.tts/");
        // The trailing newline makes the check match the whole copy command and not just its
        // start.
        assertTrue(Device.log().contains("su: cp -r /sdcard/braletro/download/com.google.android.tts /data/user_de/0/\n"));
        // The final toast comes after the copy finishes, so the test polls until it appears
        // instead of reading it once.
        await(() -> "语音包安装完成！".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(zip.length() > 0);
        assertTrue(unzipped.length() > 0);
    }

    @Test
    public void mediaAppIsDownloadedFromTheSettingThenInstalled() throws Exception {
        byte[] apk = "PK apk bytes".getBytes();
        // Port 0 takes any free loopback port; the URL stored below reads it back with
        // getAddress().getPort().
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/apps/media.apk", exchange -> {
            // Sending the exact body length as a fixed Content-Length lets the client tell when
            // the download is complete.
            exchange.sendResponseHeaders(200, apk.length);
            exchange.getResponseBody().write(apk);
            exchange.close();
        });
        server.start();
        try {
            // commit() writes before it returns, so the URL is already saved when the launched
            // activity reads it.
            app.getSharedPreferences("braletro_demo", Context.MODE_PRIVATE).edit()
                    .putString("mediaAppUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/apps/media.apk").commit();
            launch().findViewById(R.id.MediaApp).performClick();
            assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
            assertTrue(ShadowDialog.getLatestDialog().isShowing());

            // peek leaves the intent in place; getNextStartedActivity on the next line then takes
            // it off the queue.
            await(() -> shadowOf(app).peekNextStartedActivity() != null);
            Intent installer = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, installer.getAction());
            assertEquals(Uri.fromFile(new File("/sdcard/braletro/media.apk")), installer.getData());
            assertEquals("application/vnd.android.package-archive", installer.getType());
            // The saved file has to match the served bytes exactly, so the intent points at the
            // download itself.
            assertArrayEquals(apk, Files.readAllBytes(new File("/sdcard/braletro/media.apk").toPath()));
            // By the time the installer intent exists, the progress dialog shown at the click has
            // to be dismissed.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void f66TestOpensAndReboots() throws Exception {
        AppInstallActivity activity = launch();
        activity.findViewById(R.id.F66Test1).performClick();
        // The click only records an intent, so the test builds F66TestActivity itself from that
        // same intent.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(F66TestActivity.class.getName(), opened.getComponent().getClassName());
        F66TestActivity test = Robolectric.buildActivity(F66TestActivity.class, opened).setup().get();
        test.findViewById(R.id.f66_reboot).performClick();
        // endsWith checks that the reboot command is the last thing in Device.log.
        assertTrue(Device.log().endsWith("sh: reboot\nreboot:\n"));
    }

    @Test
    public void burnTestOpensNoCameraWithoutPermission() throws Exception {
        // Camera permission is taken back before the activity is built, so onCreate sees it
        // denied.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        ActivityController<BurnActivity> burn = Robolectric.buildActivity(BurnActivity.class).setup();
        assertEquals("请同意软件的权限，才能继续使用", ShadowToast.getTextOfLatestToast());
        assertFalse(((CameraView) burn.get().findViewById(R.id.ir_camera)).isCameraOpened());
        // Runs the rest of the lifecycle so whatever the activity releases on pause, stop and
        // destroy is released before the next test.
        burn.pause().stop().destroy();
    }

    @Test
    public void burnTestRunsWhileOpen() throws Exception {
        File video = new File(Environment.getExternalStorageDirectory(), "braletro/burn/v020048a.mp4");
        // Deleted first so that the length check below proves the activity wrote the file itself.
        video.delete();
        AppInstallActivity start = launch();
        start.findViewById(R.id.Test1).performClick();
        Intent opened = shadowOf(start).getNextStartedActivity();
        ActivityController<BurnActivity> burn = Robolectric.buildActivity(BurnActivity.class, opened).setup();
        assertTrue(app.getSharedPreferences("braletro_demo", Context.MODE_PRIVATE).getBoolean("autoBurn", false));
        assertTrue(((CameraView) burn.get().findViewById(R.id.camera)).isCameraOpened());
        assertTrue(((CameraView) burn.get().findViewById(R.id.ir_camera)).isCameraOpened());

        FrameLayout content = burn.get().findViewById(R.id.contentView);
        await(() -> content.getBackground() != null);
        // The file on external storage must be the same size as the asset v020048a.mp4, which
        // shows it was copied in full.
        assertEquals(app.getAssets().openFd("v020048a.mp4").getLength(), video.length());
        // The player is taken as the last child added to contentView.
        MediaViewWidget player = (MediaViewWidget) content.getChildAt(content.getChildCount() - 1);
        assertEquals(video.getPath(), shadowOf(player).getVideoPath());

        Drawable first = content.getBackground();
        // Moves the main looper's clock forward by two seconds so delayed posts run; a new
        // background object has to replace the first one.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertNotSame(first, content.getBackground());

        CameraView camera = burn.get().findViewById(R.id.camera);
        // Delivers one zeroed 640x480 frame: 640 × 480 × 3 / 2 = 460800 bytes, the size of a
        // 12-bit-per-pixel preview frame, before initDrawViewSize is called directly.
        shadowOf(CameraViewTest.cameraOf(camera)).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
        burn.get().initDrawViewSize();
        assertTrue(burn.get().findViewById(R.id.sfv_draw_view).getLayoutParams().width > 0);

        // Threads are counted by the name of the activity's first anonymous class; the test waits
        // for exactly one before the pause and resume.
        await(() -> Device.threadsIn(BurnActivity.class.getName() + "$1") == 1);
        burn.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // Gives any thread or post started by the resume time to appear before counting again.
        Thread.sleep(200);
        assertEquals("one gate and LED loop after a resume", 1, Device.threadsIn(BurnActivity.class.getName() + "$1"));
        List<String> queue = new ArrayList<>();
        // Dumps the main looper's queue as text lines, so messages whose callback belongs to
        // BurnActivity can be counted.
        Looper.getMainLooper().dump(queue::add, "");
        assertEquals("one background colour chain after a resume", 1,
                queue.stream().filter(m -> m.contains("callback=" + BurnActivity.class.getName())).count());

        burn.pause().stop().destroy();
        assertFalse(app.getSharedPreferences("braletro_demo", Context.MODE_PRIVATE).getBoolean("autoBurn", true));
    }
}
