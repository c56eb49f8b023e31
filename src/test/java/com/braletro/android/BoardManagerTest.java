/*
 * Checks BoardManager and the backends behind it on an F66 board under Robolectric. Each test
 * starts from setUp, which clears the device log and builds BoardManager anew, then drives one
 * feature and checks what it leaves behind: device log lines, broadcasts and started activities
 * recorded by the shadow Application, alarms in the shadow AlarmManager, shared preferences or
 * callback values. Whole-log assertEquals checks rely on that reset, since any earlier line breaks
 * the match; work that may finish later is checked with Device.awaitLine instead.
 */
package com.braletro.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;

import com.braletro.android.platform.BraletroApi5UserImpl;
import com.braletro.android.platform.BraletroApiImpl;
import com.braletro.android.platform.iface.impl.GamePort;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BoardManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Application app;
    private BoardManager board;

    @Before
    public void setUp() throws Exception {
        // Runs before getInstance so the instance fetched next is the one reset built on this
        // test's application.
        Device.reset();
        app = RuntimeEnvironment.getApplication();
        board = BoardManager.getInstance(app);
    }

    /**
     * Throws IndexOutOfBoundsException when nothing was sent, since size() - 1 is then -1.
     */
    private Intent lastBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    @Test
    public void backlightIsClampedTo0To255() throws Exception {
        // 300 is written as 255, -4 as 0 and 128 unchanged, each as a root echo into the backlight
        // node.
        board.setLcdBackLight(300);
        board.setLcdBackLight(-4);
        board.setLcdBackLight(128);
        assertEquals("su: echo 255 > /sys/class/backlight/rk28_bl/brightness\n"
                + "su: echo 0 > /sys/class/backlight/rk28_bl/brightness\n"
                + "su: echo 128 > /sys/class/backlight/rk28_bl/brightness\n", Device.log());
    }

    @Test
    public void captureScreenHandsBackTheCapturedPath() throws Exception {
        BlockingQueue<String> captured = new ArrayBlockingQueue<>(1);
        board.captureScreen(captured::add);
        // poll gives null after 5 s if the callback never fires, and new File(null) then throws
        // NullPointerException instead of failing an assertion.
        String path = captured.poll(5, TimeUnit.SECONDS);
        String name = new File(path).getName();
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath() + "/download/" + name, path);
        // The name is eight digits, an underscore, six digits and .png, under external storage
        // plus /download.
        assertTrue(name.matches("\\d{8}_\\d{6}\\.png"));
        // Awaited rather than read once, so the check does not depend on the line being logged
        // before the callback runs.
        Device.awaitLine("su: screencap -p /sdcard/download/" + name);
    }

    @Test
    public void silentInstallRunsPmAsRoot() throws Exception {
        board.appSilentInstall("/sdcard/it's.apk");
        // The path is wrapped in single quotes and its own quote becomes '\'' (close, escaped
        // quote, reopen), so the shell gets one argument; the Java literal doubles the backslash.
        Device.awaitLine("su: pm install -r '/sdcard/it'\\''s.apk'");
    }

    @Test
    public void powerCallsReachTheBoard() throws Exception {
        // Both go through sh, not su, and each shows as the sh line plus the reboot command's own
        // line: -p for shutdown, none for reboot.
        board.shutdown();
        board.reboot();
        assertEquals("sh: reboot -p\nreboot: -p\nsh: reboot\nreboot:\n", Device.log());
        // Sleep and wakeup log nothing; they broadcast the screen-control action with on set to 0
        // or 1, read with default -1 so a missing extra fails.
        board.sleep();
        assertEquals("com.vcoo.control.screen", lastBroadcast().getAction());
        assertEquals(0, lastBroadcast().getIntExtra("on", -1));
        board.wakeup();
        assertEquals(1, lastBroadcast().getIntExtra("on", -1));
    }

    @Test
    public void watchdogArmsWithTwoSecondsMoreAndDisarms() throws Exception {
        // Arming with 30 reads the node, then writes 32, two more than asked; idling lets posted
        // steps run before the log is read.
        board.setWatchDog(true, 30);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("su: cat /dev/watchdog\nsu: echo 32 > /dev/watchdog\n", Device.log());
        board.setWatchDog(false, 30);
        assertTrue(Device.log().endsWith("su: cat /dev/watchdog\nsu: echo P > /dev/watchdog\n"));

        // The log exists here because lines were written above; clearing it makes the count below
        // cover only the auto-feeding backend.
        Files.delete(Device.LOG.toPath());
        // Built directly with auto feeding on; with 5 s the written value is 7, again two more.
        new BraletroApiImpl(app).setWatchDog(true, 5, true);
        shadowOf(Looper.getMainLooper()).idleFor(10_500, TimeUnit.MILLISECONDS);
        // split counts correctly because every line ends in a newline, so no match sits at the
        // very end where split drops trailing empty pieces; 10.5 s of looper time must give three
        // writes.
        assertEquals("auto feeding repeats every 5 s", 3, Device.log().split("echo 7 > /dev/watchdog").length - 1);
    }

    @Test
    public void appWatchdogRelaunchesTheAppUnlessPushedBack() throws Exception {
        ComponentName main = Device.installLauncher(app, "com.example.door");
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        long start = SystemClock.elapsedRealtime();
        // With 10 s, two alarms: a relaunch of the launcher activity 15 s from now and a broadcast
        // ping repeating every 10 s.
        board.setAppWatchdog(true, "com.example.door", 10);

        List<ScheduledAlarm> alarms = shadowOf(am).getScheduledAlarms();
        assertEquals(2, alarms.size());
        ScheduledAlarm relaunch = alarms.stream().filter(a -> shadowOf(a.operation).isActivityIntent()).findFirst().get();
        ScheduledAlarm ping = alarms.stream().filter(a -> shadowOf(a.operation).isBroadcastIntent()).findFirst().get();
        assertEquals(start + 15_000, relaunch.getTriggerAtMs());
        assertEquals(main, shadowOf(relaunch.operation).getSavedIntent().getComponent());
        assertEquals(10_000, ping.getIntervalMs());

        // With the clock at start + 10 s, firing the ping pushes the relaunch to that moment plus
        // 15 s, start + 25 s, replacing it rather than adding a third alarm.
        SystemClock.setCurrentTimeMillis(start + 10_000);
        ping.operation.send();
        // The ping is a broadcast, delivered only when the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        ScheduledAlarm pushed = shadowOf(am).getScheduledAlarms().stream().filter(a -> shadowOf(a.operation).isActivityIntent()).findFirst().get();
        assertEquals(start + 25_000, pushed.getTriggerAtMs());
        assertEquals(2, shadowOf(am).getScheduledAlarms().size());

        board.setAppWatchdog(false, "com.example.door", 10);
        assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());
    }

    @Test
    public void logsAreWrittenWhereAsked() throws Exception {
        // A real file, because the logcat call writes its dump into it and the last assertion
        // needs it non-empty.
        File system = tmp.newFile("system.log");
        board.getKernelLog("/sdcard/kernel.log");
        board.getSystemLog(system.getPath());
        // The kernel log runs as root with the path quoted; the system log dumps through sh, then
        // clears with logcat -c, and each logcat call adds its own line after the sh line.
        assertEquals("su: dmesg > '/sdcard/kernel.log'\n"
                + "sh: logcat -d -v time -f '" + system.getPath() + "'\nlogcat: -d -v time -f " + system.getPath()
                + "\nsh: logcat -c\nlogcat: -c\n", Device.log());
        assertTrue(system.length() > 0);
    }

    @Test
    public void powerTimerBroadcastsItsTimes() {
        int[] on = {2026, 12, 18, 7, 30};
        int[] off = {2026, 12, 17, 22, 0};
        board.setPowerTimer(true, on, off);
        Intent timer = lastBroadcast();
        assertEquals("android.intent.action.setpoweronoff", timer.getAction());
        assertArrayEquals(on, timer.getIntArrayExtra("timeon"));
        assertArrayEquals(off, timer.getIntArrayExtra("timeoff"));
        assertTrue(timer.getBooleanExtra("enable", false));
        assertEquals(0, timer.getIntExtra("mode", -1));
    }

    @Test
    public void startAppOpensItsLauncherActivity() {
        // FLAG_ACTIVITY_NEW_TASK is needed when starting an activity from a non-activity context
        // such as the Application.
        ComponentName main = Device.installLauncher(app, "com.example.media");
        board.startApp("com.example.media");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(main, started.getComponent());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // A package without a launcher activity starts nothing and throws nothing.
        board.startApp("com.example.absent");
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void systemUiIsHiddenAndShown() throws Exception {
        board.hideSystemLaunch(true);
        board.hideSystemLaunch(false);
        assertEquals("su: pm hide com.android.launcher3\nsu: pm unhide com.android.launcher3\n", Device.log());
        // Nav bar and status bar share systembar_hide: hiding the nav bar sets 1 and broadcasts
        // the bar-status change, showing the status bar sets 0.
        board.hideNavBar(true);
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), "systembar_hide"));
        assertEquals("com.tchip.changeBarHideStatus", lastBroadcast().getAction());
        board.hideStatusBar(false);
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), "systembar_hide"));

        // Manager is a separate singleton given the application through init before its calls; its
        // hideSystemLaunch reaches the same pm command.
        Manager.getInstance().init(app);
        Manager.getInstance().hideSystemLaunch(true);
        assertTrue(Device.log().endsWith("su: pm hide com.android.launcher3\n"));
        // With a cursor file that does not exist, the latest broadcast is still the bar-status
        // one.
        Manager.getInstance().setPointerIcon("/sdcard/no-such-cursor.png");
        assertEquals("com.tchip.changeBarHideStatus", lastBroadcast().getAction());
    }

    @Test
    public void i618DrivesItsGateAndHasNoLeds() {
        // Passes when none of the four calls throws on model i618.
        ShadowBuild.setModel("i618");
        BraletroApiImpl i618 = new BraletroApiImpl(app);
        i618.setGate(true);
        i618.setRed(true);
        i618.setWhite(true);
        i618.setGreen(true);
    }

    @Test
    public void usbPathIsTheFolderHoldingLostDir() throws Exception {
        // nanoTime keeps the name from clashing with a real stick or earlier run; /mnt/usb_storage
        // exists because Device.reset creates it.
        File stick = new File("/mnt/usb_storage/test-" + System.nanoTime());
        File volume = new File(stick, "udisk0");
        try {
            assertTrue(new File(volume, "LOST.DIR").mkdirs());
            // The answer is the folder holding LOST.DIR, udisk0, not the stick folder above it.
            assertEquals(volume.getPath(), board.getUsbPath());
        } finally {
            // Child first, since File.delete fails on a non-empty folder.
            new File(volume, "LOST.DIR").delete();
            volume.delete();
            stick.delete();
        }
    }

    @Test
    public void ethernetStaticIpIsBroadcast() {
        board.setEthStatusIP(true, "192.0.2.8", "192.0.2.1", "255.255.255.0", "192.0.2.53", "");
        Intent eth = lastBroadcast();
        assertEquals("Intent.android.eth.ip", eth.getAction());
        assertEquals(1, eth.getIntExtra("enable", -1));
        assertEquals("192.0.2.8", eth.getStringExtra("ethernet_static_ip"));
        assertEquals("192.0.2.53", eth.getStringExtra("ethernet_static_dns1"));
        // Disabling takes nulls for every address and sends enable 0.
        board.setEthStatusIP(false, null, null, null, null, null);
        assertEquals(0, lastBroadcast().getIntExtra("enable", -1));
    }

    @Test
    public void usbDebugAndWiegandWriteTheirNodes() throws Exception {
        // On writes 2 and off writes 1 to the OTG mode node.
        board.setUsbDebug(true);
        board.setUsbDebug(false);
        board.setWGout26(111);
        // 4294967295 is the largest unsigned 32-bit value, so it needs a long; it is written in
        // decimal.
        board.setWGout34(4294967295L);
        assertEquals("su: echo 2 > /sys/bus/platform/drivers/usb20_otg/force_usb_mode\n"
                + "su: echo 1 > /sys/bus/platform/drivers/usb20_otg/force_usb_mode\n"
                + "su: echo 111 > /sys/devices/F666-wiegandOut.29/wiegand26\n"
                + "su: echo 4294967295 > /sys/devices/F666-wiegandOut.29/wiegand34\n", Device.log());
    }

    @Test
    public void uartSendsAndReceivesOnTheLine() throws Exception {
        Device.fifo(tmp.getRoot(), "ttyS1");
        BlockingQueue<String> received = new ArrayBlockingQueue<>(4);
        board.setUartListner("/dev/ttyS1", 9600, (buffer, size) -> received.add(new String(buffer, 0, size)));
        try {
            board.uartSend("open door".getBytes());
            assertEquals("open door", received.poll(5, TimeUnit.SECONDS));
        } finally {
            // In finally so the line closes even when the assertion fails.
            board.closeUart();
        }
    }

    @Test
    public void temperatureIsReadFromTheSensorFrame() throws Exception {
        File line = Device.fifo(tmp.getRoot(), "ttyS3");
        BlockingQueue<Float> temps = new ArrayBlockingQueue<>(4);
        // The sensor must be reading first: opening a FIFO for writing blocks until a reader has
        // it open.
        board.initTempSensor(temps::add);
        try (FileOutputStream sensor = new FileOutputStream(line)) {
            sensor.write(new byte[]{(byte) 0xA5, 0x55, 0x6D, 0x0E});
            // The four-byte frame must come back as 36.93 within 0.001; a null from poll would
            // throw when unboxed.
            assertEquals(36.93f, temps.poll(5, TimeUnit.SECONDS), 0.001f);
        } finally {
            board.closeUart();
        }
    }

    @Test
    public void insertedCoinsPersistTheGiftType() {
        GamePort port = GamePort.getInstance(app, null);
        // One coin on Port2 stores gifts_type2 = 1 and leaves gifts_type1 at 0; index 1 of
        // getMgifts_type holds the same value.
        assertTrue(GamePort.insert_coins(GamePort.Port2, 0));
        SharedPreferences prefs = app.getSharedPreferences("GamePort", Context.MODE_PRIVATE);
        assertEquals(1, prefs.getInt("gifts_type2", 0));
        assertEquals(0, prefs.getInt("gifts_type1", 0));
        assertEquals(1, GamePort.getMgifts_type()[1]);
        port.exit();
    }

    @Test
    public void userBuildCaptureIsAnsweredByTheSystem() {
        BlockingQueue<String> captured = new ArrayBlockingQueue<>(1);
        // This backend does not capture itself; it broadcasts a start request carrying the target
        // path and answers the callback on the matching end broadcast.
        new BraletroApi5UserImpl(app).captureScreen(captured::add);
        Intent start = lastBroadcast();
        assertEquals("android.action.braletro.capture.start", start.getAction());
        String path = start.getStringExtra("path");
        assertTrue(path.matches("/sdcard/download/Capture_\\d+\\.png"));

        app.sendBroadcast(new Intent("android.action.braletro.capture.end").putExtra("path", path));
        shadowOf(Looper.getMainLooper()).idle();
        // Delivery happened during idle, so poll needs no timeout.
        assertEquals(path, captured.poll());
    }
}
