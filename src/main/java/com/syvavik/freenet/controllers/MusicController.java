/*
 * Media controller whose hide does nothing, so it stays shown once displayed.
 */
package com.syvavik.freenet.controllers;

import android.content.Context;
import android.widget.MediaController;

public class MusicController extends MediaController {

    public MusicController(Context c){
        super(c);
    }

    @Override
    public void hide(){}
}
