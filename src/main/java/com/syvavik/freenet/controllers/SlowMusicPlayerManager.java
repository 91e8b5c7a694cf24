/*
 * Plays a station stream through the platform MediaPlayer, the player used below API 21, with the
 * same shared-instance shape as the fast manager. setContext must come before setupPlayer, which
 * creates the player, hooks up its prepare and error listeners and requests audio focus. play
 * resets a playing stream, sets the new source and prepares it asynchronously, then reports
 * LOADING and posts a 20 s timeout; once the stream is prepared, togglePlayPause starts playback.
 * Failures in play, pause and focus handling are logged to Crittercism instead of being thrown.
 */
package com.syvavik.freenet.controllers;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.crittercism.app.Crittercism;
import com.syvavik.freenet.models.Station;
import com.syvavik.freenet.utilities.Constants;

import java.io.IOException;

public class SlowMusicPlayerManager {
    /**
     * Created at class load while context is null, so the constructor's setupPlayer call builds
     * nothing.
     */
    private static SlowMusicPlayerManager singleton = new SlowMusicPlayerManager();

    private Station station;
    private MediaPlayer mMediaPlayer;
    private AudioManager audioManager;
    private AudioManager.OnAudioFocusChangeListener afChangeListener;
    private Context context;
    private MusicPlayerState state;
    private MusicPlayerBlock stateBlock;
    private boolean wasPlayingWhenLoss;

    private Handler handler;
    private Runnable loadTimeout;

    private Float volume;


    /** A private Constructor prevents any other
     * class from instantiating.
     */
    private SlowMusicPlayerManager() {
        setupPlayer();

        handler = new Handler();
        // Reports an error if loading has not finished in time
        loadTimeout = new Runnable() {
            @Override
            public void run() {
                // Only the listener hears ERROR; state keeps its last value.
                if (stateBlock != null) stateBlock.state(MusicPlayerState.ERROR);
            }
        };
    }

    /** Static 'instance' method */
    public static SlowMusicPlayerManager getInstance() {
        return singleton;
    }

