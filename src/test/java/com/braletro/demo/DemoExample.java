/*
 * Runs the demo app end to end under Robolectric and prints what each step shows. A loopback HTTP
 * server answers every request with a four-byte body, and the demo preferences point the media app
 * URL at it before the launcher activity is resolved from the package manager and started. The
 * test then clicks buttons, waits for the voice pack toast and the installer activity, and builds
 * the F66 test and burn activities from intents the main activity fired, since Robolectric records
 * such intents rather than starting them.
 */
package com.braletro.demo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.braletro.android.Device;
import com.braletro.demo.ui.BurnActivity;
import com.braletro.demo.ui.F66TestActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;

/**
 * Starts the demo app as Android would, on an F66 board with its cameras and permissions, clicks
 * through each of its jobs and prints what it shows: mvn test -Dtest=DemoExample
 */
@RunWith(RobolectricTestRunner.class)
public class DemoExample {

    @Test
    public void run() throws Exception {
        Application app = DemoTest.board();
        // Port 0 lets the system pick a free port, read back when the URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // The length 4 must match the bytes written.
            exchange.sendResponseHeaders(200, 4);
            exchange.getResponseBody().write("apk!".getBytes());
            exchange.close();
        });
        server.start();
        // commit writes synchronously, so the URL is stored before the activity reads it.
        app.getSharedPreferences("braletro_demo", Context.MODE_PRIVATE).edit()
                .putString("mediaAppUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/apps/media.apk").commit();

        Intent launcher = app.getPackageManager().getLaunchIntentForPackage("com.braletro.demo");
        Activity main = Robolectric.buildActivity(Activity.class.getClassLoader()
                .loadClass(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
        System.out.println("launcher activity: " + main.getClass().getSimpleName());

        for (int id : new int[]{R.id.F66TestWG26, R.id.F66TestWG34, R.id.LRset1, R.id.LRset2, R.id.LRswap, R.id.rotation90}) {
            TextView button = main.findViewById(id);
            // Counting before the click keeps an earlier toast from being reported for this one.
            int toasts = ShadowToast.shownToastCount();
            button.performClick();
            System.out.println("clicked " + button.getText() + (ShadowToast.shownToastCount() > toasts ? ", toast: " + ShadowToast.getTextOfLatestToast() : ""));
        }
        main.findViewById(R.id.DoorApp).performClick();
        DemoTest.await(() -> "语音包安装完成！".equals(ShadowToast.getTextOfLatestToast()));
        System.out.println("voice pack: toast " + ShadowToast.getTextOfLatestToast());

        main.findViewById(R.id.MediaApp).performClick();
        System.out.println("media app: dialog " + ShadowDialog.getLatestDialog().getClass().getSimpleName());
        // peek leaves the intent queued, so getNextStartedActivity below still returns it.
        DemoTest.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        System.out.println("media app: installer opened " + shadowOf(app).getNextStartedActivity());
        server.stop(0);

        main.findViewById(R.id.F66Test1).performClick();
        F66TestActivity f66 = Robolectric.buildActivity(F66TestActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        f66.findViewById(R.id.f66_relay).performClick();
        f66.findViewById(R.id.f66_reboot).performClick();
        System.out.println("F66 test: relay toggled, reboot pressed");

        main.findViewById(R.id.Test1).performClick();
        ActivityController<BurnActivity> burn = Robolectric.buildActivity(BurnActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        // Runs whatever the burn activity posts over 5 s of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        // autoBurn is read with default false here and true after destroy, so the differing
        // defaults show whether the key was written at all.
        System.out.println("burn test: autoBurn " + app.getSharedPreferences("braletro_demo", Context.MODE_PRIVATE).getBoolean("autoBurn", false)
                + ", background " + burn.get().findViewById(R.id.contentView).getBackground());
        burn.pause().stop().destroy();
        System.out.println("burn test closed: autoBurn " + app.getSharedPreferences("braletro_demo", Context.MODE_PRIVATE).getBoolean("autoBurn", true));
        System.out.print("device log:\n" + Device.log());
    }
}
