/*
 * Drives pins through /sys/class/gpio files via FileUtil. The gate is pin GPIO_RST (263), whose
 * value setGate writes directly; because initGate and setGate neither export it nor set its
 * direction, that pin must already be exported and set to output.
 */
package com.braletro.android.platform.iface.impl;

import com.braletro.android.platform.iface.IGpio;
import com.braletro.android.utils.FileUtil;

public class i628Gpio implements IGpio {
	private final int PIN_BASE = 32 * 5;
	private final int NUM_GROUP = 32;
	private final String gpioNumPath = "/sys/class/gpio/gpio";
	private final String gpioExport = "/sys/class/gpio/export";
	public final String GpioOutputMode = "out";
	public final String GpioInputMode = "in";
	public final int High = 1;
	public final int Low = 0;
	public final int GPIO_INT=262;
	public final int GPIO_RST=263;

	public i628Gpio() {

	}

	public void setInput(int gpio) {
		String str = gpioNumPath + gpio + "/direction";
		FileUtil.Write2File(str,GpioInputMode);
	}

	@Override
	public void initGate() {

	}

	public void setGate(boolean close) {
	    set(GPIO_RST,close);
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
