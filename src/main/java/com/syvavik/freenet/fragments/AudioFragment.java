/*
 * Dialog that asks how to listen to a station: one image pops the back stack and calls the host
 * StationActivity's dialIn, the other pops and calls its stream. Cancelling the dialog sets the
 * shared MusicPlayerManager's state block to null.
 */
package com.syvavik.freenet.fragments;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.syvavik.freenet.R;
import com.syvavik.freenet.activity.StationActivity;
import com.syvavik.freenet.controllers.MusicPlayerManager;

public class AudioFragment extends DialogFragment {

    public static AudioFragment newInstance() {
        return new AudioFragment();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Cancelling (back press or a tap outside) resets the manager's state block to null; the
        // two image taps below do not.
        MusicPlayerManager.getInstance().setStateBlock(null);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast requires the host to be a StationActivity; any other host throws
        // ClassCastException here.
        final StationActivity activity = (StationActivity)getActivity();
        View v = inflater.inflate(R.layout.fragment_audio, container, false);

        ImageView dialInImage = (ImageView)v.findViewById(R.id.dialin_button);
        dialInImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back stack is popped before dialIn, so the dialog is dismissed first and
                // then the activity acts.
                getFragmentManager().popBackStack();
                activity.dialIn();
            }
        });

        ImageView streamImage = (ImageView)v.findViewById(R.id.stream_button);
        streamImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                getFragmentManager().popBackStack();
                activity.stream();

            }
        });

        return v;
    }
}
