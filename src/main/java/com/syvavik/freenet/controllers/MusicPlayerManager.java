/*
 * Gives the app one entry point for playback. It forwards every call to one of two player
 * singletons chosen by API level: above KITKAT_WATCH (API 20), that is API 21 and later, the
 * ExoMedia-based FastMusicPlayerManager, and otherwise the MediaPlayer-based
 * SlowMusicPlayerManager. Both singletons are created, but SDK_INT is fixed on a running device,
 * so every call reaches the same one. Anything set through this class is therefore read back from
 * that same player.
 */
package com.syvavik.freenet.controllers;

import android.content.Context;
import android.os.Build;

import com.syvavik.freenet.models.Station;

public class MusicPlayerManager {
    private static MusicPlayerManager singleton = new MusicPlayerManager();

    private SlowMusicPlayerManager slowPlayer;
    private FastMusicPlayerManager fastPlayer;

    /** A private Constructor prevents any other
     * class from instantiating.
     */
    private MusicPlayerManager() {
        slowPlayer = SlowMusicPlayerManager.getInstance();
        fastPlayer = FastMusicPlayerManager.getInstance();

        // Delegates setup, which builds a player only once that player has a context; a later
        // setContext followed by setupPlayer or play does the real work.
        setupPlayer();
    }

    /** Static 'instance' method */
    public static MusicPlayerManager getInstance() {
        return singleton;
    }

    public void setupPlayer(){
        // Every method repeats this test, which is true on API 21 and later.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) fastPlayer.setupPlayer();
        else slowPlayer.setupPlayer();
    }

    public void play(){
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) fastPlayer.play();
        else slowPlayer.play();
    }
    public void play(String url){
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) fastPlayer.play(url);
        else slowPlayer.play(url);
    }

    public void pause(){
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) fastPlayer.pause();
        else slowPlayer.pause();
    }

    public void togglePlayPause(){
        togglePlayPause(false);
    }

    /**
     * sendState passes through unchanged. The no-argument form sends false, so only the broadcast
     * reports that change.
     */
    public void togglePlayPause(boolean sendState){
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) fastPlayer.togglePlayPause(sendState);
        else slowPlayer.togglePlayPause(sendState);
    }

    public boolean isPlaying(){
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) return fastPlayer.isPlaying();
        else return slowPlayer.isPlaying();
    }

    /**
     * Must come before setupPlayer and play, because the chosen player cannot be built without a
     * context.
     */
    public void setContext(Context context){
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) fastPlayer.setContext(context);
        else slowPlayer.setContext(context);
    }

    public Station getStation(){
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) return fastPlayer.getStation();
        else return slowPlayer.getStation();
    }

    public void setStation(Station station){
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) fastPlayer.setStation(station);
        else slowPlayer.setStation(station);
    }

    public MusicPlayerBlock getStateBlock() {
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) return fastPlayer.getStateBlock();
        else return slowPlayer.getStateBlock();
    }

    public void setStateBlock(MusicPlayerBlock stateBlock) {
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) fastPlayer.setStateBlock(stateBlock);
        else slowPlayer.setStateBlock(stateBlock);
    }

    public MusicPlayerState getState(){
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) return fastPlayer.getState();
        else return slowPlayer.getState();
    }
}
