/*
 * Older singleton entry point for the same board controls, kept alongside BoardManager and marked
 * deprecated. Unlike BoardManager, init builds a fresh BraletroApiImpl on every call, and
 * getInstance never initializes. Only part of the interface reaches the backend. Lamps, relay,
 * power, watchdogs, network, USB debug, logs and updates are forwarded, sometimes under another
 * method name or with an extra argument. The UART, RTSP, camera and screen-capture methods are
 * empty, and several getters return fixed values. Forwarding methods throw NullPointerException
 * until init has run; the empty ones never touch api.
 */
package com.braletro.android;

import android.content.Context;
import android.view.TextureView;

import bid.vcoo.plat.I2Cdm;

import com.braletro.android.platform.BraletroApiImpl;
import com.braletro.android.platform.iface.CaptureCallBack;
import com.braletro.android.platform.iface.IBraletroManager;
import com.braletro.android.platform.stream.RtspPlayer;
import com.vcoo.OnSerialPortDataReceiveListener;

/**
 * 斯柯实板控制类
 */
@Deprecated
public class Manager implements IBraletroManager {
    public static final String Version="1.10";
    /**
     * Null until init; replaced, not reused, on each init call.
     */
    private BraletroApiImpl api;

    /**
     * Returns the shared instance whether or not init has run.
     */
    public static Manager getInstance() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static final Manager instance = new Manager();
    }
    /**
     * Each call builds a new BraletroApiImpl, so calling init again discards the previous one along
     * with any state it held.
     */
    public void init(Context context) {
        api = new BraletroApiImpl(context);
    }
    private Manager() {
    }

    /**
     * 获取优盘的路径
     */
    public String getUsbPath() {return api.getUsbPath();}

    /*
     * ''''''''''''''''''''各种灯与继电器的输出控制'''''''''''''''''''
     */
    /**
     * 设置继电器的闭合还是断开
     */
    public void setGate(boolean on) {
        api.setGate(on);
    }


    /**
     * 设置白灯（补光灯）
     */
    public void setWhite(boolean on) {
        api.setWhite(on);
    }

    /**
     * 设置红灯
     */
    public void setRed(boolean on) {
        api.setRed(on);
    }

    /**
     * 设置绿灯
     */
    public void setGreen(boolean on) {
        api.setGreen(on);
    }

    /**
     * Empty: backlight, screen capture and silent install do nothing here, even after init.
     */
    public void setLcdBackLight(int bright) {
    }

    public void captureScreen(CaptureCallBack captureCallBack) {
    }
    public void appSilentInstall(String apkPath) {
    }

    /**
     * Always returns false; the gpio number is not read.
     */
    public boolean getGPIO(int gpio){
        return false;
    }
    public void startApp(String packname){
        api.startApp(packname);
    }

    @Override
    public void hideSystemLaunch(boolean hide) {
        // Routed to the backend's hideSysLaunch rather than to a method of the same name.
        api.hideSysLaunch(hide);
    }

    public void hideNavBar(boolean hide){
        api.hideNavBar(hide);
    }
    public void hideStatusBar(boolean hide){
         api.hideStatusBar(hide);
    }
    public void setPointerIcon(String icon){
        api.setPointerIcon(icon);
    }
    public void setWGout26(long data26){
        api.setWGout26(data26);
    }
    public void setWGout34(long data34){
        api.setWGout34(data34);
    }
    /**
     * The camera mirror, rotation and swap setters below are all empty.
     */
    public void setCameraBackMirror(boolean on) {

    }

    public void setCameraFrontMirror(boolean on) {

    }

    public void swapCameraBackRotation(int angles) {
    }

    public void swapCameraFrontRotation(int angles) {
    }

    public void swapCameraFrontBack(boolean on) {
    }


    /**
     * 定时开关机功能
     *
     * @param enable true为启用定时，false 为关闭所有定时
     * @param on     定时开机的时间
     * @param off    定时关机的时间
     */
    public void setPowerTimer(boolean enable, int[] on, int[] off) {
        api.setPowerTimer(enable, on, off);
    }

    /**
     * 重新设置App的看门狗
     *
     * @param packName   需要设置的包名称
     * @param suspendSec 设置看门狗的超时时间
     */
    public void setAppWatchdog(boolean enable, String packName, int suspendSec) {
        api.setAppWatchdog(enable, packName, suspendSec);
    }
    /**
     * 硬件休眠
     */
    public void sleep() {
        api.sleep();
    }

    /**
     * 硬件唤醒。
     */
    public void wakeup() {
        api.wakeup();
    }

    /**
     * 硬件关机
     */
    public void shutdown() {
        api.shutdown();
    }

    /**
     * 硬件重启
     */
    public void reboot() {
        api.reboot();
    }


    /**
     * 设置0S的WDT
     */
    public void setWatchDog(boolean onoff, int timeout) {
        // The backend method takes a third boolean; this wrapper always passes false for it.
        api.setWatchDog(onoff, timeout, false);
    }
    public void updateScreenConfig(String path) {
        // Goes straight to the static I2Cdm.set_cfg_file, so unlike the forwarding methods it does
        // not depend on init.
        I2Cdm.set_cfg_file(path);
    }

    /**
     * 本硬件使用的固定IP
     */
    public void setEthStatusIP(boolean on, String ip, String gw, String mask, String dns, String dns2) {
        api.setEthStatusIP(on, ip, gw, mask, dns, dns2);
    }

    /**
     * 设置USB数据线调试还是手机Tethering上网
     */
    public void setUsbDebug(boolean on) {
        api.setUsbDebug(on);
    }
    /**
     * The UART listener, send and close methods are empty, so no serial data is sent or received
     * through this class.
     */
    public void setUartListner(String port, int baudrate, OnSerialPortDataReceiveListener cb){

    }
    public void uartSend(byte[] data){

    }
    public void closeUart(){

    }
    /**
     * RTSP, temperature-sensor and updateScreen calls are accepted and ignored.
     */
    public void initRtspPlayer(TextureView textureView){}
    public void setRtspUrl(String url) {}
    public void setRtspCodecCallBack(RtspPlayer.RtspCodecCallBack rtspCallBack) {}
    public void startRtsp() {}
    public void stopRtsp() {}
    public void initTempSensor(BoardManager.QueryTempCallBack queryTempCallBack) {}
    public void updateScreen(String config) {}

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
        // These identity getters return null without consulting api.
        return null;
    }

    @Override
    public String getSerialNo() {
        return null;
    }

    @Override
    public String getID() {
        return null;
    }

    @Override
    public String getEthMac() {
        return null;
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
}
