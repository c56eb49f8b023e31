/*
 * Drives pins by writing sysfs files through FileUtil. Numbered pins use
 * /sys/class/gpio/gpio<N>/direction and value, while the relay gate and the red, green and white
 * LEDs use named files under /sys/class/custom_class/custom_dev/. Each true or on flag is written
 * as 1 and each false or off flag as 0.
 */
package com.braletro.android.platform.iface.impl;

import com.braletro.android.platform.iface.IGpio;
import com.braletro.android.utils.FileUtil;

public class F66Gpio implements IGpio{
	private final String gpioNumPath = "/sys/class/gpio/gpio";
	private final String gpioExport = "/sys/class/gpio/export";
	public final String GpioOutputMode = "out";
	public final String GpioInputMode = "in";
	public final int High = 1;
	public final int Low = 0;

	public final int RED_LED_CTL = 239;
	public final int GREEN_LED_CTL = 236;
	public final int WHITE_LED_CTL = 261;
	public final int  RELAY_CTL = 263;
	private final String gpioPath = "/sys/class/custom_class/custom_dev/";

	public void setInput(int gpio) {
		String str = gpioNumPath + gpio + "/direction";
		FileUtil.Write2File(str,GpioInputMode);
	}


	/**
	 * There is nothing to prepare, because setGate writes a named relay file rather than a
	 * numbered pin.
	 */
	@Override
	public void initGate() {

	}
	public void setGate(boolean close) {
		int value = close ? High : Low;
		String str = gpioPath + "/" + "relay";
		FileUtil.Write2File(str,value);
	}
	public void setOutput(int gpio) {
		String str = gpioNumPath + gpio + "/direction";
		FileUtil.Write2File(str,GpioOutputMode);
	}
	public void set(int gpio, boolean high) {
		String str = gpioNumPath + gpio + "/value";
		FileUtil.Write2File(str,high?High:Low);
	}

	/**
	 * Reads the pin's value file and returns true when it reads 0, so a low pin reports true; any
	 * other number gives false, and text that is not a bare integer makes parseInt throw
	 * NumberFormatException.
	 */
	public boolean get(int gpio) {
		String retVal;
		String str = gpioNumPath + gpio + "/value";
		retVal = FileUtil.Read4File(str);

		if (Integer.parseInt(retVal) == 0) {
			return true;
		} else {
			return false;
		}
	}
	public void setWhite(boolean on){
		int value = on ? High : Low;
		String str = gpioPath + "/" + "white_led";
		FileUtil.Write2File(str,value);
	}
	public void setRed(boolean on){
		int value = on ? High : Low;
		String str = gpioPath + "/" + "red_led";
		FileUtil.Write2File(str,value);
	}
	public void setGreen(boolean on){
		int value = on ? High : Low;
		String str = gpioPath + "/" + "green_led";
		FileUtil.Write2File(str,value);
	}


}
