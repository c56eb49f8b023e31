/*
 * Carries out system updates from files on removable storage or packaged with the app. It stages
 * the source in /sdcard/download or internal storage, then runs shell command lists that rewrite
 * /system, hand an image to recovery or run commands read from a JSON script. Each public update
 * method shows a toast on the calling thread, then does the slow work through ThreadPoolUtil after
 * a short sleep so the toast appears first. JsonCfgFileParse turns a script file into the command
 * list used by patchAssets, patch and excute. CopyResource serves paths containing "/assets" by
 * reading them from the classpath.
 */
package com.braletro.android.update;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.orhanobut.logger.Logger;
import com.braletro.android.utils.ShellUtil;
import com.braletro.android.utils.StringUtil;
import com.braletro.android.utils.ThreadPoolUtil;
import com.braletro.android.utils.ZipUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

//系统更新辅助类
public class SystemPatchUtil {



    Context mcontext;

    public SystemPatchUtil(Context context) {
        this.mcontext = context;
    }


    /**
     * Copies a classpath resource to a file in 5 KB chunks. The try-with-resources closes all four
     * streams even when a read or write throws, and the IOException goes to the caller.
     */
    private void CopyResource(String resource, String output) throws IOException {
        try (InputStream ins = getClass().getResourceAsStream(resource);
             BufferedInputStream in = new BufferedInputStream(ins);
             FileOutputStream f = new FileOutputStream(new File(output));
             BufferedOutputStream out = new BufferedOutputStream(f)) {
            byte[] b = new byte[5 * 1024];
            int len;
            while ((len = in.read(b)) != -1) {
                out.write(b, 0, len);
            }
            out.flush();
        }
    }


