/*
 * Callback through which the player managers report each state change.
 */
package com.syvavik.freenet.controllers;

/**
 * Implemented by callers to receive LOADING, PLAYING, PAUSED or ERROR.
 */
public interface MusicPlayerBlock {
    public void state(MusicPlayerState state);
}
