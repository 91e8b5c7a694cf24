/*
 * Wraps an ExoMedia EMAudioPlayer in one shared instance that streams a station URL. It reports
 * LOADING, PLAYING, PAUSED and ERROR to an optional MusicPlayerBlock, and it also sends PLAYING
 * and PAUSED as local broadcasts. setContext must come first, because setupPlayer builds the
 * player and requests audio focus only once a context exists. play sets the source and prepares it
 * asynchronously; the prepared listener then starts playback through togglePlayPause, and a 20 s
 * timeout reports ERROR if that never happens. A focus listener pauses on focus loss and resumes
 * when focus returns.
 */
package com.syvavik.freenet.controllers;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.devbrackets.android.exomedia.EMAudioPlayer;
import com.syvavik.freenet.models.Station;
import com.syvavik.freenet.utilities.Constants;

public class FastMusicPlayerManager {
    /**
     * Created when the class loads, while context is still null, so the constructor's setupPlayer
     * call builds nothing.
     */
    private static FastMusicPlayerManager singleton = new FastMusicPlayerManager();

    private Station station;
    private EMAudioPlayer mExoAudioPlayer;
    private AudioManager audioManager;
    private AudioManager.OnAudioFocusChangeListener afChangeListener;
    private Context context;
    private MusicPlayerState state;
    private MusicPlayerBlock stateBlock;
    /**
     * Records whether audio was playing at a transient focus loss, so that regaining focus
     * restarts playback only in that case; a permanent loss clears it.
     */
    private boolean wasPlayingWhenLoss;

    private Handler handler;
    private Runnable loadTimeout;

    private Float volume;


    /** A private Constructor prevents any other
     * class from instantiating.
     */
    private FastMusicPlayerManager() {
        setupPlayer();

        handler = new Handler();
        // Reports an error if loading has not finished in time
        loadTimeout = new Runnable() {
            @Override
            public void run() {
                // Only the listener hears ERROR; the state field keeps the value play set,
                // normally LOADING.
                if (stateBlock != null) stateBlock.state(MusicPlayerState.ERROR);
            }
        };
    }

    /** Static 'instance' method */
    public static FastMusicPlayerManager getInstance() {
        return singleton;
    }

    public void setupPlayer(){
        // Runs once. After the player exists, later calls skip the audio focus request as well;
        // togglePlayPause asks for focus again each time playback starts.
        if(context != null && mExoAudioPlayer == null) {
            mExoAudioPlayer = new EMAudioPlayer(context);
            // A freshly prepared player is not playing, so togglePlayPause(true) takes its start
            // branch: it cancels the timeout, starts playback, reports PLAYING and broadcasts it.
            mExoAudioPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    togglePlayPause(true);
                    Log.w("Freenet", "Play pause block");
                }
            });

            afChangeListener =
                    new AudioManager.OnAudioFocusChangeListener() {
                        public void onAudioFocusChange(int focusChange) {
                           // The playing flag is read before pause stops the audio, or it would
                           // always be false. On regained focus play() loads the station URL again
                           // rather than continuing the paused stream.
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
                               if(audioManager != null) audioManager.abandonAudioFocus(afChangeListener);
                               Log.w("Freenet", "PAUSE FOCUS LOSS");
                           }
                        }
                    };

            // Request audio focus for playback
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // The result is only logged; setup goes on whether or not focus was granted.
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
            // Replays the stored station's URL; with no station set nothing happens.
            play(station.getStreamingUrl());
        }
    }
    public void play(String url){
        if(url != null) {
            // The player built here is used on the next line, so setContext must have been called
            // before; a null URL changes nothing.
            setupPlayer();
            // A stream that is already playing is paused before the new source replaces it.
            if (mExoAudioPlayer.isPlaying()) {
                mExoAudioPlayer.pause();
            }
            Log.w("Freenet", "Started playing");
            Log.w("Freenet", url);
            mExoAudioPlayer.setDataSource(context, Uri.parse(url));
            mExoAudioPlayer.prepareAsync();
            Log.w("Freenet", "PrepareAsyncCalled");
            // If onPrepared has not run within 20000 ms (20 s), loadTimeout reports ERROR. Each
            // call posts another copy, and removeCallbacks clears them all.
            handler.postDelayed(loadTimeout, 20000);

            // LOADING is reported once prepareAsync returns; PLAYING follows from the prepared
            // listener.
            state = MusicPlayerState.LOADING;
            if(stateBlock != null) stateBlock.state(state);
        }
    }

    public void pause(){
        // Does nothing before the player exists. Otherwise it reports PAUSED to the listener and
        // by broadcast each time, even when already paused, and leaves any pending load timeout in
        // place.
        if(mExoAudioPlayer != null) {
            mExoAudioPlayer.pause();
            state = MusicPlayerState.PAUSED;
            if(stateBlock != null) stateBlock.state(state);

            //SEND LOCAL BROADCAST
            Intent intent = new Intent(Constants.PAUSED);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    public void togglePlayPause(){
        togglePlayPause(false);
    }

    /**
     * Chooses start or pause from the player's own isPlaying and always cancels the load timeout.
     * sendState decides whether the listener hears the new state, while the broadcast goes out
     * either way. Needs the player and audio manager from setupPlayer.
     */
    public void togglePlayPause(boolean sendState){
        handler.removeCallbacks(loadTimeout);
        Log.w("Freenet", "Play pause toggle stuff");
        if(mExoAudioPlayer.isPlaying()) {
            mExoAudioPlayer.pause();
            state = MusicPlayerState.PAUSED;
            if(sendState && stateBlock != null) stateBlock.state(state);

            //SEND LOCAL BROADCAST
            Intent intent = new Intent(Constants.PAUSED);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

        } else {
            // A permanent loss gave focus up, so it is asked for again before playback starts.
            audioManager.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            mExoAudioPlayer.start();
            state = MusicPlayerState.PLAYING;
            if(sendState && stateBlock != null) stateBlock.state(state);

            //SEND LOCAL BROADCAST
            Intent intent = new Intent(Constants.PLAYING);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    public boolean isPlaying(){
        // Needs the player created by setupPlayer.
        return mExoAudioPlayer.isPlaying();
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