    public void setupPlayer(){
        // Creates the player and requests focus once, and only after setContext has supplied a
        // context. togglePlayPause asks for focus again each time playback starts.
        if(context != null && mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // A prepared player is not playing, so this takes togglePlayPause's start
                    // branch, which cancels the timeout, starts playback and reports PLAYING.
                    togglePlayPause(true);
                }
            });
            mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // On an error the player is stopped, and PAUSED is reported and broadcast.
                    // Returning true marks the error handled, so MediaPlayer does not go on to
                    // call a completion listener.
                    mp.stop();
                    state = MusicPlayerState.PAUSED;
                    if(stateBlock != null) stateBlock.state(state);

                    //SEND LOCAL BROADCAST
                    Intent intent = new Intent(Constants.PAUSED);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    return true;
                }
            });

            afChangeListener =
                    new AudioManager.OnAudioFocusChangeListener() {
                        public void onAudioFocusChange(int focusChange) {
                            try {
                                // Any focus change cancels a pending load timeout.
                                handler.removeCallbacks(loadTimeout);
                                // A transient loss records whether audio was playing before pause
                                // stops it. On regained focus play() then reloads the station URL
                                // instead of resuming the paused stream.
                                if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                                    if (isPlaying()) wasPlayingWhenLoss = true;
                                    else wasPlayingWhenLoss = false;
                                    pause();
                                    Log.w("Freenet", "PAUSE LOSS");
                                } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                                    // Resume playback
                                    if (wasPlayingWhenLoss) play();
                                    Log.w("Freenet", "PLAY GAIN");
                                } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                                    pause();
                                    wasPlayingWhenLoss = false;
                                    if (audioManager != null)
                                        audioManager.abandonAudioFocus(afChangeListener);
                                    Log.w("Freenet", "PAUSE FOCUS LOSS");
                                }
                            } catch (Exception e) {
                                // Whatever failed, pausing is tried once more, and a failure there
                                // is also only logged.
                                Crittercism.logHandledException(e);
                                try {
                                    pause();
                                } catch (Exception e2){
                                    Crittercism.logHandledException(e2);
                                }
                            }
                        }
                    };

            // Request audio focus for playback
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // The result is only logged; setup goes on either way.
            int result = audioManager.requestAudioFocus(afChangeListener,
                    // Use the music stream.
                    AudioManager.STREAM_MUSIC,
                    // Request permanent focus.
                    AudioManager.AUDIOFOCUS_GAIN);

            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                Log.w("Freenet", "GRANTED ACCESS");
            }
        }
    }

    public void play(){
        if(station != null){
            play(station.getStreamingUrl());
        }
    }
    public void play(String url){
        if(url != null) {
            // The player built here is used right after, so a context must have been set earlier;
            // a null URL does nothing.
            setupPlayer();
            // Only a playing stream is stopped and reset to Idle before the new source is set.
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
                mMediaPlayer.reset();
            }
            try {
                mMediaPlayer.setDataSource(url);
                mMediaPlayer.prepareAsync();
            } catch (IOException e) {
                // After an IOException nothing is prepared, yet LOADING is still reported and the
                // timeout later reports ERROR.
                e.printStackTrace();
                Crittercism.logHandledException(e);
            } catch (IllegalStateException e ) {
                Crittercism.logHandledException(e);
                try {
                    mMediaPlayer.stop();
                    mMediaPlayer.reset();
                    mMediaPlayer.setDataSource(url);
                    mMediaPlayer.prepareAsync();
                } catch (Exception ei) {
                    Crittercism.logHandledException(ei);
                }
            }
            // If onPrepared has not run within 20000 ms (20 s), loadTimeout reports ERROR. Each
            // call posts another copy.
            handler.postDelayed(loadTimeout, 20000);

            state = MusicPlayerState.LOADING;
            if(stateBlock != null) stateBlock.state(state);
        }
    }

    public void pause(){
        try {
            // Cancels the load timeout, then pauses and reports PAUSED by listener and broadcast.
            // An exception from a missing player is logged and leaves state as it was.
            handler.removeCallbacks(loadTimeout);
            mMediaPlayer.pause();
            state = MusicPlayerState.PAUSED;
            if(stateBlock != null) stateBlock.state(state);

            //SEND LOCAL BROADCAST
            Intent intent = new Intent(Constants.PAUSED);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } catch (Exception e){
            Crittercism.logHandledException(e);
        }
    }

    public void togglePlayPause(){
        togglePlayPause(false);
    }

    public void togglePlayPause(boolean sendState){
        // Cancels the timeout and picks start or pause from the player's own isPlaying. sendState
        // chooses whether the listener hears the new state, while the broadcast goes out either
        // way. Needs the player and audio manager from setupPlayer.
        handler.removeCallbacks(loadTimeout);
        if(mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            state = MusicPlayerState.PAUSED;
            if(sendState && stateBlock != null) stateBlock.state(state);

            //SEND LOCAL BROADCAST
            Intent intent = new Intent(Constants.PAUSED);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

        } else {
            // A permanent loss gave focus up, so it is asked for again before playback starts.
            audioManager.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            mMediaPlayer.start();
            state = MusicPlayerState.PLAYING;
            if(sendState && stateBlock != null) stateBlock.state(state);

            //SEND LOCAL BROADCAST
            Intent intent = new Intent(Constants.PLAYING);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    public boolean isPlaying(){
        // Returns false before setupPlayer has built a player, so a transient focus loss then
        // records that nothing was playing.
        return mMediaPlayer != null ? mMediaPlayer.isPlaying() : false;
    }

    public void setContext(Context context){
        this.context = context;
    }

    public Station getStation(){
        return station;
    }

    public void setStation(Station station){
        this.station = station;
    }

    public MusicPlayerBlock getStateBlock() {
        return stateBlock;
    }

    public void setStateBlock(MusicPlayerBlock stateBlock) {
        this.stateBlock = stateBlock;
    }

    public MusicPlayerState getState(){
        return state;
    }
}
