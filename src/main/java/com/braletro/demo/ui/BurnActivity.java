/*
 * Runs a screen test. On each resume it makes sure a bundled video exists on external storage,
 * copying it from assets on a pool thread when absent. Once the video is ready, it gives it to a
 * small MediaViewWidget overlay and cycles the content background through five solid images every
 * two seconds. EventBus string events link these steps: onResume posts a start event, the copy
 * posts a finished event, and both handlers run on the main thread. A separate pool thread steps
 * the gate and the white, red and green outputs through an eight-step cycle until onDestroy clears
 * its flag.
 */
package com.braletro.demo.ui;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.widget.FrameLayout;

import com.quavovik.cameraview.camera.CameraView;
import com.braletro.android.BoardManager;
import com.braletro.android.utils.ThreadPoolUtil;
import com.braletro.demo.App;
import com.braletro.demo.R;
import com.braletro.demo.ui.base.CameraActivity;
import com.braletro.demo.ui.view.MediaViewWidget;
import com.braletro.demo.utils.SharedPrefUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BurnActivity extends CameraActivity{
    /**
     * Main-thread handler that drives the background cycle; onDestroy clears it so the cycle
     * stops.
     */
    private final Handler mHandler = new Handler();
    /**
     * Background images shown by playerBurn in this order, indexed by mplayingIndex.
     */
    int[] pics = {R.raw.white, R.raw.black, R.raw.red, R.raw.green, R.raw.blue};
    int mplayingIndex = 0;
    /**
     * Volatile because onDestroy clears it on the UI thread while autoTestRun polls it on a pool
     * thread; it also keeps onResume from starting a second loop.
     */
    volatile boolean autoTestEn = false;
    int testCase = 0;
    BoardManager mManager= BoardManager.getInstance();
    /**
     * Each pass sleeps 1500 ms and then does one step: even cases switch an output on and the next
     * odd case switches it off, so a full eight-step cycle takes about 12 s. testCase is a field,
     * so a restarted loop resumes where the last one stopped. The flag is checked only before each
     * pass, so one more step can run after it is cleared.
     */
    Runnable autoTestRun = new Runnable() {
        @Override
        public void run() {
            while(autoTestEn) {
                try {
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    // An interrupt only cuts the sleep short; the step still runs and the loop
                    // goes on.
                    e.printStackTrace();
                }
                switch(testCase){
                    case 0:
                        mManager.setGate(true);
                        break;
                    case 1:
                        mManager.setGate(false);
                        break;
                    case 2:
                        mManager.setWhite(true);
                        break;
                    case 3:
                        mManager.setWhite(false);
                        break;
                    case 4:
                        mManager.setRed(true);
                        break;
                    case 5:
                        mManager.setRed(false);
                        break;
                    case 6:
                        mManager.setGreen(true);
                        break;
                    case 7:
                        mManager.setGreen(false);
                        break;
                }
                testCase++;
                // Wraps after case 7: for example, 7 increments to 8 and resets to 0, which turns
                // the gate on.
                if(testCase > 7)
                    testCase = 0;
            }
        }
    };

    private CameraView cameraView;

    private FrameLayout mContentView;
    private MediaViewWidget mplayer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_burn);
        mContentView = findViewById(R.id.contentView);

        getWindow().setFormat(PixelFormat.TRANSLUCENT);

        mplayer = new MediaViewWidget(this);

        // Fixed 320 x 200 overlay with 5 px margins, added before the superclass initView runs.
        FrameLayout.LayoutParams layoutParams=new FrameLayout.LayoutParams(320, 200);
        layoutParams.setMargins(5,5,5,5);
        mContentView.addView(mplayer, layoutParams);

        super.initView();
    }

    @Override
    protected void initData() {
        super.initData();
    }
    //把assets中的资源拷贝到手机中。
    public void copyFilesAssets(Context context, String oldPath, String newPath) {
        // Recursive copy: a non-empty asset listing is treated as a directory and recursed into,
        // and anything else is opened as a file and streamed 1024 bytes at a time. Each copied
        // file posts AssetsFilesCopyFinished.
        try {
            String[] fileNames = context.getAssets().list(oldPath);//获取assets目录下的所有文件及目录名
            if (fileNames.length > 0) {//如果是目录
                File file = new File(newPath);
                file.mkdirs();//如果文件夹不存在，则递归
                for (String fileName : fileNames) {
                    copyFilesAssets(context,oldPath + "/" + fileName,newPath+"/"+fileName);
                }
            } else {//如果是文件
                try (InputStream is = context.getAssets().open(oldPath);
                     FileOutputStream fos = new FileOutputStream(new File(newPath))) {
                    byte[] buffer = new byte[1024];
                    int byteCount = 0;
                    while ((byteCount = is.read(buffer)) != -1) {//循环从输入流读取 buffer字节
                        fos.write(buffer, 0, byteCount);//将读取的输入流写入到输出流
                    }
                    fos.flush();//刷新缓冲区
                }
                EventBus.getDefault().post("AssetsFilesCopyFinished");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failure deletes the partial target and still posts the finished event, so the
            // screen starts its cycle anyway.
            new File(newPath).delete();
            EventBus.getDefault().post("AssetsFilesCopyFinished");
        }
    }

    /**
     * EventBus delivers every posted String to both subscribers, so each filters by content; MAIN
     * runs the handler on the UI thread even though the copy posts from a pool thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void assetsStartEvent(String event) {
        if(event.equals("AssetsFilesCopyStart")) {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/braletro/burn";

            File fi = new File(path);
            if (!fi.exists())   fi.mkdirs();
            path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/braletro/burn/v020048a.mp4";
            fi = new File(path);
            // Only a missing video triggers the copy; if it exists, playback starts at once
            // without waiting for a finished event.
            if (!fi.exists()){
                ThreadPoolUtil.execute(new Runnable() {
                    @Override
                    public void run() {
                        copyFilesAssets(BurnActivity.this,"v020048a.mp4", Environment.getExternalStorageDirectory().getAbsolutePath() + "/braletro/burn/v020048a.mp4");
                    }
                });
            }
            else {
                mplayer.setPlaylist(Environment.getExternalStorageDirectory().getAbsolutePath() + "/braletro/burn/v020048a.mp4");
                playerBurn();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void assetsFinishedEvent(String event) {
        if(event.equals("AssetsFilesCopyFinished")) {
            mplayer.setPlaylist(Environment.getExternalStorageDirectory().getAbsolutePath() + "/braletro/burn/v020048a.mp4");
            playerBurn();
        }
    }

    private void playerBurn() {
        // Shows the current image, advances the index modulo five (4 wraps to 0) and reschedules
        // itself after 2000 ms.
        int pic = pics[mplayingIndex];
        Drawable dr = getResources().getDrawable(pic);
        mContentView.setBackground(dr);
        mplayingIndex = (mplayingIndex + 1) % pics.length;

        // Dropping pending callbacks first keeps a single loop alive when a new start or finished
        // event enters playerBurn again.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(() -> playerBurn(), 2000);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The guard keeps repeated resumes from registering this activity a second time.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Posted after registration so this activity's own subscriber receives it.
        EventBus.getDefault().post("AssetsFilesCopyStart");
        SharedPrefUtils.putBoolean(App.getContext(), "autoBurn",true);
        if (!autoTestEn) {
            autoTestEn = true;
            ThreadPoolUtil.execute(autoTestRun);
        }
        // Through CommHw, enabling writes the inverted value to the ir_led node and the plain
        // value to the ir node.
        CommHw.getInstance().setIrLed(true);
        CommHw.getInstance().setIr(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the flag lets the toggle thread exit after its current pass; unregistering
        // stops further string events from reaching this activity.
        autoTestEn = false;
        mHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        SharedPrefUtils.putBoolean(App.getContext(), "autoBurn",false);
    }
}
