/*
 * Runs one app-watchdog scenario against three backends built by class name. For each, enabling
 * for a package sets an activity alarm that relaunches it and a repeating broadcast ping; firing
 * the ping pushes the relaunch back, and disabling removes both alarms.
 */
package com.braletro.android.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;

import com.braletro.android.Device;
import com.braletro.android.platform.iface.IBraletroManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Arrays;
import java.util.List;

/** The app watchdog of the backends a caller builds directly. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class AppWatchdogTest {
    /**
     * {0} puts the backend name in each test name.
     */
    @Parameters(name = "{0}")
    public static List<Object[]> backends() {
        return Arrays.asList(new Object[][]{{"BraletroApi618Impl"}, {"BraletroApi5UserImpl"}, {"BraletroApiAidlImpl"}});
    }

    private final String backend;

    public AppWatchdogTest(String backend) {
        this.backend = backend;
    }

    /**
     * First alarm whose operation opens an activity when activity is true, or one that does not;
     * throws NoSuchElementException if none.
     */
    private static ScheduledAlarm alarm(AlarmManager am, boolean activity) {
        return shadowOf(am).getScheduledAlarms().stream()
                .filter(a -> shadowOf(a.operation).isActivityIntent() == activity).findFirst().get();
    }

    @Test
    public void appWatchdogRelaunchesTheAppUnlessPushedBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName main = Device.installLauncher(app, "com.example.door");
        // Each backend must be a public class in this package with a public Context constructor,
        // and implement IBraletroManager.
        IBraletroManager api = (IBraletroManager) Class.forName(getClass().getPackage().getName() + "." + backend)
                .getConstructor(Context.class).newInstance(app);
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        long start = SystemClock.elapsedRealtime();

        api.setAppWatchdog(true, "com.example.door", 10);
        assertEquals(main, shadowOf(alarm(am, true).operation).getSavedIntent().getComponent());
        // With a 10 s interval the relaunch is due at start + 15 s.
        assertEquals(start + 15_000, alarm(am, true).getTriggerAtMs());

        SystemClock.setCurrentTimeMillis(start + 10_000);
        alarm(am, false).operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        // After the ping at start + 10 s, the relaunch moves to start + 25 s.
        assertEquals(start + 25_000, alarm(am, true).getTriggerAtMs());

        api.setAppWatchdog(false, "com.example.door", 10);
        assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());
    }
}
