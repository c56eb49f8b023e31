package com.braletro.android.platform.iface;

/**
 * Receives the result of IBraletroManager.captureScreen as a path string.
 */
public interface CaptureCallBack {
	void onCaptured(String path);
}
