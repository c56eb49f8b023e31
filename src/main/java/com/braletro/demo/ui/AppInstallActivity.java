/*
 * Builds a device setup screen whose buttons drive hardware and system settings through shell
 * commands. Two buttons send a fixed card number to Wiegand output nodes, and three toggle camera
 * HAL properties that are read back with getprop so their labels show the live value. Four set one
 * rotation on both cameras, and others open test screens or install packages. The speech-data
 * button unpacks a bundled zip and copies it into system storage with a root shell on a pool
 * thread, then posts a toast back to the UI thread. The media button downloads an APK and hands it
 * to the system installer.
 */
package com.braletro.demo.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.hengyi.baseandroidcore.http.callback.FileCallBack;
import com.braletro.android.utils.FileUtil;
import com.braletro.android.utils.ShellUtil;
import com.braletro.android.utils.ThreadPoolUtil;
import com.braletro.android.utils.ZipUtil;
import com.braletro.demo.App;
import com.braletro.demo.R;
import com.braletro.demo.ui.base.BaseActivity;
import com.braletro.demo.utils.CommonUtil;
import com.braletro.demo.utils.DownloadUtil;
import com.braletro.demo.utils.SharedPrefUtils;

import java.io.File;

import okhttp3.Call;

public class AppInstallActivity extends BaseActivity {
    /**
     * Download target for installMediaApp; the fetched APK is written here under the name
     * DownloadUtil derives from the URL.
     */
    private String downloadDir = "/sdcard/braletro/";
    /**
     * Holds the latest toast from installFacesApp, reassigned from the worker's UI callback; the
     * click handlers declare locals that shadow it.
     */
    Toast to;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_app_install);

        findViewById(R.id.F66TestWG26).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast to = Toast.makeText(AppInstallActivity.this, "wg 26 发送卡号 111", Toast.LENGTH_SHORT);
                to.show();
                // The sysfs write runs on a pool thread so the shell call does not block the
                // click; the toast is shown first, and the command's result is not checked.
                ThreadPoolUtil.execute(() -> ShellUtil.execCommand("echo 111 > /sys/devices/F666-wiegandOut.29/wiegand26", false));
            }
        });
        findViewById(R.id.F66TestWG34).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast to = Toast.makeText(AppInstallActivity.this, "wg 34 发送卡号 111", Toast.LENGTH_SHORT);
                to.show();
                // Same as the WG26 button but writes to the wiegand34 node.
                ThreadPoolUtil.execute(() -> ShellUtil.execCommand("echo 111 > /sys/devices/F666-wiegandOut.29/wiegand34", false));
            }
        });
        findViewById(R.id.F66Test1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               Intent i = new Intent(AppInstallActivity.this, F66TestActivity.class);
               startActivity(i);
            }
        });
        findViewById(R.id.DoorApp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                installFacesApp();
            }
        });
        findViewById(R.id.MediaApp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                installMediaApp();
            }
        });
        findViewById(R.id.Test1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(AppInstallActivity.this, BurnActivity.class);
                startActivity(i);
            }
        });
        Button bt = findViewById(R.id.LRswap);
        // Only an exact "1" counts as swapped, so an unset property, whose output is empty, shows
        // the not-swapped label.
        boolean swap = ShellUtil.execCommand("getprop persist.cam_hal.swap_fb", false).successMsg.equals("1");
        if(swap) bt.setText("交换前后置摄像头：已交换");
        else bt.setText("交换前后置摄像头：未交换");
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The property is re-read on each click rather than cached, so the toggle follows
                // the current system value; the write flips it and the label is set without
                // reading it back.
                boolean swap = ShellUtil.execCommand("getprop persist.cam_hal.swap_fb", false).successMsg.equals("1");
                if(swap){
                    ShellUtil.execCommand("setprop persist.cam_hal.swap_fb 0", false);
                    ((Button)view).setText("交换前后置摄像头：未交换");
                }
                else {
                    ShellUtil.execCommand("setprop persist.cam_hal.swap_fb 1", false);
                    ((Button)view).setText("交换前后置摄像头：已交换");
                }
            }
        });

        bt = findViewById(R.id.LRset1);
        // Same read-then-label pattern as the swap button, applied to front camera mirroring.
        boolean mirror = ShellUtil.execCommand("getprop persist.cam_hal.front.mirror", false).successMsg.equals("1");
        if(mirror) bt.setText("前置摄像头镜像：已镜像");
        else bt.setText("前置摄像头镜像：未镜像");
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean mirror = ShellUtil.execCommand("getprop persist.cam_hal.front.mirror", false).successMsg.equals("1");
                if(mirror){
                    ShellUtil.execCommand("setprop persist.cam_hal.front.mirror 0", false);
                    ((Button)view).setText("前置摄像头镜像：未镜像");
                }
                else {
                    ShellUtil.execCommand("setprop persist.cam_hal.front.mirror 1", false);
                    ((Button)view).setText("前置摄像头镜像：已镜像");
                }
            }
        });
        bt = findViewById(R.id.LRset2);
        mirror = ShellUtil.execCommand("getprop persist.cam_hal.back.mirror", false).successMsg.equals("1");
        if(mirror) bt.setText("后置摄像头镜像：已镜像");
        else bt.setText("后置摄像头镜像：未镜像");
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean mirror = ShellUtil.execCommand("getprop persist.cam_hal.back.mirror", false).successMsg.equals("1");
                if(mirror){
                    ShellUtil.execCommand("setprop persist.cam_hal.back.mirror 0", false);
                    ((Button)view).setText("后置摄像头镜像：未镜像");
                }
                else {
                    ShellUtil.execCommand("setprop persist.cam_hal.back.mirror 1", false);
                    ((Button)view).setText("后置摄像头镜像：已镜像");
                }
            }
        });
        findViewById(R.id.rotation0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each rotation button writes the same angle to both front and back properties, so
                // this screen never gives the two cameras different rotations.
                ShellUtil.execCommand("setprop persist.cam_hal.front.rotation 0", false);
                ShellUtil.execCommand("setprop persist.cam_hal.back.rotation 0", false);

            }
        });
        findViewById(R.id.rotation90).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShellUtil.execCommand("setprop persist.cam_hal.front.rotation 90", false);
                ShellUtil.execCommand("setprop persist.cam_hal.back.rotation 90", false);

            }
        });
        findViewById(R.id.rotation180).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShellUtil.execCommand("setprop persist.cam_hal.front.rotation 180", false);
                ShellUtil.execCommand("setprop persist.cam_hal.back.rotation 180", false);
            }
        });
        findViewById(R.id.rotation270).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShellUtil.execCommand("setprop persist.cam_hal.front.rotation 270", false);
                ShellUtil.execCommand("setprop persist.cam_hal.back.rotation 270", false);
            }
        });

        // Clears the autoBurn flag each time the view is built; BurnActivity sets it true in
        // onResume and false again in onDestroy.
        SharedPrefUtils.putBoolean(App.getContext(), "autoBurn",false);
    }

    /**
     * The copy and unzip run on a pool thread; if either throws, the stack trace is printed and
     * the method returns with no completion toast.
     */
    private void installFacesApp() {
        to = Toast.makeText(getApplicationContext(), "准备安装语音包", Toast.LENGTH_LONG);
        to.show();
        ThreadPoolUtil.execute(() -> {
            try {
                // Extracts the bundled ttsdata.zip to external storage, then unzips it into a
                // com.google.android.tts folder beside it.
                new FileUtil().copyResource("/assets/ttsdata.zip", Environment.getExternalStorageDirectory().getAbsolutePath() + "/braletro/download/ttsdata.zip");
            ZipUtil.UnZip("/sdcard/braletro/download/ttsdata.zip", "/sdcard/braletro/download/com.google.android.tts/");
            }
            catch (Exception e) {
                e.printStackTrace();
                return;
            }
            // Both commands run with the root flag set, copying the unzipped folder into
            // /data/user_de/0/ and opening its permissions; their results are ignored, so the
            // completion toast appears even if they fail.
            ShellUtil.execCommand("cp -r /sdcard/braletro/download/com.google.android.tts /data/user_de/0/", true);
            ShellUtil.execCommand("chmod 777 -R /data/user_de/0/com.google.android.tts/", true);
            // Toasts must be shown from the UI thread, hence runOnUiThread from the worker.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    to = Toast.makeText(getApplicationContext(), "语音包安装完成！", Toast.LENGTH_LONG);
                    to.show();
                }
            });

        });
    }

    private void installMediaApp() {
        // The mediaAppUrl preference overrides the built-in default URL when set.
        String url = SharedPrefUtils.getString(this, "mediaAppUrl", "http://203.0.113.17/profile/apps/com.braletro.faces.t.apk");
        CommonUtil.showProgressDialog(this, "准备下载", "下载中");
        // Both outcomes dismiss the progress dialog, but only success goes on to install; an error
        // leaves no other trace on screen.
        DownloadUtil.okDownLoadAsync(url, new FileCallBack(downloadDir, DownloadUtil.getUrlName(url)) {

            @Override
            public void onError(Call call, Exception e, int id) {
                CommonUtil.dismissProgressDialog(AppInstallActivity.this);
            }

            @Override
            public void onResponse(File response, int id) {
                CommonUtil.dismissProgressDialog(AppInstallActivity.this);
                // Passes the application context, which is why installApk adds
                // FLAG_ACTIVITY_NEW_TASK.
                installApk(App.getContext(), response);
            }
        });

    }

    private void installApk(Context mContext, File file) {
        Uri fileUri = Uri.fromFile(file);
        Intent it = new Intent();
        it.setAction(Intent.ACTION_VIEW);
        it.setDataAndType(fileUri, "application/vnd.android.package-archive");
        // Needed when starting an activity from a non-activity context such as the application
        // context passed in.
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(it);
    }

    @Override
    protected void initEvent() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
