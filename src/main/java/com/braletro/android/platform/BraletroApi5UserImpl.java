/*
 * Controls an Android board for the IBraletroManager interface. Most commands are broadcasts sent
 * through the stored Context, some are shell commands run through ShellUtil, and some read sysfs
 * files or run df. The constructor registers mReceiver, which takes replies and timer broadcasts.
 * It forwards UART data and capture completion to whatever listener or callback is stored at that
 * moment, and re-arms the app-watchdog launch alarm. The hardware watchdog is kept alive by
 * mhandler: each message it handles rewrites the device and, in auto mode, posts the next one. The
 * RTSP methods do nothing until initRtspPlayer has created the player.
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
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.TextureView;

import com.orhanobut.logger.Logger;
import com.braletro.android.BoardManager;
import com.braletro.android.platform.iface.CaptureCallBack;
import com.braletro.android.platform.iface.IBraletroManager;
import com.braletro.android.platform.proxy.GpioProxy;
import com.braletro.android.platform.stream.RtspPlayer;
import com.braletro.android.utils.ShellUtil;
import com.braletro.android.utils.StorageUtil;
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
import java.util.Enumeration;

public class BraletroApi5UserImpl implements IBraletroManager {
    private final String Version = "1.12";
    final static String Intent_android_hw_eth_ip = "android.intent.eth.ip";
    final static String Intent_android_hw_shutdown = "com.vcoo.control.shutdown";
    final static String Intent_android_hw_reboot = "com.vcoo.control.reboot";

    final static String Intent_android_hw_sleep = "com.vcoo.control.screen";
    final static String Intent_android_hw_watchdog = "action.watchdog";
    final static String Intent_android_hw_power_onoff = "android.intent.action.setpoweronoff";

    final static String Intent_android_app_watchdog = "android.intent.action.appwatchdog";
    static final String TAG = BraletroApi5UserImpl.class.getName();

    /**
     * Context used for every broadcast, for the AlarmManager lookup and for the package manager.
     * It is held for the object's lifetime because mReceiver is registered on it.
     */
    private Context mcontext;
    public static BraletroApi5UserImpl sIntance = null;
    private GpioProxy gpioProxy;
    private OnSerialPortDataReceiveListener onSerialPortDataReceiveListener = null;
    private OnSerialPortDataReceiveListener onSerialPort2DataReceiveListener = null;
    private RtspPlayer rtspPlayer;
    /**
     * Holds only the callback from the most recent captureScreen call. A capture-end broadcast
     * that arrives later goes to whichever callback is stored at that point.
     */
    private CaptureCallBack captureCallBack = null;

    /**
     * Passes the fixed USB mount path and the "LOST.DIR" name to StorageUtil.checkUsb and returns
     * whatever it yields.
     */
    @Override
    public String getUsbPath() {
        String path = "/mnt/usb_storage";
        return StorageUtil.checkUsb(path, "LOST.DIR");
    }

    /**
     * Sends the on and off arrays unchanged as "timeon" and "timeoff" int-array extras, together
     * with the enable flag and a fixed mode of 0.
     */
    @Override
    public void setPowerTimer(boolean enable, int[] on, int[] off) {
        Intent i = new Intent();
        i.setAction(Intent_android_hw_power_onoff);
        i.putExtra("timeon", on);
        i.putExtra("timeoff", off);
        i.putExtra("enable", enable);
        i.putExtra("mode", 0);
        mcontext.sendBroadcast(i);

    }

    /**
     * Receives the broadcasts listed in registerEvent and tells them apart by action string. The
     * UART and capture branches do nothing while no listener or callback is set.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("", "onReceive " + intent);
            if (intent.getAction().equals(Intent_android_hw_watchdog)) {
                boolean enable = intent.getBooleanExtra("enable", false);
                int count = intent.getIntExtra("count", 60);
                // Writes a count two above the value received. If the "count" extra is absent, 60
                // becomes 62.
                setHWwatchdog(enable, count + 2);
            } else if ("android.action.braletro.uart.data".equals(intent.getAction())) {
                if (onSerialPortDataReceiveListener != null) {
                    byte[] data;
                    int size;
                    data = intent.getByteArrayExtra("data");
                    // The "size" extra defaults to 0 when missing, and the data array is passed on
                    // as delivered, so a listener may receive a null array with size 0.
                    size = intent.getIntExtra("size", 0);
                    onSerialPortDataReceiveListener.onReceive(data, size);
                }
            } else if ("android.action.braletro.uart2.data".equals(intent.getAction())) {
                if (onSerialPort2DataReceiveListener != null) {
                    byte[] data;
                    int size;
                    data = intent.getByteArrayExtra("data");
                    size = intent.getIntExtra("size", 0);
                    onSerialPort2DataReceiveListener.onReceive(data, size);
                }
            } else if ("android.action.braletro.capture.end".equals(intent.getAction())) {
                if (captureCallBack != null) {
                    String path = intent.getStringExtra("path");
                    captureCallBack.onCaptured(path);
                }
            } else if (intent.getAction().equals(Intent_android_app_watchdog)) {
                boolean enable = intent.getBooleanExtra("enable", false);
                int count = intent.getIntExtra("count", 60);
                String pkgname = intent.getStringExtra("pkgname");
                AlarmManager alarmManager = (AlarmManager) mcontext.getSystemService(Context.ALARM_SERVICE);
                // Builds the same launch Intent and request code 0 as setAppWatchdog, so the
                // PendingIntent below matches the one already scheduled and cancel removes it.
                Intent i = mcontext.getPackageManager().getLaunchIntentForPackage(pkgname);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                PendingIntent pi = PendingIntent.getActivity(mcontext, 0, i, 0);
                // Adds five to the count. With count 30 the launch is rescheduled 35000 ms from
                // now, which is later than the next 30000 ms repeat, so each repeat cancels the
                // launch again before it can fire.
                count = count + 5;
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
     * Registers the broadcast receiver at construction, so replies can arrive as soon as the
     * object exists.
     */
    public BraletroApi5UserImpl(Context context) {
        mcontext = context;
        gpioProxy = new GpioProxy();
        registerEvent();
    }

    /**
     * Runs the hardware-watchdog loop on the thread whose Looper the Handler was created on, using
     * message code 1111.
     */
    @SuppressLint("HandlerLeak")
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // arg1 carries the period and arg2 the auto flag. With arg1 10 and arg2 1, the handler
            // writes 12 to the watchdog and posts itself again after 10000 ms, which repeats until
            // the 1111 messages are removed.
            if (msg.what == 1111) {
                Logger.d(mhandler);
                int timer = msg.arg1;
                setHWwatchdog(true, timer + 2);
                // Builds a new Message rather than reposting msg, because the Handler recycles msg
                // once handleMessage returns.
                Message mess = new Message();
                mess.arg1 = timer;
                mess.arg2 = msg.arg2;
                mess.what = 1111;
                // When arg2 is 0 the device is written once and nothing further is posted.
                if (mess.arg2 == 1)
                    mhandler.sendMessageDelayed(mess, timer * 1000);

            }

        }
    };

    @Override
    public void startApp(String pkgname) {

    }

    @Override
    public void hideSystemLaunch(boolean enable) {
    }

    /**
     * Sends the "android.action.braletro.hideNav" action with the flag in an "enable" extra.
     * setNavBar uses a different action and a "hide" extra.
     */
    @Override
    public void hideNavBar(boolean hide) {
        Intent i = new Intent();
        i.setAction("android.action.braletro.hideNav");
        i.putExtra("enable", hide);
        mcontext.sendBroadcast(i);

    }

    @Override
    public void hideStatusBar(boolean hide) {

    }


    /**
     * Registers the broadcast actions that mReceiver compares against, except the uart2 action,
     * which is not added to this filter.
     */
    private void registerEvent() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent_android_hw_watchdog);
        filter.addAction(Intent_android_app_watchdog);
        filter.addAction("android.action.braletro.uart.data");
        filter.addAction("android.action.braletro.capture.end");
        mcontext.registerReceiver(mReceiver, filter);
    }

    private void unRegisterEvent() {
        mcontext.unregisterReceiver(mReceiver);
    }


    /**
     * Reads /dev/watchdog, then either writes the count or writes "P". Commands go through
     * ShellUtil.execCommand with true as the second argument.
     */
    public void setHWwatchdog(boolean enable, int count) {
        ShellUtil.execCommand("cat /dev/watchdog", true);
        if (enable) {
            ShellUtil.execCommand("echo " + count + " > /dev/watchdog", true);
        } else {
            ShellUtil.execCommand("echo P > /dev/watchdog", true);
        }

    }

    /**
     * Enabling posts one 1111 message straight away, so the first device write happens on the
     * handler thread. Disabling writes "P" and removes every pending 1111 message so the loop
     * stops.
     */
    public void setWatchDog(boolean enable, int timesec, boolean auto) {
        Log.d(TAG, "setWatchDog " + enable);
        if (enable) {
            Message msg = new Message();
            msg.what = 1111;
            msg.arg1 = timesec;
            msg.arg2 = auto ? 1 : 0;
            mhandler.sendMessage(msg);
        } else {
            Logger.d("disable watchdog");
            setHWwatchdog(false, 0);
            mhandler.removeMessages(1111);
        }

    }

    /**
     * Returns without scheduling anything when the package has no launch intent.
     */
    @Override
    public void setAppWatchdog(boolean enable, String pkgname, int timesec) {
        AlarmManager alarmManager = (AlarmManager) mcontext.getSystemService(Context.ALARM_SERVICE);
        Intent i = mcontext.getPackageManager().getLaunchIntentForPackage(pkgname);
        if (i == null) return;
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent intent1 = new Intent();
        intent1.setAction(Intent_android_app_watchdog);
        intent1.putExtra("enable", enable);
        intent1.putExtra("pkgname", pkgname);
        intent1.putExtra("count", timesec);
        // Both PendingIntents use request code 0 with fixed intents. Cancelling them first means a
        // repeated call replaces the earlier alarms instead of adding new ones.
        PendingIntent pi = PendingIntent.getActivity(mcontext, 0, i, 0);
        PendingIntent pi2 = PendingIntent.getBroadcast(mcontext, 0, intent1, 0);

        alarmManager.cancel(pi);
        alarmManager.cancel(pi2);
        if (enable) {
            // With timesec 30, the broadcast fires at now+30000 ms and then every 30000 ms, and
            // the app launch is set for now+35000 ms. Each broadcast makes mReceiver push the
            // launch back, so the launch only fires after the broadcasts stop reaching this
            // receiver.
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

    /**
     * Sends enable as the int 1 or 0, plus two DNS extras, under the "Intent.android.eth.ip"
     * action. SetEthIP uses a different action and only one DNS extra.
     */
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

    /**
     * Hides or unhides the launcher3 package with pm; true hides it.
     */
    public void hideSysLaunch(boolean enable) {
        String hide = "pm hide com.android.launcher3";
        String unhide = "pm unhide com.android.launcher3";
        ShellUtil.execCommand(enable ? hide : unhide, true);

    }

    /**
     * Writes 2 to the OTG force_usb_mode node when enabled and 1 otherwise.
     */
    @Override
    public void setUsbDebug(boolean enable) {
        String usbmode = "/sys/bus/platform/drivers/usb20_otg/force_usb_mode";
        int mode = enable ? 2 : 1;
        ShellUtil.execCommand("echo " + mode + " > " + usbmode, true);
    }

    /**
     * Sets the port, listener and start on the shared instance from SerialPortUtils.getInstance.
     * Any exception is caught and ignored, so a failure to open the port leaves no trace for the
     * caller.
     */
    @Override
    public void setUartListner(String path, int bandrate, OnSerialPortDataReceiveListener listener) {
        try {
            SerialPortUtils serialPortUtils = SerialPortUtils.getInstance();
            serialPortUtils.setPort(path, bandrate);
            serialPortUtils.setOnDataReceiveListener(listener);
            serialPortUtils.start();
        } catch (Exception e) {
        }

    }

    /**
     * Sends through the same shared instance as setUartListner and ignores any exception.
     */
    @Override
    public void uartSend(byte[] data) {
        try {
            SerialPortUtils.getInstance().sendBuffer(data);
        } catch (Exception e) {
        }
    }

    @Override
    public void closeUart() {
        try {
            SerialPortUtils.getInstance().close();
        } catch (Exception e) {
        }
    }

    /**
     * Only the first call creates the player. Later calls with a different TextureView keep the
     * original one.
     */
    @Override
    public void initRtspPlayer(TextureView textureView) {
        if (rtspPlayer == null) {
            rtspPlayer = new RtspPlayer(textureView);
        }
    }

    /**
     * This and the other RTSP methods below are ignored until initRtspPlayer has run.
     */
    @Override
    public void setRtspUrl(String url) {
        if (rtspPlayer != null) {
            rtspPlayer.setPlayUrl(url);
        }
    }

    @Override
    public void setRtspCodecCallBack(RtspPlayer.RtspCodecCallBack rtspCallBack) {
        if (rtspPlayer != null) {
            rtspPlayer.setRtspCodecCallBack(rtspCallBack);
        }
    }

    @Override
    public void startRtsp() {
        if (rtspPlayer != null) {
            rtspPlayer.startPlay();
        }
    }

    @Override
    public void stopRtsp() {
        if (rtspPlayer != null) {
            rtspPlayer.stopPlay();
        }
    }

    @Override
    public void initTempSensor(BoardManager.QueryTempCallBack queryTempCallBack) {

    }

    /**
     * Sends the package name in a "pkg" extra under the "Intent.android.taishou.stackTop" action.
     */
    public void setAppStackTop(String pkgName) {
        Intent i = new Intent("Intent.android.taishou.stackTop");
        i.putExtra("pkg", pkgName);
        mcontext.sendBroadcast(i);
    }

    public void setStatusBar(boolean hide) {
        Intent i = new Intent("Intent.android.braletro.statusBar");
        i.putExtra("hide", hide);
        mcontext.sendBroadcast(i);
    }

    public void setNavBar(boolean hide) {
        Intent i = new Intent("Intent.android.braletro.NavBar");
        i.putExtra("hide", hide);
        mcontext.sendBroadcast(i);
    }

    /**
     * Sends the screen action with "on" set to 0. wakeup uses the same action with 1, and powerOff
     * sends exactly the same broadcast as this method.
     */
    @Override
    public void sleep() {
        Intent i = new Intent();
        i.setAction(Intent_android_hw_sleep);
        i.putExtra("on", 0);
        mcontext.sendBroadcast(i);
    }

    /**
     * Writes the id in decimal to the wiegand26 sysfs node. setWGout34 writes it to the wiegand34
     * node instead.
     */
    @Override
    public void setWGout26(long id) {
        ShellUtil.execCommand("echo " + id + " > /sys/devices/F666-wiegandOut.29/wiegand26", true);

    }

    @Override
    public void setWGout34(long id) {
        ShellUtil.execCommand("echo " + id + " > /sys/devices/F666-wiegandOut.29/wiegand34", true);

    }

    /**
     * Returns without broadcasting if the file cannot be opened or does not decode to a bitmap.
     * The stream is closed before the null check, so it is closed on both outcomes after a
     * successful open.
     */
    public void setPointerIcon(String path) {
        Bitmap bitmap = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(path);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }
        bitmap = BitmapFactory.decodeStream(fis);
        try {
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (bitmap == null) return;
        Intent cursorIntent = new Intent("android.intent.custcursor.bitmap");
        // Puts the decoded Bitmap itself into the broadcast as a Parcelable extra, with the x and
        // y extras fixed at 0.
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

    /**
     * The two-argument form always passes auto as false, so the watchdog is written once and never
     * refreshed by the handler.
     */
    @Override
    public void setWatchDog(boolean enable, int timer) {
        setWatchDog(enable, timer, false);
    }

    @Override
    public void setGate(boolean enable) {
        Intent i = new Intent("android.action.braletro.gate.on");
        i.putExtra("enable", enable);
        mcontext.sendBroadcast(i);
    }

    @Override
    public void setRed(boolean enable) {
        Intent i = new Intent("android.action.braletro.red.on");
        i.putExtra("enable", enable);
        mcontext.sendBroadcast(i);
    }

    @Override
    public void setWhite(boolean enable) {
        Intent i = new Intent("android.action.braletro.white.on");
        i.putExtra("enable", enable);
        mcontext.sendBroadcast(i);
    }

    @Override
    public void setGreen(boolean enable) {
        Intent i = new Intent("android.action.braletro.green.on");
        i.putExtra("enable", enable);
        mcontext.sendBroadcast(i);
    }

    /**
     * Clamps the value to 0..255 before sending, so 300 is sent as 255 and -5 as 0.
     */
    @Override
    public void setLcdBackLight(int brightness) {

        if (brightness > 255) brightness = 255;
        if (brightness < 0) brightness = 0;

        Intent i = new Intent("android.action.braletro.backlight");
        i.putExtra("brightness", brightness);
        mcontext.sendBroadcast(i);

    }

    /**
     * Names the file from the current millis, so a time of 12345 gives
     * "/sdcard/download/Capture_12345.png". It creates the directory if needed and stores the
     * callback before broadcasting, so the capture-end reply has a callback to receive it.
     */
    @Override
    public void captureScreen(CaptureCallBack captureCallBack) {
        String preString = "Capture";
        long time = System.currentTimeMillis();
        String fileName = preString + "_" + time;
        String postString = fileName + ".png";
        String path = "/sdcard/download/";
        String fullname = "/sdcard/download/" + postString;

        File fi = new File(path);
        if (!fi.exists()) {
            fi.mkdirs();
        }
        this.captureCallBack = captureCallBack;

        Intent i = new Intent("android.action.braletro.capture.start");
        i.putExtra("path", fullname);
        mcontext.sendBroadcast(i);

    }


    @Override
    public void appSilentInstall(String path) {
        Intent i = new Intent("android.action.braletro.silentInstall.start");
        i.putExtra("path", path);
        mcontext.sendBroadcast(i);
    }

    /**
     * Runs "reboot -p" with false as the execCommand flag, unlike reboot, which sends a broadcast.
     */
    @Override
    public void shutdown() {
        ShellUtil.execCommand("reboot -p", false);

    }

    @Override
    public void reboot() {
        Intent i = new Intent();
        i.setAction("android.intent.action.reboot");
        mcontext.sendBroadcast(i);
    }

    public void powerOff() {
        Intent i = new Intent();
        i.setAction(Intent_android_hw_sleep);
        i.putExtra("on", 0);
        mcontext.sendBroadcast(i);
    }

    /**
     * Sends the same "android.intent.action.reboot" broadcast as reboot.
     */
    public void powerOn() {
        Intent i = new Intent();
        i.setAction("android.intent.action.reboot");
        mcontext.sendBroadcast(i);
    }
    /**
     * Returns Build.SERIAL as reported by the platform.
     */
    @Override
    public String getSerialNo() {
        String serialNumber = Build.SERIAL;
        return serialNumber;
    }

    @Override
    public String getID() {

        return null;
    }

    @Override
    public String getEthMac() {
        return null;
    }

    /**
     * Joins every line with a trailing comma and splits on ':' or ','. For content such as
     * "xres:1280" and "yres:800" the tokens are xres, 1280, yres, 800, so index 1 gives the width
     * and index 3 gives the height in getScreenHight. It returns 0 when the file cannot be read.
     */
    public int getScreenWidth() {
        StringBuilder sb = null;
        try {
            FileReader fr = new FileReader("/sys/class/graphics/fb0/screen_info");
            BufferedReader br = new BufferedReader(fr);
            String s;
            sb = new StringBuilder();
            while ((s = br.readLine()) != null) {
                sb.append(s + ",");
            }
            br.close();
            // A missing token or a non-numeric one throws ArrayIndexOutOfBoundsException or
            // NumberFormatException. Neither is caught here.
            return Integer.parseInt(sb.toString().split("[:,]")[1]);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }



    /**
     * Uses the same parsing as getScreenWidth on disp_info but takes token 9, which is the value
     * after the fifth key:value pair. getDisplayHeight takes token 11, the sixth.
     */
    public int getDisplayWidth() {
        StringBuilder sb = null;
        try {
            FileReader fr = new FileReader("/sys/class/graphics/fb0/disp_info");
            BufferedReader br = new BufferedReader(fr);
            String s;
            sb = new StringBuilder();
            while ((s = br.readLine()) != null) {
                sb.append(s + ",");
            }
            br.close();
            return Integer.parseInt(sb.toString().split("[:,]")[9]);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public int getScreenHight() {
        StringBuilder sb = null;
        try {
            FileReader fr = new FileReader("/sys/class/graphics/fb0/screen_info");
            BufferedReader br = new BufferedReader(fr);
            String s;
            sb = new StringBuilder();
            while ((s = br.readLine()) != null) {
                sb.append(s + ",");
            }
            br.close();
            return Integer.parseInt(sb.toString().split("[:,]")[3]);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }


    public int getDisplayHeight() {
        StringBuilder sb = null;
        try {
            FileReader fr = new FileReader("/sys/class/graphics/fb0/disp_info");
            BufferedReader br = new BufferedReader(fr);
            String s;
            sb = new StringBuilder();
            while ((s = br.readLine()) != null) {
                sb.append(s + ",");
            }
            br.close();
            return Integer.parseInt(sb.toString().split("[:,]")[11]);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Parses the command's success output directly. Output with a trailing newline or no output at
     * all makes Integer.parseInt throw.
     */
    public int getBatteryPercent() {
        ShellUtil.CommandResult result =
                ShellUtil.execCommand("cat /sys/class/power_supply/battery/capacity", false);
        String per = result.successMsg;
        return Integer.parseInt(per);
    }

    /**
     * Finds "/internal_sd" in the df output, takes the text after it and splits on single spaces.
     * It drops the empty tokens left by runs of spaces, then splits again. For "/internal_sd
     * 7.5G  1.2G  6.3G" this gives 7.5G, 1.2G, 6.3G and returns the first.
     */
    public String getSdSize() {
        ShellUtil.CommandResult result = ShellUtil.execCommand("df", false);
        String size = result.successMsg;
        String sd = "/internal_sd";
        int sd_position = size.indexOf(sd);
        // If the mount is not listed, indexOf returns -1 and the substring starts at offset 11 of
        // the whole output.
        String[] res = size.substring(sd_position + sd.length()).split(" ");
        String sda = "";
        for (int i = 0; i < res.length; i++) {
            if (!isEmpty(res[i]))
                sda += res[i] + " ";
        }
        String[] res1 = sda.split(" ");

        return res1[0];
    }



    /**
     * Uses the same token cleanup as getSdSize but returns the third column. In the example
     * "/internal_sd   7.5G  1.2G  6.3G" that is 6.3G.
     */
    public String getSdFreeSize() {
        ShellUtil.CommandResult result = ShellUtil.execCommand("df", false);
        String size = result.successMsg;
        String sd = "/internal_sd";
        int sd_position = size.indexOf(sd);
        String[] res = size.substring(sd_position + sd.length()).split(" ");
        String sda = "";
        for (int i = 0; i < res.length; i++) {
            if (!isEmpty(res[i]))
                sda += res[i] + " ";
        }
        String[] res1 = sda.split(" ");

        return res1[2];
    }


    /**
     * Quotes the interface name inside the sysfs path, so the name reaches cat as one argument.
     */
    public String getMacAddr(String type) {
        ShellUtil.CommandResult result = ShellUtil.execCommand("cat " + shellQuote("/sys/class/net/" + type + "/address"), false);
        String macSerial = result.successMsg;
        return macSerial;
    }


    /**
     * Uses wlan0 and falls back to eth0 only when the wlan0 result is null or empty.
     */
    public String getMacAddr() {
        String macSerial = getMacAddr("wlan0");
        if (isEmpty(macSerial))
            macSerial = getMacAddr("eth0");
        return macSerial;
    }

    @Override
    public String getWifiMacAddr() {
        String macSerial = getMacAddr("wlan0");
        return macSerial;
    }


    public String getEthMacAddr() {
        String macSerial = getMacAddr("eth0");
        return macSerial;
    }



    /**
     * Sends the "android.intent.eth.ip" action with a single DNS extra and no enable flag.
     */
    public void SetEthIP(String ip, String gateway, String netmask, String dns) {
        String ETHERNET_STATIC_IP = "ethernet_static_ip";
        String ETHERNET_STATIC_GATEWAY = "ethernet_static_gateway";
        String ETHERNET_STATIC_NETMASK = "ethernet_static_netmask";
        String ETHERNET_STATIC_DNS1 = "ethernet_static_dns1";
        Intent i = new Intent();
        i.setAction(Intent_android_hw_eth_ip);
        i.putExtra(ETHERNET_STATIC_IP, ip);
        i.putExtra(ETHERNET_STATIC_GATEWAY, gateway);
        i.putExtra(ETHERNET_STATIC_NETMASK, netmask);
        i.putExtra(ETHERNET_STATIC_DNS1, dns);
        mcontext.sendBroadcast(i);

    }

    /**
     * Returns true for null as well as for a zero-length sequence, which is how the MAC and df
     * helpers treat missing output.
     */
    public boolean isEmpty(CharSequence str) {
        return (str == null || str.length() == 0);
    }

    public String getLocalIP() {
        String hostIp = null;
        String ip;
        try {
            Enumeration nis = NetworkInterface.getNetworkInterfaces();
            InetAddress ia = null;
            while (nis.hasMoreElements()) {
                NetworkInterface ni = (NetworkInterface) nis.nextElement();
                Enumeration<InetAddress> ias = ni.getInetAddresses();
                while (ias.hasMoreElements()) {
                    ia = ias.nextElement();
                    if (ia instanceof Inet6Address) {
                        continue;    // skip ipv6
                    }
                    ip = ia.getHostAddress();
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


    /**
     * Redirects dmesg into the quoted path, with true as the execCommand flag.
     */
    @Override
    public void getKernelLog(String path) {
        ShellUtil.execCommand("dmesg > " + shellQuote(path), true);
    }

    /**
     * Dumps the log with -d first and clears it with -c afterwards. Reversing the two would write
     * an empty file.
     */
    @Override
    public void getSystemLog(String path) {
        ShellUtil.execCommand("logcat -d -v time -f " + shellQuote(path), false);
        ShellUtil.execCommand("logcat -c", false);
    }

    // Wraps an argument in single quotes so the shell treats it as one literal word
    private static String shellQuote(String arg) {
        // Closes the quote, adds an escaped quote and reopens the quote, so a'b becomes 'a'\''b'.
        // A null argument becomes the literal word 'null' through String.valueOf.
        return "'" + String.valueOf(arg).replace("'", "'\\''") + "'";
    }

}
