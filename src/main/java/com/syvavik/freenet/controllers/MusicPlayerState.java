/*
 * States the player managers report through MusicPlayerBlock.
 */
package com.syvavik.freenet.controllers;

/**
 * play reports LOADING, and ERROR comes only from the load timeout.
 */
public enum MusicPlayerState{
    LOADING, PLAYING, PAUSED, ERROR;
}
