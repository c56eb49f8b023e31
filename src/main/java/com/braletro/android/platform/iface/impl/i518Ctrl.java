/*
 * Switches the two backlight panel outputs and two touch controllers by writing 1 or 0 into sysfs
 * control files through FileUtil.
 */
package com.braletro.android.platform.iface.impl;

import com.braletro.android.utils.FileUtil;

public class i518Ctrl {
	public void setBackPannel(boolean light) {
		String str = "/sys/bus/platform/devices/rk29_backlight/pnl_control2";
		FileUtil.Write2File(str,""+(light?1:0));
	}

	public void setFrontPannel(boolean light) {
		String str = "/sys/bus/platform/devices/rk29_backlight/pnl_control1";
		FileUtil.Write2File(str,""+(light?1:0));
	}

	/**
	 * Writes the same flag to both touch controller files, 1 when close is true.
	 */
	public void setTouchPannel(boolean close) {
		String touch5d = "/sys/bus/i2c/devices/0-005d/tp_control";
		String touch14 = "/sys/bus/i2c/devices/0-0014/tp_control";
		FileUtil.Write2File(touch5d,""+(close?1:0));
		FileUtil.Write2File(touch14,""+(close?1:0));
	}
}
