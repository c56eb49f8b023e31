/*
 * Turns each board-control call into a system broadcast, a shell command run through ShellUtil, or
 * a call on a remote AIDL service. The constructor registers a watchdog broadcast receiver and
 * starts an asynchronous bind to that service. The gate, LED and backlight methods do nothing
 * until onServiceConnected stores the proxy. The hardware watchdog is fed by a Handler loop that
 * rewrites the timeout each period. The app watchdog uses AlarmManager alarms whose broadcasts
 * come back to this class's own receiver. Serial and RTSP calls go to helper objects, and the
 * screen, storage and battery readers parse sysfs and df output by fixed positions.
 */
package com.braletro.android.platform;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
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
import com.braletro.android.utils.ShellUtil;
import com.braletro.android.utils.StorageUtil;
import com.braletro.android.utils.ThreadPoolUtil;
import com.braletro.tool.aidl.IBraletroManagerAidl;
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

public class BraletroApiAidlImpl implements IBraletroManager {
    /**
     * Used for every broadcast, for registering the receiver, for binding the service and for
     * AlarmManager lookups.
     */
    private Context mcontext;
    private GpioProxy gpioProxy;
    static final String TAG = BraletroApiAidlImpl.class.getName();
    public static BraletroApiAidlImpl sIntance = null;
    /**
     * Null until onServiceConnected runs. Every AIDL-backed setter checks it, so calls made before
     * the bind completes are dropped.
     */
    private IBraletroManagerAidl iBraletroManagerAidl;
    /**
     * Created at most once, by initRtspPlayer. The other RTSP methods do nothing while it is null.
     */
    private RtspPlayer rtspPlayer;

    /**
     * The receiver is registered before the bind. BIND_AUTO_CREATE starts the remote service if it
     * is not running. Binding is asynchronous, so the AIDL field is still null when the
     * constructor returns. The package is set because bindService requires an explicit intent on
     * current Android versions.
     */
    public BraletroApiAidlImpl(Context context) {
        mcontext = context;
        gpioProxy = new GpioProxy();
        registerEvent();
        Intent intent = new Intent();
        intent.setAction("android.intent.braletro.action.remote");
        intent.setPackage("com.braletro.preinstall");
        mcontext.bindService(intent, remoteServiceConnection, Context.BIND_AUTO_CREATE);
    }

