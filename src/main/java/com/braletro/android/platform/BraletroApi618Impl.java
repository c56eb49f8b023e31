/*
 * Implements the board-control interface by turning each call into a system broadcast, a shell
 * command, a sysfs write, or a delegation to the GPIO proxy, the serial-port singleton or the RTSP
 * player. The constructor registers a receiver for two watchdog actions, so the held context must
 * outlive this object's use. Two watchdog paths share that receiver: the message handler feeds
 * /dev/watchdog on a timer, and setAppWatchdog arms AlarmManager alarms that the receiver re-arms
 * on each broadcast. Display size, storage, MAC, IP and log queries parse sysfs files, shell
 * output or the network interface list.
 */
package com.braletro.android.platform;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.view.TextureView;

import com.orhanobut.logger.Logger;
import com.braletro.android.BoardManager;
import com.braletro.android.platform.iface.CaptureCallBack;
import com.braletro.android.platform.iface.IBraletroManager;
import com.braletro.android.platform.proxy.GpioProxy;
import com.braletro.android.platform.stream.RtspPlayer;
import com.braletro.android.utils.PackageUtil;
import com.braletro.android.utils.ShellUtil;
import com.braletro.android.utils.StorageUtil;
import com.braletro.android.utils.ThreadPoolUtil;
import com.vcoo.OnSerialPortDataReceiveListener;
import com.vcoo.SerialPortUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;

public class BraletroApi618Impl implements IBraletroManager {
    private final String Version = "1.12";
    static final String TAG = BraletroApi618Impl.class.getName();
    /**
     * Used for every broadcast, settings write, alarm lookup and the receiver registration, so it
     * must stay valid for as long as this object is in use.
     */
    private Context mcontext;
    private GpioProxy gpioProxy;
    private RtspPlayer rtspPlayer;
    static final String Intent_android_hw_reboot = "com.vcoo.control.reboot";
    static final String Intent_android_hw_power_onoff = "android.intent.action.setpoweronoff";
    static final String Intent_android_hw_watchdog = "action.watchdog";
    static final String Intent_android_app_watchdog = "android.intent.action.appwatchdog";
    static final String Intent_android_hw_shutdown = "com.vcoo.control.shutdown";
    static final String Intent_android_hw_sleep = "com.vcoo.control.screen";
    static final String Intent_android_hw_eth_ip = "android.intent.eth.ip";

    public static BraletroApi618Impl sIntance = null;

    /**
     * Registration happens here, so watchdog broadcasts are handled as soon as the object exists,
     * with no separate start call.
     */
    public BraletroApi618Impl(Context context) {
        mcontext = context;
        gpioProxy = new GpioProxy();
        registerEvent();
    }

    @Override
    public String getUsbPath() {
        return StorageUtil.checkUsb("/mnt/usb_storage", "LOST.DIR");
    }


    @Override
    public void setPowerTimer(boolean enable, int[] on, int[] off) {
        // The on and off arrays go out unchanged as int-array extras and mode is always 0; this
        // method does no checking of their length or values.
        Intent i = new Intent();
        i.setAction(Intent_android_hw_power_onoff);
        i.putExtra("timeon", on);
        i.putExtra("timeoff", off);
        i.putExtra("enable", enable);
        i.putExtra("mode", 0);
        mcontext.sendBroadcast(i);
    }

    @Override
    public void startApp(String pkgname) {
        PackageUtil.startApp(mcontext, pkgname);
    }

