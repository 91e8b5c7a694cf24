// Stand-in for ExoMedia's EMAudioPlayer (ExoMedia 2.x is not served): hands each call on to an
// android.media.MediaPlayer. Like ExoMedia's, a new data source replaces the one before it.
package com.devbrackets.android.exomedia;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;

public class EMAudioPlayer {
    private final MediaPlayer mediaPlayer = new MediaPlayer();

    public EMAudioPlayer(Context context) {
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        mediaPlayer.setOnPreparedListener(listener);
    }

    public void setDataSource(Context context, Uri uri) {
        mediaPlayer.reset();
        try {
            mediaPlayer.setDataSource(context, uri);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void prepareAsync() {
        mediaPlayer.prepareAsync();
    }

    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    public void start() {
        mediaPlayer.start();
    }

    public void pause() {
        mediaPlayer.pause();
    }
}
