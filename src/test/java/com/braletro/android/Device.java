package com.braletro.android;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Test helper: the board as the stand-ins in stubs/device play it, and a fresh BoardManager.
 */
public class Device {
    public static final File LOG = new File(System.getenv("BOARD_DEVICE_LOG"));

    /**
     * An F66 board with an empty device log, its storage folders (external storage is /sdcard, as on
     * the board), and BoardManager built anew on this test's app.
     */
    public static void reset() throws Exception {
        assertTrue("stubs/device must come first on PATH", System.getenv("PATH").startsWith(new File("stubs/device").getAbsolutePath()));
        ShadowBuild.setModel("F66");
        new File("/sdcard").mkdirs();
        new File("/mnt/usb_storage").mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("/sdcard"));
        Files.deleteIfExists(LOG.toPath());
        Field api = BoardManager.class.getDeclaredField("api");
        api.setAccessible(true);
        api.set(BoardManager.getInstance(), null);
        BoardManager.getInstance(RuntimeEnvironment.getApplication());
    }

    public static String log() throws IOException {
        return LOG.exists() ? new String(Files.readAllBytes(LOG.toPath())) : "";
    }

    /** Waits up to five seconds for the device log to hold the line. */
    public static void awaitLine(String line) throws Exception {
        for (int i = 0; i < 100 && !log().contains(line + "\n"); i++) {
            Thread.sleep(50);
        }
        assertTrue("device log lacks [" + line + "]:\n" + log(), log().contains(line + "\n"));
    }

    /** Makes a FIFO at root/dev/name, the serial line that the SerialPortUtils stand-in opens. */
    public static File fifo(File root, String name) throws Exception {
        File node = new File(root, "dev/" + name);
        node.getParentFile().mkdirs();
        assertTrue(new ProcessBuilder("mkfifo", node.getPath()).start().waitFor() == 0);
        System.setProperty("vcoo.device.root", root.getPath());
        return node;
    }

    /** How many live threads are running code of a class whose name starts with the given one. */
    public static long threadsIn(String className) {
        return Thread.getAllStackTraces().values().stream()
                .filter(stack -> Arrays.stream(stack).anyMatch(f -> f.getClassName().startsWith(className))).count();
    }

    /** Installs pkg with a launcher activity pkg.Main, and returns that activity. */
    public static ComponentName installLauncher(Application app, String pkg) {
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        ShadowPackageManager packages = Shadows.shadowOf(app.getPackageManager());
        packages.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, launcher);
        return main;
    }
}