    @Override
    public void hideSystemLaunch(boolean enable) {
        // Becomes "pm hide" or "pm unhide" followed by the package, the same command hideSysLaunch
        // builds from two literal strings.
        String op = "";

        if (enable)
            op = "hide";
        else
            op = "unhide";

        ShellUtil.execCommand(new StringBuilder().append("pm ").append(op).append(" ").append("com.android.launcher3").toString(), true);
    }
    @Override
    public void hideNavBar(boolean hide){
        // The setting is written before the broadcast goes out, so anything reacting to the
        // broadcast already sees the new value.
        int value = hide ? 1 : 0;
        Settings.System.putInt(mcontext.getContentResolver(), "systembar_hide", value);
        Intent i = new Intent();
        i.setAction("com.tchip.changeBarHideStatus");
        mcontext.sendBroadcast(i);
    }
    @Override
    public void hideStatusBar(boolean hide){
        // Writes the same setting key and sends the same action as hideNavBar, so both calls move
        // the same single flag.
        int value = hide ? 1 : 0;
        Settings.System.putInt(mcontext.getContentResolver(), "systembar_hide", value);
        Intent i = new Intent();
        i.setAction("com.tchip.changeBarHideStatus");
        mcontext.sendBroadcast(i);
    }

    /**
     * Listens for the hardware and the app watchdog actions, both handled by mReceiver below.
     */
    private void registerEvent() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent_android_hw_watchdog);
        filter.addAction(Intent_android_app_watchdog);
        mcontext.registerReceiver(mReceiver, filter);
    }

    private void unRegisterEvent() {
        mcontext.unregisterReceiver(mReceiver);
    }


    /**
     * Handles the two watchdog actions, which setAppWatchdog's repeating alarm also sends, so this
     * receiver is what keeps re-arming the app relaunch.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("", "onReceive " + intent);
            if (intent.getAction().equals(Intent_android_hw_watchdog)) {
                boolean enable = intent.getBooleanExtra("enable", false);
                // A missing count defaults to 60, and 2 seconds are added before writing, so a
                // broadcast with no extras writes 62 to the watchdog device.
                int count = intent.getIntExtra("count", 60);
                setHWwatchdog(enable, count + 2);
            } else if (intent.getAction().equals(Intent_android_app_watchdog)) {
                boolean enable = intent.getBooleanExtra("enable", false);
                int count = intent.getIntExtra("count", 60);
                String pkgname = intent.getStringExtra("pkgname");
                AlarmManager alarmManager = (AlarmManager) mcontext.getSystemService(Context.ALARM_SERVICE);
                // PendingIntents built from the same launch intent with request code 0 compare
                // equal, so the cancel below matches the alarm set by setAppWatchdog or by an
                // earlier broadcast.
                Intent i = mcontext.getPackageManager().getLaunchIntentForPackage(pkgname);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                PendingIntent pi = PendingIntent.getActivity(mcontext, 0, i, 0);

                // The relaunch is placed 5 seconds after the count; with count 30 the alarm fires
                // 35 seconds from now.
                count = count + 5;
                // Cancelling first leaves at most one pending relaunch, so each broadcast pushes
                // the deadline forward rather than adding a second alarm.
                alarmManager.cancel(pi);
                if (enable) {
                    alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + count * 1000, pi);
                } else {
                    alarmManager.cancel(pi);
                }
            }
        }
    };

    /**
     * Reads the device before writing; enabling writes the timeout number as text, disabling
     * writes the single character P.
     */
    public void setHWwatchdog(boolean enable, int count) {
        ShellUtil.execCommand("cat /dev/watchdog", true);
        if (enable) {
            ShellUtil.execCommand("echo " + count + " > /dev/watchdog", true);
        } else {
            ShellUtil.execCommand("echo P > /dev/watchdog", true);
        }
    }

    @Override
    public void setWatchDog(boolean enable, int timer) {
        // The two-argument form always passes auto=false, so the watchdog is written once and is
        // not fed again.
        setWatchDog(enable, timer, false);
    }

    /**
     * Message code 1111 is the only one handled; each message carries the timeout in arg1 and the
     * repeat flag in arg2.
     */
    @SuppressLint("HandlerLeak")
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1111) {
                Logger.d(mhandler);
                int timer = msg.arg1;
                // The device gets the timeout plus 2 while the next message is posted after the
                // bare timeout; with timer 10 it writes 12 every 10 seconds, leaving a 2-second
                // margin before expiry.
                setHWwatchdog(true, timer + 2);
                // A new Message is built because the one being handled is recycled after
                // handleMessage returns and cannot be re-sent.
                Message mess = new Message();
                mess.arg1 = timer;
                mess.arg2 = msg.arg2;
                mess.what = 1111;
                // arg2 == 1 keeps feeding the watchdog periodically
                if (mess.arg2 == 1)
                    mhandler.sendMessageDelayed(mess, timer * 1000);
            }
        }
    };

    /**
     * Enabling posts the first message right away, so the device is written on the handler's
     * thread rather than the caller's.
     */
    public void setWatchDog(boolean enable, int timesec,boolean auto) {
        Log.d(TAG,"setWatchDog "+enable);
        if (enable) {
            Message msg = new Message();
            msg.what = 1111;
            msg.arg1 = timesec;
            msg.arg2 = auto ? 1 : 0;
            mhandler.sendMessage(msg);
        } else {
            Logger.d("disable watchdog");
            // The device is stopped first, then pending feed messages are removed; a feed message
            // still queued would otherwise re-enable it.
            setHWwatchdog(false, 0);
            mhandler.removeMessages(1111);
        }
    }


    /**
     * Sets two alarms: a repeating broadcast every timesec seconds that reaches mReceiver, and a
     * one-shot launch of the app 5 seconds after the first one.
     */
    @Override
    public void setAppWatchdog(boolean enable, String pkgname, int timesec) {
        AlarmManager alarmManager = (AlarmManager) mcontext.getSystemService(Context.ALARM_SERVICE);
        Intent i = mcontext.getPackageManager().getLaunchIntentForPackage(pkgname);
        // A package with no launch activity returns here without touching any alarm.
        if (i == null) return;
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Intent intent1 = new Intent();
        intent1.setAction(Intent_android_app_watchdog);
        intent1.putExtra("enable", enable);
        intent1.putExtra("pkgname", pkgname);
        intent1.putExtra("count", timesec);
        PendingIntent pi = PendingIntent.getActivity(mcontext, 0, i, 0);
        PendingIntent pi2 = PendingIntent.getBroadcast(mcontext, 0, intent1, 0);

        // Both alarms are cleared before any new ones are set, so repeated calls replace rather
        // than stack.
        alarmManager.cancel(pi);
        alarmManager.cancel(pi2);

        if (enable) {
            // With timesec 30 the broadcast fires at 30, 60, 90 seconds and the launch at 35; each
            // broadcast makes the receiver move the launch to 35 seconds after that broadcast.
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + timesec * 1000, timesec * 1000, pi2);
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + (timesec + 5) * 1000, pi);
        } else {
            alarmManager.cancel(pi);
            alarmManager.cancel(pi2);
        }
    }

    @Override
    public void patchFromFile(String path) {

    }

    @Override
    public void updateFromFile(String path) {

    }

    @Override
    public void updateBootLogo(String path) {
    }

    @Override
    public void updateScreenConfig(String path) {

    }

    @Override
    public void setEthStatusIP(boolean enable, String ipAddr, String gateway, String netMask, String dns1, String dns2) {

        String ETHERNET_STATIC_IP = "ethernet_static_ip";
        String ETHERNET_STATIC_GATEWAY = "ethernet_static_gateway";
        String ETHERNET_STATIC_NETMASK = "ethernet_static_netmask";
        String ETHERNET_STATIC_DNS1 = "ethernet_static_dns1";
        String ETHERNET_STATIC_DNS2 = "ethernet_static_dns2";

        Intent i = new Intent();
        i.setAction("Intent.android.eth.ip");
        i.putExtra("enable", enable ? 1 : 0);
        i.putExtra(ETHERNET_STATIC_IP, ipAddr);
        i.putExtra(ETHERNET_STATIC_GATEWAY, gateway);
        i.putExtra(ETHERNET_STATIC_NETMASK, netMask);
        i.putExtra(ETHERNET_STATIC_DNS1, dns1);
        i.putExtra(ETHERNET_STATIC_DNS2, dns2);
        mcontext.sendBroadcast(i);
    }

    public void hideSysLaunch(boolean enable) {

        String hide = "pm hide com.android.launcher3";
        String unhide = "pm unhide com.android.launcher3";
        ShellUtil.execCommand(enable ? hide : unhide, true);
    }

    @Override
    public void setUsbDebug(boolean enable) {
        // Writes 2 to the OTG mode file when enabled and 1 otherwise.
        String usbmode = "/sys/bus/platform/drivers/usb20_otg/force_usb_mode";
        int mode = enable ? 2 : 1;
        ShellUtil.execCommand("echo " + mode + " > " + usbmode, true);
    }

    @Override
    public void setUartListner(String path, int bandrate, OnSerialPortDataReceiveListener listener){
        // The port must be set before start; any exception, including a port that cannot be
        // opened, is caught and dropped, so failure gives no signal to the caller.
        try {
            SerialPortUtils serialPortUtils = SerialPortUtils.getInstance();
            serialPortUtils.setPort(path, bandrate);
            serialPortUtils.setOnDataReceiveListener(listener);
            serialPortUtils.start();
        } catch (Exception exception) {

        }
    }

    @Override
    public void uartSend(byte[] data) {
        try{
            // Sends through the shared singleton, so it uses whatever port setUartListner last
            // configured; errors are swallowed.
            SerialPortUtils.getInstance().sendBuffer(data);
        }catch (Exception e){

        }
    }

    @Override
    public void closeUart() {
        try{
            SerialPortUtils.getInstance().close();
        }catch (Exception e){

        }
    }

    @Override
    public void initRtspPlayer(TextureView textureView){
        // The player is created only once; later calls with a different TextureView leave the
        // first view bound.
        if(rtspPlayer==null){
            rtspPlayer = new RtspPlayer(textureView);
        }
    }

    @Override
    public void setRtspUrl(String url){
        // This and the other RTSP methods do nothing until initRtspPlayer has run.
        if(rtspPlayer!=null){
            rtspPlayer.setPlayUrl(url);
        }
    }
    @Override
    public void setRtspCodecCallBack(RtspPlayer.RtspCodecCallBack rtspCallBack){
        if(rtspPlayer!=null){
            rtspPlayer.setRtspCodecCallBack(rtspCallBack);
        }
    }
    @Override
    public void startRtsp(){
        if(rtspPlayer!=null){
            rtspPlayer.startPlay();
        }
    }

    @Override
    public void stopRtsp(){
        if(rtspPlayer!=null){
            rtspPlayer.stopPlay();
        }
    }

    @Override
    public void initTempSensor(BoardManager.QueryTempCallBack queryTempCallBack) {

    }


    public void setAppStackTop(String pkgName) {
        Intent i = new Intent("Intent.android.taishou.stackTop");
        i.putExtra("pkg", pkgName);
        mcontext.sendBroadcast(i);
    }
    public void setStatusBar(boolean hide){
        Intent i = new Intent("Intent.android.braletro.statusBar");
        i.putExtra("hide", hide);
        mcontext.sendBroadcast(i);
    }
    public void setNavBar(boolean hide){
        Intent i = new Intent("Intent.android.braletro.NavBar");
        i.putExtra("hide", hide);
        mcontext.sendBroadcast(i);
    }

    @Override
    public void sleep() {
        Intent i = new Intent();
        i.setAction(Intent_android_hw_sleep);
        // on=0 asks for the screen off; wakeup sends the same action with on=1, and powerOff sends
        // the same broadcast as this method.
        i.putExtra("on", 0);
        mcontext.sendBroadcast(i);
    }

    @Override
    public void setWGout26(long id) {
        // Writes the id in decimal to the 26-bit output attribute; setWGout34 does the same for
        // the 34-bit one.
        ShellUtil.execCommand("echo " + id + " > /sys/devices/F666-wiegandOut.29/wiegand26", true);
    }

    @Override
    public void setWGout34(long id) {
        ShellUtil.execCommand("echo " + id + " > /sys/devices/F666-wiegandOut.29/wiegand34", true);
    }

    public void setPointerIcon(String path) {
        FileInputStream fis = null;
        try {
            // A missing file is logged and the method returns before anything else happens.
            fis = new FileInputStream(path);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeStream(fis);
        try {
            // The stream is closed right after decoding, whether or not decoding gave a bitmap.
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // An unreadable or non-image file yields null and no broadcast is sent.
        if (bitmap == null) return;

        Intent cursorIntent = new Intent("android.intent.custcursor.bitmap");
        cursorIntent.putExtra("bitmap", bitmap);
        cursorIntent.putExtra("x", 0);
        cursorIntent.putExtra("y", 0);
        mcontext.sendBroadcast(cursorIntent);
    }

    @Override
    public void wakeup() {
        Intent i = new Intent();
        i.setAction(Intent_android_hw_sleep);
        i.putExtra("on", 1);
        mcontext.sendBroadcast(i);
    }

    @Override
    public void setGate(boolean enable) {
        gpioProxy.setGate(enable);
    }

    @Override
    public void setRed(boolean enable) {
        gpioProxy.setRed(enable);
    }

    @Override
    public void setWhite(boolean enable) {
        gpioProxy.setWhite(enable);
    }

    @Override
    public void setGreen(boolean enable) {
        gpioProxy.setGreen(enable);
    }

    @Override
    public void setLcdBackLight(int brightness) {
        // Clamps to 0..255 before writing, so 300 writes 255 and -5 writes 0.
        brightness = brightness > 255 ? 255 : brightness;
        brightness = brightness < 0 ? 0 : brightness;
        ShellUtil.execCommand("echo " + brightness + " > /sys/class/backlight/rk28_bl/brightness", true);
    }


    @Override
    public void captureScreen(final CaptureCallBack captureCallBack) {
        // Runs on the pool so the shell call does not block the caller; the callback therefore
        // arrives on a pool thread.
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                // Names the file by local time to the second, so two captures in the same second
                // share one name.
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                String file = timeStamp + ".png";
                String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/download/";
                String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/download/" + file;

                File fi = new File(dir);
                if (!fi.exists()) {
                    fi.mkdirs();
                }
                // The command writes under /sdcard/download while the reported path is built from
                // the external storage directory; the callback receives that path once the command
                // returns, without checking its result.
                ShellUtil.execCommand("screencap -p /sdcard/download/" + file, true);
                CaptureCallBack back = captureCallBack;
                if (back != null) {
                    back.onCaptured(path);
                }
            }
        });
    }

    @Override
    public void appSilentInstall(final String path) {
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                // The path is single-quoted so spaces or quotes in it reach pm as one argument; -r
                // lets an installed package be replaced.
                ShellUtil.execCommand("pm install -r " + shellQuote(path), true);
            }
        });
    }

    @Override
    public void shutdown() {
        ShellUtil.execCommand("reboot -p", false);
    }

    @Override
    public void reboot() {
        ShellUtil.execCommand("reboot", false);
    }

    public void powerOff() {
        Intent i = new Intent();
        i.setAction(Intent_android_hw_sleep);
        i.putExtra("on", 0);
        mcontext.sendBroadcast(i);
    }

    public void powerOn() {
        Intent i = new Intent();
        // Sends the action held in the reboot constant, with no extras.
        i.setAction(Intent_android_hw_reboot);
        mcontext.sendBroadcast(i);
    }


    @Override
    public String getSerialNo() {
        // Returns the platform's build serial field as is.
        return Build.SERIAL;
    }


    @Override
    public String getID() {
        // Always returns null, as does getEthMac; the eth0 address is available from
        // getEthMacAddr.
        return null;
    }

    @Override
    public String getEthMac() {
        return null;
    }

    /**
     * Joins all lines with commas and splits on colon or comma, then takes field 1; content like
     * "w:800" then "h:1280" gives "w:800,h:1280,", fields [w,800,h,1280], so width 800 and height
     * 1280. A missing file returns 0; a non-numeric or absent field throws to the caller.
     */
    public int getScreenWidth() {
        File bt = new File("/sys/class/graphics/fb0/screen_info");

        FileReader fr;
        int i = 0;
        try {
            StringBuilder result = new StringBuilder();
            fr = new FileReader(bt);
            BufferedReader br = new BufferedReader(fr);
            String s;

            while ((s = br.readLine()) != null) {
                result.append(s + ",");
            }
            br.close();
            String rets = result.toString();
            String[] sres = rets.split("[:,]");
            i = Integer.parseInt(sres[1]);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return i;
    }
    public int getDisplayWidth() {
        File bt = new File("/sys/class/graphics/fb0/disp_info");

        FileReader fr;
        int i = 0;
        try {
            StringBuilder result = new StringBuilder();
            fr = new FileReader(bt);
            BufferedReader br = new BufferedReader(fr);
            String s;

            while ((s = br.readLine()) != null) {
                result.append(s + ",");
            }
            br.close();
            String rets = result.toString();
            String[] sres = rets.split("[:,]");
            // Same parsing as getScreenWidth, but on disp_info and taking field 9;
            // getDisplayHeight takes field 11 of the same split.
            i = Integer.parseInt(sres[9]);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return i;
    }

    public int getScreenHight() {
        File bt = new File("/sys/class/graphics/fb0/screen_info");

        FileReader fr;
        int i = 0;
        try {
            StringBuilder result = new StringBuilder();
            fr = new FileReader(bt);
            BufferedReader br = new BufferedReader(fr);
            String s;

            while ((s = br.readLine()) != null) {
                result.append(s + ",");
            }
            br.close();
            String rets = result.toString();
            String[] sres = rets.split("[:,]");
            // Field 3 of the same split as getScreenWidth, the value after the second label.
            i = Integer.parseInt(sres[3]);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return i;
    }
    public int getDisplayHeight() {
        File bt = new File("/sys/class/graphics/fb0/disp_info");

        FileReader fr;
        int i = 0;
        try {
            StringBuilder result = new StringBuilder();
            fr = new FileReader(bt);
            BufferedReader br = new BufferedReader(fr);
            String s;

            while ((s = br.readLine()) != null) {
                result.append(s + ",");
            }
            br.close();
            String rets = result.toString();
            String[] sres = rets.split("[:,]");
            i = Integer.parseInt(sres[11]);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return i;
    }

    public int getBatteryPercent() {
        // The shell output is parsed directly, so text that is not a bare integer throws
        // NumberFormatException.
        String per = ShellUtil.execCommand("cat /sys/class/power_supply/battery/capacity", false).successMsg;
        return Integer.parseInt(per);
    }

    /**
     * Takes the df text after the first "/internal_sd", drops empty pieces left by runs of spaces,
     * and returns the first remaining token; getSdFreeSize returns the third from the same list.
     */
    public String getSdSize() {
        String size = ShellUtil.execCommand("df", false).successMsg;
        int sd = size.indexOf("/internal_sd");
        String res = size.substring(sd + "/internal_sd".length());

        String[] rs = res.split(" ");
        String sda = "";

        for (int i = 0; i < rs.length; i++) {
            // Splitting on a single space leaves an empty string for every extra space; skipping
            // them makes the index count real columns.
            if (!isEmpty(rs[i]))
                sda += rs[i] + " ";
        }

        String[] res1 = sda.split(" ");
        return res1[0];
    }

    public String getSdFreeSize() {
        String size = ShellUtil.execCommand("df", false).successMsg;
        int sd = size.indexOf("/internal_sd");
        String res = size.substring(sd + "/internal_sd".length());

        String[] rs = res.split(" ");
        String sda = "";

        for (int i = 0; i < rs.length; i++) {
            if (!isEmpty(rs[i]))
                sda += rs[i] + " ";
        }

        String[] res1 = sda.split(" ");
        // With "7.5G 1.2G 6.3G" following the mount name, index 2 gives 6.3G.
        return res1[2];
    }

    public String getMacAddr(String type) {
        // The interface name is quoted inside the path, so the shell rejoins it with the rest
        // while treating any special characters in it as plain text.
        String devaddr = "/sys/class/net/" + shellQuote(type) + "/address ";
        String addr = ShellUtil.execCommand("cat " + devaddr, false).successMsg;
        return addr;
    }

    public String getMacAddr() {
        String macSerial = "";
        macSerial = getMacAddr("wlan0");
        // Falls back to eth0 only when the wlan0 read gives null or an empty string.
        if (isEmpty(macSerial))
            macSerial = getMacAddr("eth0");
        return macSerial;
    }

    @Override
    public String getWifiMacAddr() {
        String macSerial = "";
        macSerial = getMacAddr("wlan0");
        return macSerial;
    }

    public String getEthMacAddr() {
        String macSerial = "";
        macSerial = getMacAddr("eth0");
        return macSerial;
    }

    /**
     * Same action string as the eth IP constant, but with no enable extra and only one DNS entry,
     * unlike setEthStatusIP.
     */
    public void SetEthIP(String ip, String gateway, String netmask, String dns) {

        String ETHERNET_STATIC_IP = "ethernet_static_ip";
        String ETHERNET_STATIC_GATEWAY = "ethernet_static_gateway";
        String ETHERNET_STATIC_NETMASK = "ethernet_static_netmask";
        String ETHERNET_STATIC_DNS1 = "ethernet_static_dns1";

        Intent i = new Intent();
        i.setAction("android.intent.eth.ip");
        i.putExtra(ETHERNET_STATIC_IP, ip);
        i.putExtra(ETHERNET_STATIC_GATEWAY, gateway);
        i.putExtra(ETHERNET_STATIC_NETMASK, netmask);
        i.putExtra(ETHERNET_STATIC_DNS1, dns);
        mcontext.sendBroadcast(i);
    }

    /**
     * Wraps the argument in single quotes and turns each embedded quote into '\'' so the shell
     * rejoins it; a'b becomes 'a'\''b', and null becomes the text null.
     */
    private static String shellQuote(String arg) {
        return "'" + String.valueOf(arg).replace("'", "'\\''") + "'";
    }

    public boolean isEmpty(CharSequence str) {
        if (str == null || str.length() == 0)
            return true;
        else
            return false;

    }

    public String getLocalIP() {
        String hostIp = null;
        try {
            Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
            InetAddress ia = null;
            while (nis.hasMoreElements()) {
                NetworkInterface ni = nis.nextElement();
                Enumeration<InetAddress> ias = ni.getInetAddresses();
                while (ias.hasMoreElements()) {
                    ia = ias.nextElement();
                    if (ia instanceof Inet6Address) {
                        continue;// skip ipv6
                    }
                    String ip = ia.getHostAddress();

                    // skip the loopback address 127.0.0.1
                    if (!"127.0.0.1".equals(ip)) {
                        hostIp = ia.getHostAddress();
                        return hostIp;
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return hostIp;
    }

    @Override
    public void getKernelLog(String path) {
        // The path is quoted, but the redirect is done by the shell, so the file is created with
        // whatever rights that shell has.
        ShellUtil.execCommand("dmesg > " + shellQuote(path), true);
    }

    @Override
    public void getSystemLog(String path) {
        // Dumps the buffer to the file with -d before clearing it with -c; swapping the two would
        // write an empty log.
        ShellUtil.execCommand("logcat -d -v time -f " + shellQuote(path), false);
        ShellUtil.execCommand("logcat -c", false);
    }
}