    private ServiceConnection remoteServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Wraps the binder in the generated proxy. From here on, the gate, LED and backlight
            // calls reach the remote service.
            iBraletroManagerAidl = IBraletroManagerAidl.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };


    @Override
    public String getUsbPath() {
        // Passes the USB mount root and the name LOST.DIR to StorageUtil.checkUsb, and returns its
        // result unchanged.
        return StorageUtil.checkUsb("/mnt/usb_storage", "LOST.DIR");
    }

    @Override
    public void setPowerTimer(boolean enable, int[] timeon, int[] timeoff) {
        // The schedule arrays are passed to the receiving component as they are, with mode fixed
        // at 0. The layout of the arrays is defined by that receiver.
        Intent i = new Intent();
        i.setAction(Intent_android_hw_power_onoff);
        i.putExtra("timeon", timeon);
        i.putExtra("timeoff", timeoff);
        i.putExtra("enable", enable);
        i.putExtra("mode", 0);
        mcontext.sendBroadcast(i);
    }

    @Override
    public void startApp(String pkgname) {

    }

    @Override
    public void hideSystemLaunch(boolean hide) {

    }

    /**
     * Action strings must match the platform receivers exactly. The two watchdog actions are also
     * the ones this class registers for itself.
     */
    static final String Intent_android_hw_power_onoff = "android.intent.action.setpoweronoff";
    static final String Intent_android_hw_reboot = "com.vcoo.control.reboot";
    static final String Intent_android_hw_shutdown = "com.vcoo.control.shutdown";
    static final String Intent_android_hw_sleep = "com.vcoo.control.screen";
    static final String Intent_android_hw_eth_ip = "android.intent.eth.ip";
    static final String Intent_android_hw_watchdog = "action.watchdog";
    static final String Intent_android_app_watchdog = "android.intent.action.appwatchdog";

    /**
     * Listens for both watchdog actions, including the app-watchdog broadcasts that setAppWatchdog
     * schedules through AlarmManager.
     */
    private void registerEvent() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent_android_hw_watchdog);
        intentFilter.addAction(Intent_android_app_watchdog);
        mcontext.registerReceiver(mReceiver, intentFilter);

    }

    private void unRegisterEvent() {
        mcontext.unregisterReceiver(mReceiver);
    }

    /**
     * Dispatches on the action. Neither branch runs for any other action, although registerEvent
     * only subscribes to these two.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("", "onReceive " + intent);
            if (intent.getAction().equals(Intent_android_hw_watchdog)) {
                boolean enable = intent.getBooleanExtra("enable", false);
                int count = intent.getIntExtra("count", 60);
                // Adds a 2-second margin to the requested count. With the default of 60, the value
                // 62 is written to the device.
                setHWwatchdog(enable, count + 2);
            } else if (intent.getAction().equals(Intent_android_app_watchdog)) {
                boolean enable = intent.getBooleanExtra("enable", false);
                int count = intent.getIntExtra("count", 60);
                // Reached whenever the repeating alarm set by setAppWatchdog fires. Each arrival
                // reschedules the launch of the watched package.
                String pkgname = intent.getStringExtra("pkgname");

                final AlarmManager alarmManager = (AlarmManager) mcontext.getSystemService(Context.ALARM_SERVICE);
                Intent i = mcontext.getPackageManager().getLaunchIntentForPackage(pkgname);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Uses request code 0 and the same launch intent as setAppWatchdog. The
                // PendingIntent therefore matches the one already scheduled, and cancel removes
                // it.
                final PendingIntent pi = PendingIntent.getActivity(mcontext, 0, i, 0);
                // The launch is moved count + 5 seconds ahead. For example, count 60 schedules the
                // launch 65000 ms after this broadcast.
                count = count + 5;

                // Cancelling before setting keeps at most one pending launch alarm for this
                // package.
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
     * Writes to the watchdog device node through ShellUtil. Enabling writes the count as decimal
     * text, and disabling writes the literal P.
     */
    public void setHWwatchdog(boolean enable, int count) {
        String watchdog = "/dev/watchdog";
        // The cat runs before every write, and its output is not used here.
        ShellUtil.execCommand("cat " + watchdog, true);
        if (enable) {
            ShellUtil.execCommand("echo " + count + " > " + watchdog, true);
        } else {
            ShellUtil.execCommand("echo P > " + watchdog, true);
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1111) {
                Logger.d(mhandler);
                int timer = msg.arg1;

                setHWwatchdog(true, timer + 2);

                // A new Message is built because the Looper recycles the handled one once
                // handleMessage returns.
                Message mess = new Message();
                mess.arg1 = timer;
                mess.arg2 = msg.arg2;
                mess.what = 1111;
                // keep feeding while auto mode is on
                if (msg.arg2 == 1) {
                    mhandler.sendMessageDelayed(mess, timer * 1000);
                }
            }

        }
    };

    @Override
    public void setWatchDog(boolean enable, int timer) {
        setWatchDog(enable, timer, false);
    }

    /**
     * Enabling posts to the handler instead of writing directly, so the first write runs on the
     * handler's looper thread. Each enable with auto-feed starts its own repost chain. Disabling
     * writes P and removes every pending 1111 message, which stops all chains.
     */
    public void setWatchDog(boolean enable, int timer, boolean autofeed) {
        Log.d(TAG, "setWatchDog " + enable);
        if (enable) {
            Message msg = new Message();
            msg.what = 1111;
            msg.arg1 = timer;
            msg.arg2 = autofeed ? 1 : 0;
            mhandler.sendMessage(msg);
        } else {
            Logger.d("disable watchdog");
            setHWwatchdog(false, 0);
            mhandler.removeMessages(1111);
        }
    }

    @Override
    public void setGate(boolean enable) {
        try {
            if (iBraletroManagerAidl != null) iBraletroManagerAidl.setGate(enable);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setAppWatchdog(boolean enable, String pkgname, int timer) {

        final AlarmManager alarmManager = (AlarmManager) mcontext.getSystemService(Context.ALARM_SERVICE);
        Intent i = mcontext.getPackageManager().getLaunchIntentForPackage(pkgname);
        if (i == null) return;
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent intent1 = new Intent();
        intent1.setAction(Intent_android_app_watchdog);
        intent1.putExtra("enable", enable);
        intent1.putExtra("pkgname", pkgname);
        intent1.putExtra("count", timer);
        // Both PendingIntents use request code 0. The receiver rebuilds the same activity
        // PendingIntent so it can cancel and reschedule it.
        final PendingIntent pi = PendingIntent.getActivity(mcontext, 0, i, 0);
        final PendingIntent pi2 = PendingIntent.getBroadcast(mcontext, 0, intent1, 0);

        // Cancelling both first means repeated calls replace the earlier alarms instead of
        // stacking them.
        alarmManager.cancel(pi);
        alarmManager.cancel(pi2);
        if (enable) {
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + timer * 1000, timer * 1000, pi2);
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + (timer + 5) * 1000, pi);
        } else {
            alarmManager.cancel(pi);
            alarmManager.cancel(pi2);
        }
    }

    @Override
    public void patchFromFile(String patch) {
    }

    @Override
    public void updateFromFile(String image) {

    }

    @Override
    public void updateBootLogo(String bootlogo) {
    }

    @Override
    public void updateScreenConfig(String screenCfg) {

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

    /**
     * Hides or unhides the launcher package through pm, run by ShellUtil.
     */
    public void hideSysLaunch(boolean hide) {
        String hide_Cmd = "pm hide com.android.launcher3";
        String unhide_Cmd = "pm unhide com.android.launcher3";
        ShellUtil.execCommand(hide ? hide_Cmd : unhide_Cmd, true);

    }

    @Override
    public void setUsbDebug(boolean open) {
        String FORCE_USB_MODE = "/sys/bus/platform/drivers/usb20_otg/force_usb_mode";
        int mode = open ? 2 : 1;
        String cmd = "echo " + mode + " > " + FORCE_USB_MODE;
        ShellUtil.execCommand(cmd, true);
    }

    @Override
    public void setUartListner(String port, int baudrate, OnSerialPortDataReceiveListener listener) {
        try {
            SerialPortUtils serialPortUtils = SerialPortUtils.getInstance();
            serialPortUtils.setPort(port, baudrate);
            serialPortUtils.setOnDataReceiveListener(listener);
            serialPortUtils.start();
        } catch (Exception e) {

        }
    }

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

    @Override
    public void initRtspPlayer(TextureView view) {
        // Only the first call creates the player. Later calls with a different view are ignored.
        if (rtspPlayer == null) rtspPlayer = new RtspPlayer(view);
    }

    @Override
    public void setRtspUrl(String url) {
        // Like the other RTSP methods, this does nothing until initRtspPlayer has run.
        if (rtspPlayer != null) rtspPlayer.setPlayUrl(url);
    }

    @Override
    public void setRtspCodecCallBack(RtspPlayer.RtspCodecCallBack rtspCallBack) {
        if (rtspPlayer != null) rtspPlayer.setRtspCodecCallBack(rtspCallBack);
    }

    @Override
    public void startRtsp() {
        if (rtspPlayer != null) rtspPlayer.startPlay();
    }

    @Override
    public void stopRtsp() {
        if (rtspPlayer != null) rtspPlayer.stopPlay();
    }

    @Override
    public void initTempSensor(BoardManager.QueryTempCallBack temperatureCallback) {

    }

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

    @Override
    public void sleep() {
        Intent i = new Intent();
        i.setAction(Intent_android_hw_sleep);
        i.putExtra("on", 0);
        mcontext.sendBroadcast(i);
    }

    @Override
    public void setWGout26(long cardNumber) {
        String path = "/sys/devices/F666-wiegandOut.29/wiegand26";
        String cmd = "echo " + cardNumber + " > " + path;
        ShellUtil.execCommand(cmd, true);
    }

    @Override
    public void setWGout34(long cardNumber) {
        String path = "/sys/devices/F666-wiegandOut.29/wiegand34";
        String cmd = "echo " + cardNumber + " > " + path;
        ShellUtil.execCommand(cmd, true);
    }

    /**
     * Returns silently when the file is missing or cannot be decoded as a bitmap. Otherwise the
     * stream is closed and the bitmap is broadcast with x and y fixed at 0.
     */
    public void setPointerIcon(String path) {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(path);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeStream(fis);
        try {
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (bitmap == null) return;
        Intent i = new Intent("android.intent.custcursor.bitmap");
        i.putExtra("bitmap", bitmap);
        i.putExtra("x", 0);
        i.putExtra("y", 0);
        mcontext.sendBroadcast(i);
    }

    @Override
    public void wakeup() {
        Intent i = new Intent();
        i.setAction(Intent_android_hw_sleep);
        i.putExtra("on", 1);
        mcontext.sendBroadcast(i);
    }


    @Override
    public void setRed(boolean set) {
        try {
            if (iBraletroManagerAidl != null) iBraletroManagerAidl.setRed(set);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setWhite(boolean set) {
        try {
            if (iBraletroManagerAidl != null) iBraletroManagerAidl.setWhite(set);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setGreen(boolean set) {
        try {
            if (iBraletroManagerAidl != null) iBraletroManagerAidl.setGreen(set);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setLcdBackLight(int value) {
        try {
            // The value is passed unchanged to the remote setBackLight. Like the LED setters,
            // nothing happens while unbound.
            if (iBraletroManagerAidl != null) iBraletroManagerAidl.setBackLight(value);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void captureScreen(CaptureCallBack captureCallBack) {

        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                String pictureName = timeStamp + ".png";
                String picturePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/download/";
                String returnPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/download/" + pictureName;
                File fi = new File(picturePath);
                if (!fi.exists()) fi.mkdirs(); //创建文件夹
                String cmd = "screencap -p /sdcard/download/" + pictureName;
                ShellUtil.execCommand(cmd, true);
                if (captureCallBack != null) {
                    captureCallBack.onCaptured(returnPath);
                }
            }
        });
    }


    @Override
    public void appSilentInstall(final String apkPath) {
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                String cmd = "pm install -r " + shellQuote(apkPath);
                ShellUtil.execCommand(cmd, true);
            }
        });
    }

    @Override
    public void shutdown() {
        ShellUtil.execCommand("reboot -p", false);
    }

    @Override
    public void reboot() {
        boolean is711 = SystemProp.is711();
        if (is711) {
            powerOn();
        } else {
            ShellUtil.execCommand("reboot", false);
        }
    }

    public void powerOff() {
        Intent i = new Intent();
        i.setAction(Intent_android_hw_sleep);
        i.putExtra("on", 0);
        mcontext.sendBroadcast(i);
    }

    public void powerOn() {
        Intent i = new Intent();
        i.setAction(Intent_android_hw_reboot);
        mcontext.sendBroadcast(i);
    }

    @Override
    public void hideNavBar(boolean hide) {
        int tohide = 0;
        if (hide) tohide = 1;
        Settings.System.putInt(mcontext.getContentResolver(), "systembar_hide", tohide);
        Intent i = new Intent();
        i.setAction("com.tchip.changeBarHideStatus");
        mcontext.sendBroadcast(i);
    }

    @Override
    public void hideStatusBar(boolean hide) {

    }

    @Override
    public String getSerialNo() {
        return Build.SERIAL;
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
     * Joins all lines with commas, splits on colon or comma, and takes token 1. For example,
     * "xres:800" and "yres:1280" become [xres, 800, yres, 1280], giving width 800 and height 1280
     * at index 3. Only file errors return 0. A non-numeric or missing token throws.
     */
    public int getScreenWidth() {
        try {
            StringBuilder result = new StringBuilder();
            FileReader reader = new FileReader("/sys/class/graphics/fb0/screen_info");
            BufferedReader readerLine = new BufferedReader(reader);
            String buf;
            while ((buf = readerLine.readLine()) != null) {
                result.append(buf + ",");
            }
            readerLine.close();
            return Integer.parseInt(result.toString().split("[:,]")[1]);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Same parsing as getScreenWidth, but on disp_info, taking token 9.
     */
    public int getDisplayWidth() {
        try {
            StringBuilder result = new StringBuilder();
            FileReader reader = new FileReader("/sys/class/graphics/fb0/disp_info");
            BufferedReader readerLine = new BufferedReader(reader);
            String buf;
            while ((buf = readerLine.readLine()) != null) {
                result.append(buf + ",");
            }
            readerLine.close();
            return Integer.parseInt(result.toString().split("[:,]")[9]);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Takes token 3 of the screen_info parse described in getScreenWidth.
     */
    public int getScreenHight() {
        try {
            StringBuilder result = new StringBuilder();
            FileReader reader = new FileReader("/sys/class/graphics/fb0/screen_info");
            BufferedReader readerLine = new BufferedReader(reader);
            String buf;
            while ((buf = readerLine.readLine()) != null) {
                result.append(buf + ",");
            }
            readerLine.close();
            return Integer.parseInt(result.toString().split("[:,]")[3]);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Takes token 11 of the disp_info parse, and fails the same ways as the other readers.
     */
    public int getDisplayHeight() {
        try {
            StringBuilder result = new StringBuilder();
            FileReader reader = new FileReader("/sys/class/graphics/fb0/disp_info");
            BufferedReader readerLine = new BufferedReader(reader);
            String buf;
            while ((buf = readerLine.readLine()) != null) {
                result.append(buf + ",");
            }
            readerLine.close();
            return Integer.parseInt(result.toString().split("[:,]")[11]);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Parses the command's output directly. Output that is not a plain integer throws
     * NumberFormatException.
     */
    public int getBatteryPercent() {
        String percent = ShellUtil.execCommand("cat /sys/class/power_supply/battery/capacity", false).successMsg;
        return Integer.parseInt(percent);


    }

    /**
     * Takes the df text after /internal_sd, splits it on spaces and rebuilds it without the empty
     * tokens left by runs of spaces. For example, "/internal_sd   7.5G  1.2G  6.3G" gives [7.5G,
     * 1.2G, 6.3G], and this method returns index 0. If the mount is absent, indexOf returns -1 and
     * parsing starts at character 11 of the df output.
     */
    public String getSdSize() {
        String retitems = ShellUtil.execCommand("df", false).successMsg;
        int index_a = retitems.indexOf("/internal_sd");
        String retitems_a = retitems.substring(index_a + "/internal_sd".length());
        String[] datas = retitems_a.split(" ");
        String newDatas = "";
        for (int i = 0; i < datas.length; i++) {
            if (!isEmpty(datas[i])) {
                newDatas += datas[i] + " ";
            }
        }
        datas = newDatas.split(" ");
        return datas[0];
    }

    /**
     * Same token cleanup as getSdSize, but returns index 2. In the example there that is 6.3G.
     */
    public String getSdFreeSize() {
        String retitems = ShellUtil.execCommand("df", false).successMsg;
        int index_a = retitems.indexOf("/internal_sd");
        String retitems_a = retitems.substring(index_a + "/internal_sd".length());
        String[] datas = retitems_a.split(" ");
        String newDatas = "";
        for (int i = 0; i < datas.length; i++) {
            if (!isEmpty(datas[i])) {
                newDatas += datas[i] + " ";
            }
        }
        datas = newDatas.split(" ");
        return datas[2];
    }

    /**
     * The whole sysfs path is quoted, so a netName containing spaces or quotes cannot split the
     * command. The raw command output is returned.
     */
    public String getMacAddr(String netName) {
        String cmd = "cat " + shellQuote("/sys/class/net/" + netName + "/address") + " ";
        return ShellUtil.execCommand(cmd, false).successMsg;
    }

    /**
     * Prefers wlan0 and falls back to eth0 when the wlan0 result is null or empty.
     */
    public String getMacAddr() {
        String macSerial = getMacAddr("wlan0");
        if (isEmpty(macSerial)) macSerial = getMacAddr("eth0");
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
     * Uses the eth.ip action with a single DNS entry and no enable flag, unlike setEthStatusIP.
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
     * Wraps the argument in single quotes and replaces each ' with '\'' (close, escaped quote,
     * reopen). For example, it's becomes 'it'\''s'. A null argument becomes 'null'.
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
        String ip = null;
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!(inetAddress instanceof Inet6Address)) {
                        String ipAddress = inetAddress.getHostAddress();
                        if (!"127.0.0.1".equals(ipAddress)) {
                            ip = inetAddress.getHostAddress();
                            return ip;
                        }
                    }
                }
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
        }
        return ip;
    }

    @Override
    public void getKernelLog(String path) {
        // The shell redirect writes the kernel ring buffer to the quoted path, replacing any
        // existing file.
        String cmd = "dmesg > " + shellQuote(path);
        ShellUtil.execCommand(cmd, true);
    }

    @Override
    public void getSystemLog(String path) {
        // -d dumps the log and exits, and -f writes it to the path. The buffer is then cleared, so
        // the next call captures only newer entries.
        String cmd = "logcat -d -v time -f " + shellQuote(path);
        ShellUtil.execCommand(cmd, false);
        ShellUtil.execCommand("logcat -c", false);
    }
}