    // json cfg file parse
    public List<String> JsonCfgFileParse(final String cfgfile, String key) {

        // Reads the whole file, joining lines with no separator between them. Returns null when
        // the file is missing or parseArray gives null.
        String jsonstr = new String();

        File file = new File(cfgfile);
        if (!file.exists()) return null;

        try (BufferedReader reader = new BufferedReader(new FileReader(
                    new File(cfgfile)))) {

            String str = null;
            while ((str = reader.readLine()) != null) {
                jsonstr = jsonstr + str;
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }


        JSONArray jsa = JSON.parseArray(jsonstr);
        if (jsa == null) return null;
        List<String> shell = new ArrayList<String>();
        for (int i = 0; i < jsa.size(); i++) {
            JSONObject temp = jsa.getJSONObject(i);
            String cmd = temp.getString(key);

            // 将命令的 usb路径替换成真实路径
            if (cmd.contains("/mnt/usb_storage")) {
                // Example: for cfgfile /storage/usb0/braletro_shell.txt, the command "cp
                // /mnt/usb_storage/a.apk /sdcard" becomes "cp /storage/usb0/a.apk /sdcard", so
                // scripts can name the stick by a fixed prefix.
                String usbpath = new File(cfgfile).getParent();
                cmd = cmd.replace("/mnt/usb_storage", usbpath);
            }

            // Inserting at index i while i grows from zero appends, so commands keep the array's
            // order.
            shell.add(i, cmd);
        }
        return shell;
    }



    public void updateBootLogo(final String filepath) {

        // Toast.makeText needs a thread with a Looper, so this method must be called from one,
        // such as the main thread.
        Toast toast = Toast.makeText(mcontext, "准备重新更新系统,请不要断电！", Toast.LENGTH_LONG);
        toast.show();

        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {

                //延时1秒，使得弹窗先显示出来
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                try {

                    // Only paths containing "zip" go ahead. The file is first staged as
                    // /sdcard/download/bootanimation.zip, and a failed copy stops before /system
                    // is touched.
                    if (!filepath.contains("zip")) return;
                    if (filepath.contains("/assets"))
                        CopyResource(filepath, "/sdcard/download/bootanimation.zip");
                    else if (ShellUtil.execCommand("cp -rf " + filepath + " /sdcard/download/bootanimation.zip", false).result != 0)
                        return;

                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }

                final List<String> shell = new ArrayList<>();
                // /system is remounted read-write before the copy, and chmod 644 leaves the file
                // readable by all; the device then reboots so the new animation takes effect.
                shell.add("mount -o remount -o rw /system");
                shell.add("cp -r /sdcard/download/bootanimation.zip /system/media");
                shell.add("chmod 644 /system/media/bootanimation.zip");
                shell.add("reboot");
                ShellUtil.execCommand(shell, true);

            }
        });
    }


    public void updateimg(final String filepath) {

        Toast toast = Toast.makeText(mcontext, "准备重新更新系统,请不要断电！", Toast.LENGTH_LONG);
        toast.show();

        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {

                //延时2秒，使得弹窗先显示出来
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                List<String> shell = new ArrayList<String>();

                // Asset paths go through CopyResource after /sdcard/download is emptied and
                // recreated. Other paths are copied with cp, and a nonzero result ends the run
                // without writing the recovery command.
                if (filepath.contains("/assets")) {
                    ShellUtil.execCommand("rm -r /sdcard/download", false);
                    ShellUtil.execCommand("mkdir /sdcard/download", false);
                    try {
                        CopyResource(filepath, "/mnt/internal_sd/download/update.img");
                    } catch (IOException e) {
                        e.printStackTrace();
                        return;
                    }
                } else if (ShellUtil.execCommand("cp -rf " + filepath + " /mnt/internal_sd/download/update.img", false).result != 0) {
                    return;
                }

                // Recovery reads /cache/recovery/command at boot, so writing the update_rkimage
                // argument and then rebooting into recovery hands it the staged image.
                shell.add("echo --update_rkimage=/mnt/internal_sd/download/update.img > /cache/recovery/command");
                shell.add("reboot recovery");
                ShellUtil.execCommand(shell, true);
            }
        });
    }



     public void patchAssets(final String path){

         String model= Build.MODEL;
         long buildtime=Build.TIME/1000;

         // The patch time is the last underscore-separated piece before the first dot. Example:
         // "/assets/F66_1600000000.zip" gives "/assets/F66_1600000000", then "1600000000".
         String [] times= path.split("[.]")[0].split("_");
         long patchtime= StringUtil.toNum( times [times.length-1]);

         // The update runs only when the path names this model and the patch time is later than
         // the build time. Build.TIME is in milliseconds, so dividing by 1000 compares seconds
         // with the number in the name.
         if (!path.contains(model))  return;
         if (buildtime>=patchtime)   return;

         Toast toast = Toast.makeText(mcontext, "准备升级系统，请勿断电！", Toast.LENGTH_LONG);
         toast.show();

         ThreadPoolUtil.execute(new Runnable() {
             @Override
             public void run() {

                 //延时2秒，使得弹窗先显示出来
                 try {
                     Thread.sleep(2000);
                 } catch (InterruptedException e) {
                     e.printStackTrace();
                 }

                 // The archive is unpacked into a freshly emptied /sdcard/download, and its
                 // update.txt supplies the commands; a failed copy or unzip ends the run before
                 // any command runs.
                 ShellUtil.execCommand("rm -r /sdcard/download", false);
                 ShellUtil.execCommand("mkdir /sdcard/download", false);

                 try {
                     CopyResource(path, "/sdcard/download/update.zip");
                 } catch (IOException e) {
                     e.printStackTrace();
                     return;
                 }

                 try {
                     ZipUtil.UnZip("/sdcard/download/update.zip", "/sdcard/download");
                 } catch (Exception e) {
                     e.printStackTrace();
                     return;
                 }

                 ShellUtil.execCommand(JsonCfgFileParse("/sdcard/download/update.txt", "shell"), true);

             }
         });


     }


    public void patch(final String file){

        long buildtime=Build.TIME/1000;
        // Unlike patchAssets, there is no model check, and the whole path, extension included, is
        // split on underscores, so the last piece is the text after the final underscore.
        String [] names= file.split("_");
        long patchtime= StringUtil.toNum( names [names.length-1]);
        Logger.d(patchtime+ " "+file);
        Logger.d(buildtime>=patchtime);
        if (buildtime>=patchtime)   return;

        Toast toast = Toast.makeText(mcontext, "准备升级系统，请勿断电！", Toast.LENGTH_LONG);
        toast.show();

        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {

                //延时2秒，使得弹窗先显示出来
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                ShellUtil.execCommand("rm -r /sdcard/download", false);
                ShellUtil.execCommand("mkdir /sdcard/download", false);
                // Same staging as patchAssets, but the source is copied from storage with cp.
                ShellUtil.execCommand("cp -rf "+file+" /sdcard/download/update.zip", false);

                try {

                    ZipUtil.UnZip("/sdcard/download/update.zip", "/sdcard/download");

                } catch (Exception e) {
                    e.printStackTrace();
                }

                ShellUtil.execCommand(JsonCfgFileParse("/sdcard/download/update.txt", "shell"), true);

            }
        });


    }


    public void excute(final String file) {
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {

                //延时2秒
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // The script's commands run as one list, and the /mnt/usb_storage prefix in them
                // resolves to the script's own folder.
                ShellUtil.execCommand(JsonCfgFileParse(file, "shell"), true);

                // The toast is posted to the main Looper because this worker thread has none to
                // show it on.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast = Toast.makeText(mcontext, "脚本执行完成！", Toast.LENGTH_LONG);
                        toast.show();
                    }
                });
            }
        });

    }

}
