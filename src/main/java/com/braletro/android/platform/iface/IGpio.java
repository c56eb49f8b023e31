/*
 * Pin direction, level and gate control shared by F66Gpio, i618Gpio and i628Gpio.
 */
package com.braletro.android.platform.iface;

public interface IGpio {
	void initGate();
	void setGate(boolean close);
	void setInput(int gpio);
	void setOutput(int gpio);
	void set(int gpio, boolean high);
	boolean get(int gpio);
}
