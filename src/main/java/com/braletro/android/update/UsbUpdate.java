package com.braletro.android.update;

import android.content.Context;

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

        new MediaMount(context).setMountedCall(mcall);

    }


    MediaMount.MountedCall mcall = new MediaMount.MountedCall() {

        @Override
        public void onMounted(String path) {

        }

    };

}
