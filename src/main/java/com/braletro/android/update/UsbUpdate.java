/*
 * Watches for removable storage and, each time a volume mounts, acts on the files it finds in the
 * volume's root. It handles update images and archives in braletro_update, a display
 * configuration, a shell script, a boot animation or a marker that removes it, and an app to
 * start. The work itself is handed to SystemPatchUtil, I2Cdm and PackageUtil.
 */
package com.braletro.android.update;

import android.content.Context;

import com.braletro.android.utils.FileUtil;
import com.braletro.android.utils.PackageUtil;
import com.braletro.android.utils.ShellUtil;

import java.io.File;
import java.util.Arrays;

import bid.vcoo.plat.I2Cdm;

public class UsbUpdate {

    private Context mContext;


    //升级文件夹名字
    private final String UPDATE_OTA = "braletro_update";

    //屏参配置文件
    private final String PANEL_CFG = "braletro_display_cfg.txt";

    //屏参配置文件
    private final String PANEL_CFG2 = "display_param.cfg";

    //执行shell的文件
    private final String UPDATE_SHELL = "braletro_shell.txt";

    //自启动的文件
    private final String UPDATE_AUTOSTART = "braletro_autostart.txt";

    //开机动画
    private final String UPDATE_BOOTANI = "bootanimation.zip";

    //删除原来开机动画
    private final String UPDATE_BOOTANI_OFF = "bootanimation.off";


    public UsbUpdate(Context context) {
        this.mContext = context;

        // Field initializers run before the constructor body, so mcall is already set when it is
        // passed here.
        new MediaMount(context).setMountedCall(mcall);

    }


    MediaMount.MountedCall mcall = new MediaMount.MountedCall() {

        @Override
        public void onMounted(String path) {
            if (path == null) return;
            SystemPatchUtil patchUtil = new SystemPatchUtil(mContext);

            // listFiles gives null when braletro_update is absent, so the loop is skipped. Files
            // ending in .img go to updateimg and files ending in .zip go to patch; anything else
            // is ignored.
            File[] updates = new File(path, UPDATE_OTA).listFiles();
            if (updates != null) {
                for (File update : updates) {
                    if (update.getName().endsWith(".img")) {
                        patchUtil.updateimg(update.getPath());
                    } else if (update.getName().endsWith(".zip")) {
                        patchUtil.patch(update.getPath());
                    }
                }
            }

            // braletro_display_cfg.txt wins when both display files are present.
            if (new File(path, PANEL_CFG).exists()) {
                I2Cdm.set_cfg_file(new File(path, PANEL_CFG).getPath());
            } else if (new File(path, PANEL_CFG2).exists()) {
                I2Cdm.set_cfg_file(new File(path, PANEL_CFG2).getPath());
            }

            if (new File(path, UPDATE_SHELL).exists()) {
                patchUtil.excute(new File(path, UPDATE_SHELL).getPath());
            }

            if (new File(path, UPDATE_BOOTANI).exists()) {
                patchUtil.updateBootLogo(new File(path, UPDATE_BOOTANI).getPath());
            }

            // The presence of bootanimation.off alone, whatever it holds, deletes the system boot
            // animation.
            if (new File(path, UPDATE_BOOTANI_OFF).exists()) {
                ShellUtil.execCommand(Arrays.asList("mount -o remount -o rw /system",
                        "rm /system/media/bootanimation.zip"), true);
            }

            if (new File(path, UPDATE_AUTOSTART).exists()) {
                // PackageUtil.startApp receives the file's text with surrounding whitespace
                // trimmed, so a trailing newline does not change the name it gets.
                PackageUtil.startApp(mContext, FileUtil.Read4File(new File(path, UPDATE_AUTOSTART).getPath()).trim());
            }
        }

    };

}
