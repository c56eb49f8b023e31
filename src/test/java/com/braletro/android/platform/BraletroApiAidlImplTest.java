/*
 * Checks that BraletroApiAidlImpl forwards outputs to the preinstall service: binding to that
 * action and package is answered by an in-process RemoteManager, whose fields keep the values it
 * received.
 */
package com.braletro.android.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.braletro.preinstall.RemoteManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BraletroApiAidlImplTest {

    @Test
    public void outputsAreDrivenThroughThePreinstallService() {
        Application app = RuntimeEnvironment.getApplication();
        RemoteManager remote = new RemoteManager();
        Intent bind = new Intent("android.intent.braletro.action.remote").setPackage("com.braletro.preinstall");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.braletro.preinstall", "com.braletro.preinstall.RemoteService"), remote);

        BraletroApiAidlImpl api = new BraletroApiAidlImpl(app);
        api.setGate(true); // before the service is bound
        // Binding completes only when the main looper runs, so the calls below reach the service.
        shadowOf(Looper.getMainLooper()).idle();
        api.setGate(true);
        api.setRed(true);
        api.setLcdBackLight(128);

        assertTrue(remote.gate);
        assertTrue(remote.red);
        // Green was never set, so it stays false.
        assertFalse(remote.green);
        assertEquals(128, remote.backLight);
    }
}
