/*
 * Checks the update paths through the device log: a patch zip whose update.txt lists shell
 * commands run as root in order, a screen config handed to the display controller, a stick mount
 * that runs its script and copies its boot animation, and failed copies that stop before any root
 * step. Work runs on SystemPatchUtil threads, so tests wait for log lines or for those threads to
 * end.
 */
package com.braletro.android.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.braletro.android.BoardManager;
import com.braletro.android.Device;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Application app;

    @Before
    public void setUp() throws Exception {
        Device.reset();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void patchRunsTheShellCommandsItsUpdateTxtLists() throws Exception {
        // The name carries F66, the model Device.reset sets.
        File zip = tmp.newFile("patch_F66_1900000000.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("update.txt"));
            out.write("[{\"shell\":\"echo patched > /system/etc/patch.txt\"},{\"shell\":\"sync\"}]".getBytes());
        }
        BoardManager.getInstance(app).patchFromFile(zip.getPath());
        Device.awaitLine("su: sync");
        assertTrue(Device.log().endsWith("su: echo patched > /system/etc/patch.txt\nsu: sync\n"));
    }

    @Test
    public void screenConfigReachesTheDisplayController() throws Exception {
        File cfg = tmp.newFile("display_param.cfg");
        Files.write(cfg.toPath(), "lcd_width=1280\n".getBytes());
        BoardManager.getInstance(app).updateScreenConfig(cfg.getPath());
        // 15 bytes is lcd_width=1280 plus its newline.
        Device.awaitLine("I2Cdm: set_cfg_file " + cfg.getPath() + " (15 bytes)");
    }

    @Test
    public void mountedStickIsApplied() throws Exception {
        File stick = tmp.newFolder("udisk0");
        new File(stick, "LOST.DIR").mkdir();
        // The script names /mnt/usb_storage; the expected log shows it rewritten to the stick
        // folder.
        Files.write(new File(stick, "braletro_shell.txt").toPath(), "[{\"shell\":\"sh /mnt/usb_storage/setup.sh\"}]".getBytes());
        Files.write(new File(stick, "bootanimation.zip").toPath(), "boot".getBytes());
        new File("/sdcard/download").mkdirs();
        // Removing an earlier copy makes the readback below prove this run copied it.
        new File("/sdcard/download/bootanimation.zip").delete();

        new UsbUpdate(app);
        // Mounts the temporary root, whose udisk0 child holds LOST.DIR; idle delivers the
        // broadcast to receivers.
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(tmp.getRoot())));
        shadowOf(Looper.getMainLooper()).idle();

        Device.awaitLine("su: sh " + stick.getPath() + "/setup.sh");
        Device.awaitLine("su: cp -r /sdcard/download/bootanimation.zip /system/media");
        assertEquals("boot", new String(Files.readAllBytes(new File("/sdcard/download/bootanimation.zip").toPath())));
        awaitUpdatesDone();
        // Idle again so a toast the workers posted is shown before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("脚本执行完成！", ShadowToast.getTextOfLatestToast());
    }

    /** Waits up to ten seconds for every update worker to end. */
    private static void awaitUpdatesDone() throws Exception {
        // 100 tries of 100 ms; the prefix match also counts threads in nested classes of
        // SystemPatchUtil.
        for (int i = 0; i < 100 && Device.threadsIn(SystemPatchUtil.class.getName()) > 0; i++) {
            Thread.sleep(100);
        }
        assertEquals(0, Device.threadsIn(SystemPatchUtil.class.getName()));
    }

    @Test
    public void failedCopiesNeitherInstallNorReboot() throws Exception {
        BoardManager board = BoardManager.getInstance(app);
        board.updateBootLogo("/sdcard/no-such/bootanimation.zip");
        board.updateFromFile("/sdcard/no-such/update.img");
        Device.awaitLine("sh: cp -rf /sdcard/no-such/update.img /mnt/internal_sd/download/update.img");
        awaitUpdatesDone();
        // Both sources are missing, and no su line means neither the boot logo nor the update
        // reached a root step.
        assertFalse(Device.log().contains("su: "));
    }
}
