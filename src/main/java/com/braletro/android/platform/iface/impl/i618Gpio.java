/*
 * Drives pins and the two HDMI outputs through sysfs files via FileUtil. Pin numbers are a base
 * plus bank times 8 plus index. The gate is pin Gpio3D5, which initGate exports so that setGate
 * can switch it to output and then set its level.
 */
package com.braletro.android.platform.iface.impl;

import com.braletro.android.platform.iface.IGpio;
import com.braletro.android.utils.FileUtil;

public class i618Gpio implements IGpio {
	/**
	 * PIN_BASE is 160, so Gpio0B6 = 160+8+6 = 174 and Gpio0A7 = 160+8-1 = 167; Gpio3D5 instead
	 * counts from 32*8 = 256, giving 256+24+5 = 285.
	 */
	private final int PIN_BASE = 32 * 5;
	private final int NUM_GROUP = 32;
	private final String gpioNumPath = "/sys/class/gpio/gpio";
	private final String gpioExport = "/sys/class/gpio/export";
	public final int Gpio0B6 = PIN_BASE + 8 + 6;
	public final int Gpio0B7 = PIN_BASE + 8 + 7;
	public final int Gpio0B4 = PIN_BASE + 8 + 4;
	public final int Gpio0A7 = PIN_BASE + 8 - 1;
	public final int Gpio3D5 = 32*8 + 3*8 + 5;
	public final int Gpio3D6 = 32*8 + 3*8 + 6;
	public final String GpioOutputMode = "out";
	public final String GpioInputMode = "in";
	public final int High = 1;
	public final int Low = 0;

	public i618Gpio() {

	}

	public void setGate(boolean close) {
		setOutput(Gpio3D5);
		set(Gpio3D5, close);
	}
	/**
	 * Exporting creates the /sys/class/gpio/gpio285 directory that setGate writes into, so this
	 * must run before setGate.
	 */
	public void initGate() {
		FileUtil.Write2File(gpioExport, Gpio3D5);
	}

	public void setHDMIEnable(boolean open) {
		String str = "/sys/class/display/HDMI/enable";
		int value = open ? 1:0;
		FileUtil.Write2File(str,""+value);
	}

	public void setHDMI2Enable(boolean open) {
		String str = "/sys/class/display/HDMI2/enable";
		int value = open ? 1:0;
		FileUtil.Write2File(str,""+value);
	}

	public void setInput(int gpio) {
		String str = gpioNumPath + gpio + "/direction";
		FileUtil.Write2File(str,GpioInputMode);
	}

	public void setOutput(int gpio) {
		String str = gpioNumPath + gpio + "/direction";
		FileUtil.Write2File(str,GpioOutputMode);
	}

	public void set(int gpio, boolean high) {
		String str = gpioNumPath + gpio + "/value";
		FileUtil.Write2File(str,""+(high?High:Low));
	}

	/**
	 * Returns true when the value file reads 0 and false for any other number; parseInt throws
	 * NumberFormatException if the text is not a bare integer.
	 */
	public boolean get(int gpio) {
		String retVal;
		String str = gpioNumPath + gpio + "/value";
		retVal = FileUtil.Read4File(str);
		if(Integer.parseInt(retVal) == 0) {
			return true;
		} else {
			return false;
		}
	}
}
