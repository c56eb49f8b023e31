/*
 * An abstract activity base that runs a main camera preview and a second, IR camera preview on the
 * opposite facing. On resume it asks for camera, storage and phone-state permissions. Once they
 * are granted, it applies the shared mConfig settings to the main view, starts it, fills in unset
 * angles, saves the config and then opens the IR camera from the main view's settings. Each main
 * preview frame refreshes the cached preview size under a lock, and initDrawViewSize reads that
 * size to size the overlay SurfaceView. onPause stops both previews.
 */
package com.braletro.demo.ui.base;

import android.Manifest;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.SurfaceView;
import android.view.View;

import com.quavovik.cameraview.camera.CameraView;
import com.quavovik.cameraview.camera.Size;
import com.braletro.demo.R;
import com.braletro.demo.utils.DisplayUtil;
import com.braletro.demo.utils.SharedPrefUtils;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

/**
 * 相机界面封装
 * 
 */
public abstract class CameraActivity extends BaseActivity {
	/**
	 * Stays null until the first main preview frame arrives, so initDrawViewSize needs at least
	 * one frame before it runs.
	 */
	private Size ratio;
	public CameraView mCameraView;
	public CameraView mIRCameraView;
	/**
	 * Holds only the most recent IR frame, replaced on each callback.
	 */
	private byte[] irData;
	/** 绘制相关 **/
	private int screenW = 0;
	private SurfaceView sfv_draw_view;
	/**
	 * Guards ratio and mConfig.screenZoon, which the preview callback writes.
	 */
	private final Object lock = new Object();
	private float scale_bit = 1;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		screenW = DisplayUtil.getDisplayMetrics(getApplicationContext()).widthPixels;
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initView() {
		mCameraView = findViewById(R.id.camera);
		sfv_draw_view = findViewById(R.id.sfv_draw_view);
	}

