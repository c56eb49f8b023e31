/*
 * One-method callback whose UsbInsert returns a String to its caller.
 */
package com.braletro.android.platform.iface;

public interface UsbInsertCallBack {
	/**
	 * usb插入返回
	 */
	String UsbInsert();
}
