/*
 * Sets the path and registers a prepared listener that turns looping on, then asks VideoView to
 * start, which happens once the player is prepared.
 */
package com.braletro.demo.ui.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.widget.VideoView;

/**
 * Plays one video, looping.
 */
public class MediaViewWidget extends VideoView {

    public MediaViewWidget(Context context) {
        super(context);
    }

    public void setPlaylist(String path) {
        setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(true);
            }
        });
        setVideoPath(path);
        start();
    }
}