	@Override
	protected void initEvent() {
		if (mCameraView != null) {

			mCameraView.addCallback(new CameraView.Callback() {
				@Override
				public void onPreviewFrame(final byte[] data, Camera c) {

					synchronized (lock) {
						// In portrait the sensor size is swapped to match the upright screen, so a
						// 640x480 preview becomes 480x640.
						ratio = mCameraView.getCameraResolution();
						if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
							ratio = Size.inverse(ratio);
						}
						mConfig.screenZoon = mCameraView.getScale();
					}

				}
			});
		}
	}

	/***
	 * 初始化画框大小
	 */
	public void initDrawViewSize() {
		// scale_bit maps preview pixels onto the screen width; for example, screenW 1080 and a
		// preview width of 720 give 1.5.
		scale_bit = 1;
		int width = 0, height = 0;
		if (mCameraView.getAdjustViewBounds()) {
			if (ratio.getWidth() <= screenW) {
				scale_bit = (float) screenW / (float) (ratio.getWidth());
				width = screenW;
			} else {
				width = screenW;
				scale_bit = (float) screenW / (float) (ratio.getWidth());
			}
			height = (int) (width / ratio.toFloat());
		} else {
			width = (int) (ratio.getWidth() * scale_bit);
			height = (int) (width / ratio.toFloat());
		}
		sfv_draw_view.getLayoutParams().height = height;
		sfv_draw_view.getLayoutParams().width = width;
		sfv_draw_view.requestLayout();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The request runs on every resume, so the full camera setup repeats whenever the activity
		// returns.
		RxPermissions rxPermission = new RxPermissions(this);
		rxPermission.request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_PHONE_STATE).subscribe(new Consumer<Boolean>() {
			@Override
			public void accept(Boolean granted) throws Exception {
				if (granted) {
					mCameraView.setAdjustViewBounds(mConfig.isAdjustView);
					mCameraView.setFacing(mConfig.cameraFacing);
					mCameraView.setCameraResolution(mConfig.previewSizeWidth, mConfig.previewSizeHeight);
					// -1 marks an unset angle: the view's current orientation is taken and stored
					// back, so later sessions reuse it.
					mConfig.cameraAngle = mConfig.cameraAngle == -1 ? mCameraView.getDisplayOrientation() : mConfig.cameraAngle;
					mCameraView.setDisplayOrientation(mConfig.cameraAngle);
					mCameraView.adjustVertical(mConfig.screenrRotate90);
					mCameraView.start();

					// In the same way, an unset sdkAngle is filled from getSdkOrientation for the
					// configured facing.
					mConfig.sdkAngle = mConfig.sdkAngle == -1 ? getSdkOrientation(mConfig.cameraFacing) : mConfig.sdkAngle;

					// Saves the config with the angles just derived.
					SharedPrefUtils.putObject(getApplicationContext(), "DEMO_CONFIG", mConfig);

					// The IR camera opens only after the main camera has started, because it
					// copies the main camera's facing, orientation and resolution.
					openIRCamera();
				} else {
					showLongToast(getApplicationContext(), "请同意软件的权限，才能继续使用");
				}
			}
		});
	}

	/**
	 * 开启红外相机
	 */
	public void openIRCamera() {

		// The frame callback is registered once, on the first open, and later opens reuse it.
		if (mIRCameraView == null) {
			mIRCameraView = findViewById(R.id.ir_camera);
			mIRCameraView.addCallback(new CameraView.Callback() {
				@Override
				public void onPreviewFrame(final byte[] data, Camera c) {
					irData = data;
				}
			});
		}

		int facing = mCameraView.getFacing() == Camera.CameraInfo.CAMERA_FACING_FRONT ? Camera.CameraInfo.CAMERA_FACING_BACK
				: Camera.CameraInfo.CAMERA_FACING_FRONT;
		mIRCameraView.setVisibility(View.VISIBLE);
		mIRCameraView.setDisplayOrientation(mCameraView.getDisplayOrientation());
		Size resolution = mCameraView.getCameraResolution();

		mIRCameraView.adjustVertical(mConfig.screenrRotate90);
		mIRCameraView.start(facing, mConfig.screenIrZoon, resolution, true);
	}

	/**
	 * 关闭红外相机
	 */
	public void closeIRCamera() {

		// Before the first open there is no IR view to close.
		if (mIRCameraView == null) {
			return;
		}

		if (mIRCameraView.isCameraOpened()) {
			mIRCameraView.stop();
		}
		mIRCameraView.setVisibility(View.GONE);
	}

	/**
	 * 切换摄像头
	 */
	public void swichCamera() {
		// When both views exist, both are stopped first; the IR camera then takes the main
		// camera's old facing and the main camera takes the opposite one.
		int facing = mCameraView.getFacing();

		if (mIRCameraView != null && mCameraView != null) {
			mIRCameraView.stop();
			mCameraView.stop();

			mIRCameraView.setFacing(facing);
			mIRCameraView.start();
			mCameraView.setFacing(facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? Camera.CameraInfo.CAMERA_FACING_BACK
					: Camera.CameraInfo.CAMERA_FACING_FRONT);
			mCameraView.start();

		} else {
			mCameraView.setFacing(facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? Camera.CameraInfo.CAMERA_FACING_BACK
					: Camera.CameraInfo.CAMERA_FACING_FRONT);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		if (mCameraView != null) {
			mCameraView.stop();
		}

		if (mIRCameraView != null && mIRCameraView.isCameraOpened()) {
			mIRCameraView.stop();
		}
		super.onPause();
	}

	/**
	 * 获取SDK 显示角度
	 * 
	 * @param facing
	 *            摄影头标识
	 * @return 显示角度
	 */
	private int getSdkOrientation(int facing) {
		// Landscape gives 0; in portrait, the back camera gives 90 and the front camera gives 270.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			return 0;
		}

		return facing == Camera.CameraInfo.CAMERA_FACING_BACK ? 90 : 270;
	}
}
