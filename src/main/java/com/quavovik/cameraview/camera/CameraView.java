/*
 * Opens the first camera whose facing matches and picks the supported preview size nearest the
 * requested resolution. The preview is attached to the inner TextureView's surface either at once
 * or when that surface becomes available. Each preview frame goes to every added Callback in the
 * order they were added. The chosen size replaces resolution, which onMeasure uses with
 * displayOrientation to set the view's height when adjustViewBounds is on. stop releases the
 * camera, and start must run again to preview.
 */
package com.quavovik.cameraview.camera;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.TextureView;
import android.widget.FrameLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Previews a camera (android.hardware.Camera) on a TextureView inside it, and hands each preview
 * frame to the callbacks added with addCallback.
 */
public class CameraView extends FrameLayout {
    private final TextureView textureView;
    private final List<Callback> callbacks = new ArrayList<>();
    private Camera camera;
    private int facing = Camera.CameraInfo.CAMERA_FACING_BACK;
    /**
     * The requested size until start picks a supported one; after that, the size in use.
     */
    private Size resolution = new Size(640, 480);
    private int displayOrientation;
    private boolean adjustViewBounds;
    private float scale = 1;

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textureView = new TextureView(context);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The surface may arrive before or after start; showOn here covers the case where start
        // ran first.
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                showOn(surface);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Returning true lets the TextureView release the surface itself.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
    }

    public interface Callback {
        void onPreviewFrame(byte[] data, Camera camera);
    }

    public void addCallback(Callback callback) {
        callbacks.add(callback);
    }

    public void setFacing(int facing) {
        this.facing = facing;
    }

    public int getFacing() {
        return facing;
    }

    public void setCameraResolution(int width, int height) {
        resolution = new Size(width, height);
    }

    /** The preview size in use once started: the supported size nearest the one asked for. */
    public Size getCameraResolution() {
        return resolution;
    }

    public void setDisplayOrientation(int displayOrientation) {
        this.displayOrientation = displayOrientation;
        if (camera != null) {
            // Applied to an open camera at once; start applies it to a camera opened later.
            camera.setDisplayOrientation(displayOrientation);
        }
        requestLayout();
    }

    public int getDisplayOrientation() {
        return displayOrientation;
    }

    /** When on, the view's height follows the preview's aspect ratio. */
    public void setAdjustViewBounds(boolean adjustViewBounds) {
        this.adjustViewBounds = adjustViewBounds;
        requestLayout();
    }

    public boolean getAdjustViewBounds() {
        return adjustViewBounds;
    }

    /** Turns the preview a quarter, for a screen mounted on its side. */
    public void adjustVertical(boolean vertical) {
        textureView.setRotation(vertical ? 90 : 0);
    }

    /** The zoom applied to the preview. */
    public float getScale() {
        return scale;
    }

    public boolean isCameraOpened() {
        return camera != null;
    }

    public void start(int facing, float zoom, Size resolution, boolean adjustViewBounds) {
        setFacing(facing);
        scale = zoom;
        // The zoom scales the TextureView, not the camera.
        textureView.setScaleX(zoom);
        textureView.setScaleY(zoom);
        setCameraResolution(resolution.getWidth(), resolution.getHeight());
        setAdjustViewBounds(adjustViewBounds);
        start();
    }

    /** Opens the camera with the facing set, and previews it at the nearest supported size. */
    public void start() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // The loop stops at the first matching camera, and it doesn't run at all when a camera is
        // already open, so that camera is reconfigured rather than a second one opened.
        for (int id = 0; id < Camera.getNumberOfCameras() && camera == null; id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facing) {
                camera = Camera.open(id);
            }
        }
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size best = null;
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            // Nearest by the sum of the width and height differences, with ties keeping the
            // earlier size: asking for 640x480 among 640x360 (120) and 720x480 (80) picks 720x480.
            if (best == null || distance(size) < distance(best)) {
                best = size;
            }
        }
        parameters.setPreviewSize(best.width, best.height);
        camera.setParameters(parameters);
        // Later starts measure distance from this size, not from the first request.
        resolution = new Size(best.width, best.height);
        camera.setDisplayOrientation(displayOrientation);
        camera.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera c) {
                for (Callback callback : callbacks) {
                    callback.onPreviewFrame(data, c);
                }
            }
        });
        camera.startPreview();
        // If the surface exists, the preview is attached now; otherwise onSurfaceTextureAvailable
        // attaches it.
        if (textureView.isAvailable()) {
            showOn(textureView.getSurfaceTexture());
        }
        requestLayout();
    }

    public void stop() {
        if (camera != null) {
            // The callback is cleared first, so no frame reaches the callbacks after release.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private int distance(Camera.Size size) {
        return Math.abs(size.width - resolution.getWidth()) + Math.abs(size.height - resolution.getHeight());
    }

    private void showOn(SurfaceTexture surface) {
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewTexture(surface);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (adjustViewBounds) {
            // An orientation of 90 or 270 swaps width and height: 640x480 at 90 gives 480x640, a
            // ratio of 0.75, so a view 300 px wide becomes 400 px tall.
            Size shown = displayOrientation % 180 == 0 ? resolution : Size.inverse(resolution);
            int width = MeasureSpec.getSize(widthMeasureSpec);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (width / shown.toFloat()), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
