/*
 * Shows the station held by the shared MusicPlayerManager and lets the user play or pause it,
 * favourite it, dial in, or email an issue report about it. The constructor reads the station
 * before onCreate runs. onCreate then registers a state callback with the manager that drives a
 * loading dialog, an error alert and the play/pause icon. onResume re-syncs that icon, and
 * onDestroy unregisters the callback and dismisses the dialog, so the manager's shared state is
 * the only link between this screen and playback.
 */
package com.syvavik.freenet.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvavik.freenet.R;
import com.syvavik.freenet.controllers.MusicPlayerBlock;
import com.syvavik.freenet.controllers.MusicPlayerManager;
import com.syvavik.freenet.controllers.MusicPlayerState;
import com.syvavik.freenet.controllers.SupportController;
import com.syvavik.freenet.models.Station;
import com.squareup.picasso.Picasso;

public class PlayerActivity extends AppCompatActivity {

    private Station mStation;
    private ImageView mPlayButton;
    private ProgressDialog mLoading;

    public PlayerActivity() {
        // The station is captured once, at construction, from the manager. The "Station" extra
        // that StationActivity puts on the intent is not read here.
        mStation = MusicPlayerManager.getInstance().getStation();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregisters the callback set in onCreate, because that callback refers to this
        // activity's dialog and views.
        MusicPlayerManager.getInstance().setStateBlock(null);
        // mLoading is always assigned in onCreate, which runs before onDestroy. dismiss() removes
        // the dialog window together with the activity, unlike the hide() calls used while the
        // screen is alive.
        mLoading.dismiss();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refreshes the icon on every return to the screen, since playback may have changed while
        // another screen was in front. mPlayButton is already set because onCreate runs before
        // onResume.
        setPlayState();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);

        // The dialog is created before the callback is registered below, so the callback's null
        // checks never see an unset field once registration has happened.
        mLoading = new ProgressDialog(this);
        mLoading.setMessage("Loading stream...");
        mLoading.setCancelable(true);

        mLoading.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling the load pauses the manager rather than only closing the
                        // dialog.
                        MusicPlayerManager.getInstance().pause();
                    }
                });

        // Covers a load that is already under way when the screen opens, before any state change
        // has reached the callback registered below.
        if (MusicPlayerManager.getInstance().getState() == MusicPlayerState.LOADING) {
            mLoading.show();
        }

        // Kept so the anonymous listeners can pass the activity as a Context; inside them, this
        // refers to the listener.
        final PlayerActivity activity = this;

        MusicPlayerManager.getInstance().setStateBlock(new MusicPlayerBlock() {
            @Override
            public void state(MusicPlayerState state) {
                // LOADING shows the dialog. ERROR hides it and shows a non-cancelable alert whose
                // OK button only closes the alert. Any other state hides the dialog and redraws
                // the play/pause icon.
                if (state == MusicPlayerState.LOADING) {
                    if (mLoading != null) {
                        mLoading.show();
                    }
                } else if (state == MusicPlayerState.ERROR) {
                    if (mLoading != null) {
                        mLoading.hide();
                    }

                    new AlertDialog.Builder(activity).setTitle("Problem")
                            .setMessage("It looks like this stations stream is offline right now or not playable on this device. Please try again later.")
                            .setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        }).create().show();
                } else {
                    if (mLoading != null) {
                        mLoading.hide();
                    }
                    setPlayState();
                }
            }
        });

        ImageView stationImage = (ImageView) findViewById(R.id.station_image);
        TextView stationName = (TextView) findViewById(R.id.station_text);
        TextView country = (TextView) findViewById(R.id.country_text);
        mPlayButton = (ImageView) findViewById(R.id.play_button);
        ImageView closeArrow = (ImageView) findViewById(R.id.close_arrow);

        closeArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon is not changed here. It follows the manager's next state report,
                // through the callback's final branch.
                MusicPlayerManager.getInstance().togglePlayPause(true);
            }
        });

        // Without a station, the name and image keep their layout defaults, and the favourite,
        // dial-in and issue buttons get no listeners.
        if (mStation != null) {
            Picasso.with(this).load(mStation.getFullImageUrl()).into(stationImage);
            stationName.setText(mStation.getName());
            country.setText(mStation.getCountry());

            final ImageView favoriteImage = (ImageView) findViewById(R.id.favorite_button);
            setFavorite(favoriteImage);
            favoriteImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mStation.favorite();
                    // The icon is redrawn from isFavorite() after the toggle, so it shows the
                    // station's state as it stands after favorite().
                    setFavorite(favoriteImage);
                }
            });

            ImageView dialInImage = (ImageView) findViewById(R.id.dialin_button);
            dialInImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mStation.dialIn(activity);
                }
            });

            ImageView issueImage = (ImageView) findViewById(R.id.issue_button);
            issueImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For a station named Jazz FM with id 42, the body is "Station Name: Jazz FM"
                    // and "Station Id: 42" on two lines.
                    String body = "Station Name: " + mStation.getName() + "\nStation Id: " + mStation.getId();

                    SupportController.sendEmail(activity, "support@radio-app.example", "Issue With Station", body);
                }
            });

            setPlayState();
        }
    }

    /**
     * Picks the pause icon while the manager reports playing, and the play icon otherwise, so the
     * button shows the action a tap will take.
     */
    private void setPlayState() {
        if (MusicPlayerManager.getInstance().isPlaying()) {
            mPlayButton.setImageResource(R.drawable.pause);
        } else {
            mPlayButton.setImageResource(R.drawable.play);
        }
    }

    /**
     * Chooses the filled or the outline favourite icon from the station's current flag.
     */
    private void setFavorite(ImageView favoriteImage) {
        if (mStation.isFavorite()) {
            favoriteImage.setImageResource(R.drawable.favorite_active);
        } else {
            favoriteImage.setImageResource(R.drawable.favorite);
        }
    }
}
