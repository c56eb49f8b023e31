package com.braletro.android.platform.stream;

import android.view.TextureView;

/**
 * Plays an RTSP stream on a TextureView.
 */
public class RtspPlayer {
    private final TextureView textureView;
    private String url;
    private RtspCodecCallBack callBack;

    public RtspPlayer(TextureView textureView) {
        this.textureView = textureView;
    }

    public void setPlayUrl(String url) {
        this.url = url;
    }

    public void setRtspCodecCallBack(RtspCodecCallBack callBack) {
        this.callBack = callBack;
    }

    public void startPlay() {
    }

    public void stopPlay() {
    }

    /**
     * Receives each H.264 NAL unit as it is queued to the decoder.
     */
    public interface RtspCodecCallBack {
        void onFrame(byte[] frame, int size);
    }
}
