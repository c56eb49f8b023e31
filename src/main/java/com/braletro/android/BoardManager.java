/*
 * Routes board hardware and system calls (relay, lamps, power, updates, UART, Wiegand output,
 * RTSP, temperature) through one shared instance to a backend created on first init. The singleton
 * comes from a lazily loaded holder class. getInstance(Context) both fetches and initializes it,
 * while getInstance() only fetches. Apart from getID, which answers locally, each interface method
 * passes its arguments and result straight through to api, so callers must run init before any of
 * them.
 */
package com.braletro.android;

import android.content.Context;
import android.view.TextureView;

import com.braletro.android.platform.BraletroApiImpl;
import com.braletro.android.platform.SystemProp;
import com.braletro.android.platform.iface.CaptureCallBack;
import com.braletro.android.platform.iface.IBraletroManager;
import com.braletro.android.platform.stream.RtspPlayer;
import com.vcoo.OnSerialPortDataReceiveListener;

/**
 * Facade that forwards every IBraletroManager call to one backing implementation chosen in init.
 * Until init has run, api is null and any forwarding method throws NullPointerException.
 */
public class BoardManager implements IBraletroManager {
    /**
     * Version string of this facade; Manager carries its own, separate value.
     */
    public static final String Version="1.32";
    /**
     * Does not initialize: if nothing has called init yet, the returned instance still has a null
     * backend.
     */
    public static BoardManager getInstance() {
        return SingletonHolder.instance;
    }
    /**
     * Can be called repeatedly, because init only builds the backend while api is null. The
     * Context from the first call is kept and later ones are ignored.
     */
    public static BoardManager getInstance(Context context) {
        SingletonHolder.instance.init(context);
        return SingletonHolder.instance;
    }
    /**
     * Set once by init and never replaced or cleared afterwards within this class.
     */
    private IBraletroManager api;
    private BoardManager() {
    }
    public void init(Context context) {
        // The null check makes init a one-time step; calling it again with another Context returns
        // without change.
        if(api==null) {
            if (SystemProp.isOwner()) {
                api = new BraletroApiImpl(context);
            } else {
                api = new BraletroApiImpl(context);
            }

        }
    }
    @Override
    public void setGate(boolean on) {

        api.setGate(on);
    }

    @Override
    public void setRed(boolean on) {

        api.setRed(on);
    }

    @Override
    public void setWhite(boolean on) {
        api.setWhite(on);
    }

    @Override
    public void setGreen(boolean on) {
        api.setGreen(on);
    }

    @Override
    public void setLcdBackLight(int bright) {
        api.setLcdBackLight(bright);
    }

    @Override
    public void captureScreen(CaptureCallBack captureCallBack) {
        api.captureScreen(captureCallBack);
    }

    @Override
    public void appSilentInstall(String apkPath) {
        api.appSilentInstall(apkPath);
    }

    @Override
    public void shutdown() {
        api.shutdown();
    }

    @Override
    public void sleep() {
        api.sleep();

    }

    @Override
    public void reboot() {
        api.reboot();
    }

    @Override
    public void wakeup() {
        api.wakeup();
    }
    @Override
    public void setWatchDog(boolean enable, int timer) {
        api.setWatchDog(enable, timer);
    }


    @Override
    public void getKernelLog(String path) {
        api.getKernelLog(path);
    }

    @Override
    public void getSystemLog(String path) {
        api.getSystemLog(path);
    }

    @Override
    public String getWifiMacAddr() {
        return api.getWifiMacAddr();
    }

    @Override
    public String getSerialNo() {
        return api.getSerialNo();
    }

    /**
     * Returns null directly without touching api, so unlike the other getters it works even before
     * init.
     */
    @Override
    public String getID() {
        return null;
    }

    @Override
    public String getEthMac() {
        return api.getEthMac();
    }

    /**
     * Both arrays are passed to the backend as given; this class does not check their lengths or
     * contents.
     */
    @Override
    public void setPowerTimer(boolean enable, int[] onunix, int[] offunix) {
        api.setPowerTimer(enable, onunix, offunix);
    }

    @Override
    public void startApp(String packname) {
        api.startApp(packname);
    }

    @Override
    public void hideSystemLaunch(boolean hide) {
        api.hideSystemLaunch(hide);
    }

    @Override
    public void hideNavBar(boolean hide) {
        api.hideNavBar(hide);
    }

    @Override
    public void hideStatusBar(boolean hide) {
        api.hideStatusBar(hide);
    }

    @Override
    public String getUsbPath() {
        return api.getUsbPath();
    }

    @Override
    public void setAppWatchdog(boolean enable, String packageName, int time) {
        api.setAppWatchdog(enable, packageName, time);
    }

    @Override
    public void patchFromFile(String path) {
        api.patchFromFile(path);
    }

    @Override
    public void updateFromFile(String path) {
        api.updateFromFile(path);
    }

    @Override
    public void updateBootLogo(String path) {
        api.updateBootLogo(path);
    }

    @Override
    public void updateScreenConfig(String path) {
        api.updateScreenConfig(path);
    }

    @Override
    public void setEthStatusIP(boolean use, String ip, String gw, String mask, String dns1, String dns2) {
        api.setEthStatusIP(use, ip, gw, mask, dns1, dns2);
    }

    @Override
    public void setUsbDebug(boolean on) {
        api.setUsbDebug(on);
    }

    @Override
    public void setUartListner(String port, int baudrate, OnSerialPortDataReceiveListener cb) {
        api.setUartListner(port, baudrate, cb);
    }

    @Override
    public void uartSend(byte[] data) {
        api.uartSend(data);
    }

    @Override
    public void setWGout26(long data26) {
        api.setWGout26(data26);
    }

    @Override
    public void setWGout34(long data34) {
        api.setWGout34(data34);
    }

    @Override
    public void closeUart() {
        api.closeUart();
    }

    @Override
    public void initRtspPlayer(TextureView textureView) {
        api.initRtspPlayer(textureView);
    }

    @Override
    public void setRtspUrl(String rtspUrl) {
        api.setRtspUrl(rtspUrl);
    }

    @Override
    public void setRtspCodecCallBack(RtspPlayer.RtspCodecCallBack rtspCallBack) {
        api.setRtspCodecCallBack(rtspCallBack);
    }

    @Override
    public void startRtsp() {
        api.startRtsp();
    }

    @Override
    public void stopRtsp() {
        api.stopRtsp();
    }

    @Override
    public void initTempSensor(QueryTempCallBack mQueryTempCallBack) {
        api.initTempSensor(mQueryTempCallBack);
    }

    /**
     * Holder idiom: the JVM loads this class, and so creates the single BoardManager, only on
     * first access from getInstance, and class initialization runs once.
     */
    private static class SingletonHolder {
        private static final BoardManager instance = new BoardManager();
    }

    /**
     * Callback type passed through initTempSensor to the backend, carrying a measured temperature
     * as a float; Manager.initTempSensor takes the same type.
     */
    public interface QueryTempCallBack{
        void getMeasuredTemp(float temp);
    }

}
