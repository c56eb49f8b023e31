/*
 * Board-control requests become broadcast Intents for system-side receivers, shell commands that
 * write sysfs or device nodes or run pm, reboot, screencap, dmesg and logcat, or calls into GPIO,
 * serial-port, RTSP, system-patch and I2C helpers, while queries read sysfs files, df output or
 * the Java network interface list. The constructor registers mReceiver for the two watchdog
 * actions, so both watchdogs loop back through this object: the hardware one through mhandler
 * reposting itself, the app one through repeating alarm broadcasts. Every method needs mcontext,
 * and the RTSP methods do nothing until initRtspPlayer has created rtspPlayer.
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
import com.braletro.android.update.SystemPatchUtil;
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

import bid.vcoo.plat.I2Cdm;

public class BraletroApiImpl implements IBraletroManager {
    public static BraletroApiImpl sIntance=null;
    static final String TAG= BraletroApiImpl.class.getName();

    final private String Version="1.12";
    /**
     * Action strings for broadcasts sent to or received from system-side components; the two
     * watchdog actions are the ones mReceiver listens for.
     */
    static final String Intent_android_hw_shutdown ="com.vcoo.control.shutdown";
    static final String Intent_android_hw_reboot ="com.vcoo.control.reboot";
    static final String Intent_android_hw_sleep ="com.vcoo.control.screen";
    static final String Intent_android_hw_eth_ip ="android.intent.eth.ip";
    static final String Intent_android_hw_power_onoff ="android.intent.action.setpoweronoff";
    static final String Intent_android_hw_watchdog="action.watchdog";
    static final String Intent_android_app_watchdog="android.intent.action.appwatchdog";
    /**
     * gpioProxy is created in the constructor and backs setGate and the three light setters;
     * rtspPlayer stays null until initRtspPlayer runs.
     */
    private GpioProxy gpioProxy;
    private RtspPlayer rtspPlayer;
    private SystemPatchUtil systemPatchUtil;

    private Context mcontext;
    /**
     * Field initializers, including mReceiver and mhandler, run before this body, and registering
     * the receiver is the last step, so watchdog broadcasts can be handled as soon as construction
     * finishes.
     */
    public BraletroApiImpl(Context context) {
        this.mcontext = context;
        this.systemPatchUtil = new SystemPatchUtil(context);
        this.gpioProxy =new GpioProxy();
        this.registerEvent();
    }

    @Override
    public String getUsbPath(){
        return StorageUtil.checkUsb("/mnt/usb_storage", "LOST.DIR");
    }
    @Override
    public void setPowerTimer(boolean enable,int[] on,int[] off){
        // Only builds and sends the broadcast: the on and off arrays pass through unchecked and
        // mode is always 0, so their format is decided by whoever receives the action.
        Intent i=new Intent();
        i.setAction(Intent_android_hw_power_onoff);
        i.putExtra("timeon",on);
        i.putExtra("timeoff",off);
        i.putExtra("enable",enable);
        i.putExtra("mode",0);
        mcontext.sendBroadcast(i);
    }
    @Override
    public void startApp(String pkgname)
    {
        PackageUtil.startApp(this.mcontext,pkgname);
    }

    @Override
    public void hideSystemLaunch(boolean enable){
        // Hides or unhides the launcher3 package through pm; hideSysLaunch runs the same two
        // commands.
        final String sc_hide="pm hide com.android.launcher3";
        final String sc_unhide="pm unhide com.android.launcher3";
        if(enable)
        {
            ShellUtil.execCommand(sc_hide,true);
        }else
        {
            ShellUtil.execCommand(sc_unhide,true);
        }
    }
    @Override
    public void hideNavBar(boolean hide){
        // Writes the systembar_hide setting (1 to hide, 0 to show) before broadcasting, so the
        // listener reads the new value; writing Settings.System needs the WRITE_SETTINGS
        // permission.
        Settings.System.putInt (mcontext.getContentResolver (), "systembar_hide", hide ? 1 : 0);
        Intent intent=new Intent();
        intent.setAction("com.tchip.changeBarHideStatus");
        mcontext.sendBroadcast(intent);
    }
    @Override
    public void hideStatusBar(boolean hide){
        // Writes the same setting and sends the same broadcast as hideNavBar, so both bars follow
        // the one systembar_hide value.
        Settings.System.putInt (mcontext.getContentResolver (), "systembar_hide", hide ? 1 : 0);
        Intent intent=new Intent();
        intent.setAction("com.tchip.changeBarHideStatus");
        mcontext.sendBroadcast(intent);
    }
    @Override
    public void setGate(boolean enable){
        gpioProxy.setGate(enable);
    }
    @Override
    public void setRed(boolean enable){
        gpioProxy.setRed(enable);
    }
    @Override
    public void setWhite(boolean enable){
        gpioProxy.setWhite(enable);
    }
    @Override
    public void setGreen(boolean enable){
        gpioProxy.setGreen(enable);
    }
    @Override
    public void setLcdBackLight(int brightness){
        // Clamps to 0..255 before echoing into the backlight node: 300 writes 255, -5 writes 0,
        // and 128 passes through.
        if(brightness>255)
            brightness=255;
        ShellUtil.execCommand("echo "+(brightness<0?0:brightness)+" > /sys/class/backlight/rk28_bl/brightness",true);
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent i) {
            Log.d("", "onReceive " + i);
            // Dispatches on the action: hardware-watchdog requests go to setHWwatchdog, and
            // app-watchdog requests re-arm the delayed launch of pkgname.
            if (i.getAction().equals(Intent_android_hw_watchdog)) {
                boolean enable = i.getBooleanExtra("enable", false);
                // count defaults to 60 when the extra is missing; two seconds are added before
                // writing, so count 60 sets a 62-second timeout.
                int count = i.getIntExtra("count", 60);
                setHWwatchdog(enable, count + 2);
            }
            else if(i.getAction().equals(Intent_android_app_watchdog)){
                boolean enable = i.getBooleanExtra("enable", false);
                int count = i.getIntExtra("count", 60);
                String pkgname=i.getStringExtra("pkgname");
                // Rebuilds the launch PendingIntent exactly as setAppWatchdog does (same launch
                // intent, request code 0, flags 0), so am.cancel removes the alarm armed earlier.
                AlarmManager am= (AlarmManager)mcontext.getSystemService(Context.ALARM_SERVICE);
                Intent intent = mcontext.getPackageManager().getLaunchIntentForPackage(pkgname);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                PendingIntent pendingIntent = PendingIntent.getActivity(mcontext, 0, intent, 0);
                // Each broadcast pushes the launch to five seconds past the next expected
                // broadcast: with count 30 received at time T, the app is launched at T+35 unless
                // another broadcast arrives first and moves it again.
                count+=5;
                am.cancel(pendingIntent);
                if(enable)
                {
                    am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime()+count*1000, pendingIntent);
                }
                else
                      am.cancel(pendingIntent);
            }
        }
    };
    /**
     * Both watchdog actions share one receiver, which must be registered before any alarm
     * broadcast from setAppWatchdog is due.
     */
    private void registerEvent(){
        IntentFilter filter=new IntentFilter();
        filter.addAction(Intent_android_hw_watchdog);
        filter.addAction(Intent_android_app_watchdog);
        mcontext.registerReceiver(mReceiver,filter);
    }
    private void unRegisterEvent(){
        // Undoes registerEvent; unregistering a receiver that is not registered makes
        // unregisterReceiver throw IllegalArgumentException.
        mcontext.unregisterReceiver(mReceiver);
    }

    /**
     * Reads the device with cat, then writes either the timeout in seconds or the letter P;
     * callers pass an already padded value, for example 12 when the refresh period is 10.
     */
    public void setHWwatchdog(boolean enable,int count){
        ShellUtil.execCommand("cat /dev/watchdog", true);
        if (enable)
            ShellUtil.execCommand("echo " + count + " > /dev/watchdog", true);
        else
            ShellUtil.execCommand("echo P > /dev/watchdog", true);
    }
    /**
     * The no-argument Handler constructor binds to the Looper of the thread that builds this
     * object, so construction must happen on a thread that has one or it throws.
     */
    @SuppressLint("HandlerLeak")
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1111 drives the refresh loop: arg1 is the period in seconds, and arg2 is 1
            // when the loop should repost itself.
            if (msg.what == 1111) {

                Logger.d(mhandler);
                int timer = msg.arg1;
                // Writes period plus two so the timeout always exceeds the repost delay: period 10
                // writes 12 and reposts after 10 s, leaving 2 s of margin.
                setHWwatchdog(true, timer + 2);
                // A fresh Message is needed because the Looper recycles the message being handled
                // once handleMessage returns.
                Message mess = new Message();
                mess.arg1 = timer;
                mess.arg2 = msg.arg2;
                mess.what = 1111;
                // With arg2 0 the watchdog is written once and nothing here refreshes it.
                if (mess.arg2 == 1)
                    mhandler.sendMessageDelayed(mess, timer * 1000);
            }
        }
    };
    /**
     * Enabling only posts the first refresh message, so the first write happens when mhandler runs
     * on its thread; disabling writes P and then drops any queued refresh messages.
     */
    public void setWatchDog(boolean enable,int timesec,boolean auto)
    {
        Log.d(TAG,"setWatchDog "+enable);
        if(enable)
        {
             Message msg=new Message();
             msg.what=1111;
             msg.arg1=timesec;
             msg.arg2= auto?1:0;
             mhandler.sendMessage(msg);
        }else
        {
            Logger.d("disable watchdog");
            setHWwatchdog(false,0);
            mhandler.removeMessages(1111);
        }
    }
    @Override
    public void setAppWatchdog(boolean enable,String pkgname,int timesec){
        AlarmManager am= (AlarmManager)mcontext.getSystemService(Context.ALARM_SERVICE);
        Intent intent = mcontext.getPackageManager().getLaunchIntentForPackage(pkgname);
        // Returns silently when pkgname has no launch intent. Two alarms are armed: a broadcast
        // every timesec seconds that reaches mReceiver, and a one-shot launch that mReceiver keeps
        // pushing back. The broadcasts are handled only while mReceiver is registered in this
        // process, so once they stop being handled the pending launch fires.
        if (intent == null) return;
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent intent1= new Intent();
        intent1.setAction(Intent_android_app_watchdog);
        intent1.putExtra("enable",enable);
        intent1.putExtra("pkgname",pkgname);
        intent1.putExtra("count",timesec);
        // Both PendingIntents use request code 0 and flags 0, so they match ones built earlier
        // from the same intents, and the cancels below clear any previous arming.
        PendingIntent pendingIntent = PendingIntent.getActivity(mcontext, 0, intent, 0);
        PendingIntent pendingIntent1=PendingIntent.getBroadcast(mcontext,0,intent1,0);
        am.cancel(pendingIntent);
        am.cancel(pendingIntent1);
        if(enable)
        {
            // With timesec 20, broadcasts arrive at +20 s, +40 s and so on; the launch first sits
            // at +25 s, and each broadcast moves it to 25 s after that broadcast. timesec*1000 is
            // int arithmetic, so values above 2147483 seconds overflow.
            am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime()+timesec*1000,timesec*1000, pendingIntent1);
            am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime()+(timesec+5)*1000, pendingIntent);

        }
        else
        {
            am.cancel(pendingIntent);
            am.cancel(pendingIntent1);
        }
    }
    @Override
    public void patchFromFile(String path){
        // The patch, image, boot-logo and screen-config methods pass the path on unchanged; none
        // of them checks that it exists.
        systemPatchUtil.patch(path);
    }
    @Override
    public void updateFromFile(String path){
        systemPatchUtil.updateimg(path);
    }

    @Override
    public void updateBootLogo(String path){
        systemPatchUtil.updateBootLogo(path);
    }
    @Override
    public void updateScreenConfig(String path){
        I2Cdm.set_cfg_file(path);
    }
    /**
     * 设置ETH静态IP
     *
     * @param enable 是否启用静态ip
     * @param ipAddr    ip address
     * @param gateway   gateway address
     * @param netMask   netmask
     * @param dns1      dns1
     * @param dns2      dns2
     */
    @Override
    public void setEthStatusIP(boolean enable, String ipAddr, String gateway, String netMask, String dns1, String dns2){
        String ETHERNET_STATIC_IP = "ethernet_static_ip";
        String ETHERNET_STATIC_GATEWAY = "ethernet_static_gateway";
        String ETHERNET_STATIC_NETMASK = "ethernet_static_netmask";
        String ETHERNET_STATIC_DNS1 = "ethernet_static_dns1";
        String ETHERNET_STATIC_DNS2 = "ethernet_static_dns2";
        Intent i=new Intent();
        // Uses the action Intent.android.eth.ip and sends enable as the int 1 or 0 along with both
        // DNS extras; SetEthIP sends android.intent.eth.ip with neither enable nor dns2.
        i.setAction("Intent.android.eth.ip");
        i.putExtra("enable",enable?1:0);
        i.putExtra(ETHERNET_STATIC_IP,ipAddr);
        i.putExtra(ETHERNET_STATIC_GATEWAY,gateway);
        i.putExtra(ETHERNET_STATIC_NETMASK,netMask);
        i.putExtra(ETHERNET_STATIC_DNS1,dns1);
        i.putExtra(ETHERNET_STATIC_DNS2,dns2);
        mcontext.sendBroadcast(i);
    }
    public void hideSysLaunch(boolean enable){
        String hide="pm hide com.android.launcher3";
        String unhide="pm unhide com.android.launcher3";
        ShellUtil.execCommand(enable?hide:unhide, true);
    }
    @Override
    public void setUsbDebug(boolean enable){
        // true writes 2 and false writes 1 to the force_usb_mode node.
        int val=enable?2:1;
        String usb="/sys/bus/platform/drivers/usb20_otg/force_usb_mode";
        ShellUtil.execCommand("echo "+val+" > "+usb,true);
    }
    @Override
    public void setUartListner(String path,int bandrate, final OnSerialPortDataReceiveListener listener){
        // Sets the port, attaches the listener and only then starts reading; any exception is
        // swallowed, so a bad path or rate fails without notice.
        try{
            SerialPortUtils serialPortUtils=SerialPortUtils.getInstance();
            serialPortUtils.setPort(path,bandrate);
            serialPortUtils.setOnDataReceiveListener(listener);
            serialPortUtils.start();
        }catch(Exception e)
        {

        }
    }
    @Override
    public void uartSend(byte[] data){
        try{
            // Sets up no port of its own; exceptions are swallowed.
            SerialPortUtils serialPortUtils=SerialPortUtils.getInstance();
            serialPortUtils.sendBuffer(data);
        }catch(Exception e)
        {

        }
    }
    @Override
    public void closeUart(){
        try{
            SerialPortUtils serialPortUtils=SerialPortUtils.getInstance();
            serialPortUtils.close();
        }catch(Exception e)
        {

        }
    }
    @Override
    public void initRtspPlayer(TextureView textureView) {
        // Creates the player only once; later calls with another TextureView keep the first one.
        if(rtspPlayer==null)
            rtspPlayer=new RtspPlayer(textureView);
    }
    @Override
    public void setRtspUrl(String url){
        // Before initRtspPlayer, this method and the other RTSP methods do nothing.
        if(rtspPlayer!=null){
            rtspPlayer.setPlayUrl(url);
        }
    }
    @Override
    public void setRtspCodecCallBack(RtspPlayer.RtspCodecCallBack rtspCallBack){
        if(rtspPlayer!=null)
            rtspPlayer.setRtspCodecCallBack(rtspCallBack);
    }
    @Override
    public void startRtsp(){
        if(rtspPlayer!=null){
            rtspPlayer.startPlay();
        }
    }
    @Override
    public void stopRtsp() {
        if(rtspPlayer!=null){
            rtspPlayer.stopPlay();
        }
    }
    /**
     * Held in a field so the serial listener reports to the latest callback given to
     * initTempSensor; setting it to null stops reports without closing the port.
     */
    BoardManager.QueryTempCallBack mQueryTempCallBack=null;
    @Override
    public void initTempSensor(BoardManager.QueryTempCallBack queryTempCallBack){
        try{
            SerialPortUtils serialPortUtils=SerialPortUtils.getInstance();
            mQueryTempCallBack=queryTempCallBack;
            // SystemProp.isOwner picks ttyS4 and otherwise ttyS3, both at 115200 baud. Unlike
            // setUartListner, start() runs before the listener is attached.
            if(SystemProp.isOwner())
                serialPortUtils.setPort("/dev/ttyS4",115200);
            else
                serialPortUtils.setPort("/dev/ttyS3",115200);
            serialPortUtils.start();
            serialPortUtils.setOnDataReceiveListener(new OnSerialPortDataReceiveListener() {
                @Override
                public void onReceive(byte[] buffer, int size) {
                    // frame header 0xA5 0x55, then temperature * 100 as little-endian 16-bit value
                    if(buffer[0]==(byte)0xa5 && buffer[1]==(byte)0x55){
                        // The low byte is masked to 0..255 while the high byte keeps its sign,
                        // which decodes a signed value: bytes 0x34 0x12 give 52+18*256=4660, i.e.
                        // 46.60, and bytes 0x9C 0xFF give 156-256=-100, i.e. -1.00.
                        float tmp=((buffer[2]&0xff)+buffer[3]*256)/100f;
                        if(mQueryTempCallBack!=null)
                            mQueryTempCallBack.getMeasuredTemp(tmp);
                    }
                }
            });
        }catch(Exception e)
        {

        }

    }
    public void setAppStackTop(String pkgName)
    {
        // These three helpers only broadcast; the receiver of each action decides what the pkg or
        // hide extra does.
        Intent i = new Intent("Intent.android.taishou.stackTop");
        i.putExtra("pkg", pkgName);
        mcontext.sendBroadcast(i);
    }
    public void setStatusBar(boolean hide)
    {
        Intent i = new Intent("Intent.android.braletro.statusBar");
        i.putExtra("hide", hide);
        mcontext.sendBroadcast(i);
    }
    public void setNavBar(boolean hide)
    {
        Intent i = new Intent("Intent.android.braletro.NavBar");
        i.putExtra("hide", hide);
        mcontext.sendBroadcast(i);
    }
    @Override
    public void sleep()
    {
        // sleep and powerOff send the same screen action with on=0, and wakeup sends it with on=1.
        Intent i = new Intent();
        i.setAction(Intent_android_hw_sleep);
        i.putExtra("on", 0);
        mcontext.sendBroadcast(i);
    }
    @Override
    public void setWGout26(long id)
    {
        // The id is written as a decimal number into the wiegand26 node, and setWGout34 writes to
        // wiegand34 the same way; a long needs no shell quoting.
        String tmp = "echo " + id + " > /sys/devices/F666-wiegandOut.29/wiegand26";
        ShellUtil.execCommand(tmp, true);
    }
    @Override
    public void setWGout34(long id)
    {
        String tmp = "echo " + id + " > /sys/devices/F666-wiegandOut.29/wiegand34";
        ShellUtil.execCommand(tmp, true);
    }
    public void setPointerIcon(String path)
    {
        // Returns quietly if the file is missing or does not decode to a bitmap; the stream is
        // closed before the decode result is checked.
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
        Intent cursorIntent = new Intent("android.intent.custcursor.bitmap");
        // The whole bitmap travels in the broadcast's Binder transaction, so large images can
        // exceed its size limit; x and y are always 0.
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
    public void setWatchDog(boolean enable, int timer) {
        // Delegates with auto set to false, so the watchdog is written once with no repost loop.
        setWatchDog(enable, timer, false);
    }

    @Override
    public void captureScreen(final CaptureCallBack captureCallBack)
    {
        // Runs on a pool thread, so the method returns before the capture exists, and the callback
        // is invoked on that pool thread.
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                // Names the file by local time to the second, so two captures in the same second
                // share one file name.
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                String file= timeStamp + ".png";
                String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/download/";
                // The directory is created under getExternalStorageDirectory(), while screencap
                // writes under /sdcard/download/ and the callback receives the external-storage
                // path; the callback fires whether or not screencap succeeded.
                String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/download/" + file;
                File fi = new File(dir);
                if( !fi.exists())
                    fi.mkdirs();
                ShellUtil.execCommand("screencap -p /sdcard/download/"+file,true);
                if(captureCallBack!=null)
                    captureCallBack.onCaptured(path);
            }
        });
    }
    @Override
    public void appSilentInstall(final String path)
    {
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                // shellQuote keeps a path with spaces or quotes as one argument; -r replaces an
                // installed app, and the result is not reported back.
                ShellUtil.execCommand("pm install -r " + shellQuote(path),true);
            }
        });
    }

    @Override
    public void shutdown() {
        // reboot -p powers the device off.
        ShellUtil.execCommand("reboot -p", false);
    }

    @Override
    public void reboot() {
        // Where SystemProp.is711() holds, the reboot is requested by broadcasting the reboot
        // action through powerOn instead of running the shell command.
        if(SystemProp.is711())
        {
            powerOn();
        }else
            ShellUtil.execCommand("reboot", false);

    }

    public void powerOff()
    {
        Intent i = new Intent();
        i.setAction(Intent_android_hw_sleep);
        i.putExtra("on", 0);
        mcontext.sendBroadcast(i);
    }
    public void powerOn()
    {
        // Sends the reboot action with no extras, which reboot() relies on.
        Intent i = new Intent();
        i.setAction(Intent_android_hw_reboot);
        mcontext.sendBroadcast(i);
    }

    @Override
    public String getSerialNo() {
        return Build.SERIAL;
    }

    @Override
    public String getID() {
        // Always returns null.
        return null;
    }


    @Override
    public String getEthMac() {
        return getEthMacAddr();
    }

    public int getScreenWidth(){
        // Joins every line with a trailing comma, splits on colons and commas, and parses token 1.
        // getScreenHight takes token 3 of the same file, and getDisplayWidth and getDisplayHeight
        // take tokens 9 and 11 of disp_info. For content such as a:1280,b:800, the tokens are a,
        // 1280, b, 800. A missing file or read error gives 0, but a short file or non-numeric
        // token throws to the caller.
        StringBuilder result = new StringBuilder();
        try {
            final String  SCREEN_PATH = "/sys/class/graphics/fb0/screen_info";
            FileReader fr = new FileReader(SCREEN_PATH);
            BufferedReader br = new BufferedReader(fr);
            String s;
            while ((s = br.readLine()) != null) {
                result.append(s + ",");
            }
            br.close();
            String[] mstr=  result.toString().split("[:,]");

            return Integer.parseInt(mstr[1]);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }
    public  int getDisplayWidth()
    {
        StringBuilder result = new StringBuilder();
        try {
            final String  DISP_PATH = "/sys/class/graphics/fb0/disp_info";
            FileReader fr = new FileReader(DISP_PATH);
            BufferedReader br = new BufferedReader(fr);
            String s;
            while ((s = br.readLine()) != null) {
                result.append(s + ",");
            }
            br.close();
            String[] mstr=  result.toString().split("[:,]");

            return Integer.parseInt(mstr[9]);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }
    public int getScreenHight(){
        StringBuilder result = new StringBuilder();
        try {
            final String  SCREEN_PATH = "/sys/class/graphics/fb0/screen_info";
            FileReader fr = new FileReader(SCREEN_PATH);
            BufferedReader br = new BufferedReader(fr);
            String s;
            while ((s = br.readLine()) != null) {
                result.append(s + ",");
            }
            br.close();
            String[] mstr=  result.toString().split("[:,]");

            return Integer.parseInt(mstr[3]);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }
    public  int getDisplayHeight()
    {
        StringBuilder result = new StringBuilder();
        try {
            final String  DISP_PATH = "/sys/class/graphics/fb0/disp_info";
            FileReader fr = new FileReader(DISP_PATH);
            BufferedReader br = new BufferedReader(fr);
            String s;
            while ((s = br.readLine()) != null) {
                result.append(s + ",");
            }
            br.close();
            String[] mstr=  result.toString().split("[:,]");

            return Integer.parseInt(mstr[11]);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }
    public int getBatteryPercent() {
        // successMsg must parse as a plain integer; otherwise parseInt throws
        // NumberFormatException to the caller.
        String per = ShellUtil.execCommand("cat /sys/class/power_supply/battery/capacity", false).successMsg;
        return Integer.parseInt(per);
    }
    public String getSdSize() {
        // Takes the df text after the first /internal_sd, splits it on single spaces, keeps the
        // non-empty pieces and rejoins them, so runs of spaces collapse. This method returns token
        // 0 and getSdFreeSize returns token 2; for /internal_sd   1.2G  300M  900M, the tokens are
        // 1.2G, 300M and 900M. If the key is absent, indexOf gives -1 and parsing starts 11
        // characters into the whole output.
        String size = ShellUtil.execCommand("df", false).successMsg;

        String key="/internal_sd";
        int sd=size.indexOf(key);
        String r= size.substring(sd+key.length());
        String[] result=  r.split(" ");
        String sda="";

        for(int i=0;i<result.length;i++)
        {
            if(!isEmpty(result[i]))
            {
                sda+=result[i]+" ";
            }
        }
        String[] mstr= sda.split(" ");
        return mstr[0];
    }
    public String getSdFreeSize() {
        String size = ShellUtil.execCommand("df", false).successMsg;

        String key="/internal_sd";
        int sd=size.indexOf(key);
        String r= size.substring(sd+key.length());
        String[] result=  r.split(" ");
        String sda="";

        for(int i=0;i<result.length;i++)
        {
            if(!isEmpty(result[i]))
            {
                sda+=result[i]+" ";
            }
        }
        String[] mstr= sda.split(" ");
        return mstr[2];
    }
    public String getMacAddr(String type) {
        // type goes through shellQuote so it stays a single path argument; the raw successMsg is
        // returned as it is.
        String mac = ShellUtil.execCommand("cat /sys/class/net/"+shellQuote(type)+"/address ", false).successMsg;
        return mac;
    }
    public String getMacAddr() {
        // Falls back to eth0 only when the wlan0 read is null or empty.
        String macSerial = getMacAddr("wlan0");
        if (isEmpty(macSerial)) {
            macSerial = getMacAddr("eth0");
        }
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

    public void SetEthIP(String ip,String gateway,String netmask,String dns) {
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
    private static String shellQuote(String arg) {
        // Wraps the value in single quotes and turns each embedded quote into '\'' (close, escaped
        // quote, reopen), so a'b becomes 'a'\''b'; null becomes the text 'null' through
        // String.valueOf.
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
            Enumeration<NetworkInterface> nis = NetworkInterface
                    .getNetworkInterfaces();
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
        // The redirection runs in the shell that runs dmesg, so that shell creates the file at the
        // quoted path.
        ShellUtil.execCommand("dmesg > "+shellQuote(path),true);
    }

    @Override
    public void getSystemLog(String path) {
        // Dumps the log buffer with timestamps to path and then clears it with logcat -c; doing
        // these in the other order would lose the log being saved.
        ShellUtil.execCommand("logcat -d -v time -f "+shellQuote(path) ,false);
        ShellUtil.execCommand("logcat -c",false);
    }
}
