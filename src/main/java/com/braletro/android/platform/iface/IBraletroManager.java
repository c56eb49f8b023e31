/*
 * Declares the board-control operations an app calls: identity and MAC queries, watchdogs,
 * backlight and LEDs, serial port, status and navigation bars, screen capture, power timer,
 * temperature sensor, RTSP playback, logs, Ethernet settings, power state, app install and launch,
 * system updates, gate and USB debugging. Some results come back through callbacks:
 * CaptureCallBack for captureScreen, BoardManager.QueryTempCallBack for initTempSensor and
 * RtspPlayer.RtspCodecCallBack for RTSP codec events.
 */
package com.braletro.android.platform.iface;

import android.view.TextureView;

import com.braletro.android.BoardManager;
import com.braletro.android.platform.stream.RtspPlayer;
import com.vcoo.OnSerialPortDataReceiveListener;

public interface IBraletroManager {
	String getID();

	String getSerialNo();

	void setWatchDog(boolean open, int time);

	void setAppWatchdog(boolean open, String pkg, int time);

	void setLcdBackLight(int level);

	void setWGout26(long cardNum);

	void setWGout34(long cardNum);

	void setUartListner(String device, int baudrate, OnSerialPortDataReceiveListener listener);

	void uartSend(byte[] sendInfo);

	void closeUart();

	void hideStatusBar(boolean enable);

	void hideNavBar(boolean enable);

	void captureScreen(CaptureCallBack callBack);

	String getUsbPath();

	String getEthMac();

	String getWifiMacAddr();

	void setPowerTimer(boolean open, int[] timesOn, int[] timesOff);

	void initTempSensor(BoardManager.QueryTempCallBack callBack);

	void initRtspPlayer(TextureView tv);

	void startRtsp();

	void setRtspUrl(String url);

	void stopRtsp();

	void setRtspCodecCallBack(RtspPlayer.RtspCodecCallBack callBack);

	void getKernelLog(String save_path);

	void getSystemLog(String save_path);

	void setWhite(boolean on);

	void setRed(boolean on);

	void setGreen(boolean on);

	void setEthStatusIP(boolean enable, String ip, String gateway, String netmask, String dns1, String dns2);

	void shutdown();

	void reboot();

	void sleep();

	void wakeup();

	void startApp(String appName);

	void appSilentInstall(String file_path);

	void updateFromFile(String filePath);

	void updateScreenConfig(String configPath);

	void updateBootLogo(String bootLogoPath);

	void patchFromFile(String patchPath);

	void hideSystemLaunch(boolean enable);

	void setGate(boolean close);

	void setUsbDebug(boolean open);
}
