/*
 * Shows an instructions screen. When the user taps ready, it stores a "seenInstructions" flag in
 * the default shared preferences and opens MainActivity as the root of a fresh task. Because the
 * old task is cleared, Back from MainActivity does not return here.
 */
package com.syvavik.freenet.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvavik.freenet.R;
import com.syvavik.freenet.controllers.MusicPlayerManager;
import com.syvavik.freenet.models.Station;

public class SplashActivity extends AppCompatActivity {

    private Station mStation;
    private ImageView mPlayButton;
    private ProgressDialog mLoading;

    public SplashActivity() {
        mStation = MusicPlayerManager.getInstance().getStation();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Clears whichever state callback is registered with the music manager at that moment.
        MusicPlayerManager.getInstance().setStateBlock(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        TextView readyButton = (TextView) findViewById(R.id.ready_button);

        readyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("seenInstructions", true);
                // commit() writes synchronously, so the flag is stored before the task is
                // replaced.
                editor.commit();
                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                // NEW_TASK together with CLEAR_TASK finishes this activity and everything under
                // it, leaving MainActivity as the only screen.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                SplashActivity.this.startActivity(i);
            }
        });
    }
}
