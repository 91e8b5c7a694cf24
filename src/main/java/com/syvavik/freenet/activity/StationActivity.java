/*
 * Detail screen for one Station, received as the parcelable "Station" extra. It shows the image,
 * name and country, a favourite toggle, a dial-in button, a stream button, and a horizontal list
 * of similar stations loaded by the station's id. Tapping the image stacks an AudioFragment over
 * the content, and Back pops that fragment before leaving the activity. Streaming starts playback
 * through the station and then opens PlayerActivity.
 */
package com.syvavik.freenet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvavik.freenet.R;
import com.syvavik.freenet.adapters.SimilarRecyclerAdapter;
import com.syvavik.freenet.fragments.AudioFragment;
import com.syvavik.freenet.models.Station;
import com.squareup.picasso.Picasso;

public class StationActivity extends AppCompatActivity {

    private Station mStation;

    public StationActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_station);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle("STATION");

        // Every line below dereferences mStation, so callers must always supply this extra.
        mStation = getIntent().getParcelableExtra("Station");

        ImageView stationImage = (ImageView) findViewById(R.id.station_image);
        // The image loads asynchronously through Picasso; tapping it opens the AudioFragment.
        Picasso.with(this).load(mStation.getFullImageUrl()).into(stationImage);
        stationImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMode();
            }
        });

        TextView stationName = (TextView) findViewById(R.id.station_name);
        stationName.setText(mStation.getName());

        TextView country = (TextView) findViewById(R.id.country_text);
        country.setText(mStation.getCountry());

        final ImageView favoriteImage = (ImageView) findViewById(R.id.favorite_button);
        setFavorite(favoriteImage);
        favoriteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mStation.favorite();
                setFavorite(favoriteImage);
            }
        });

        ImageView dialInImage = (ImageView) findViewById(R.id.dialin_button);
        dialInImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialIn();
            }
        });

        ImageView streamImage = (ImageView) findViewById(R.id.stream_button);
        streamImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stream();
            }
        });

        RecyclerView similarRecyclerView = (RecyclerView) findViewById(R.id.similar_recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        similarRecyclerView.setLayoutManager(layoutManager);
        SimilarRecyclerAdapter similarAdapter = new SimilarRecyclerAdapter(mStation.getId());
        // Loading starts before the adapter is attached. The list begins empty and fills when the
        // response reaches setStations, which notifies the view.
        similarAdapter.loadStations();
        similarRecyclerView.setAdapter(similarAdapter);
    }

    @Override
    public void onBackPressed() {
        // Pops the "mode" fragment added in showMode before letting Back finish the activity. Both
        // places use the framework FragmentManager, so they see the same back stack.
        if (getFragmentManager().getBackStackEntryCount() != 0) {
            getFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The favourite state may have changed on another screen while this one was paused, so the
        // icon is redrawn on each resume.
        final ImageView favoriteImage = (ImageView) findViewById(R.id.favorite_button);

        setFavorite(favoriteImage);
    }

    public void dialIn() {
        mStation.dialIn(this);
    }

    public void stream() {
        showPlayer();
    }

    private void showMode() {
        AudioFragment audioFragment = AudioFragment.newInstance();
        // The action bar is hidden so the fragment can cover the whole content area.
        getSupportActionBar().hide();

        getFragmentManager().beginTransaction()
                .add(R.id.main_content, audioFragment, "mode")
                .addToBackStack("mode")
                .commit();
    }

    private void showPlayer() {
        // PlayerActivity reads its station from MusicPlayerManager in its constructor, not from
        // the extra put here. That is why play() runs before the activity is started.
        mStation.play();

        Intent intent = new Intent(this, PlayerActivity.class);
        intent.putExtra("Station", mStation);
        startActivity(intent);
    }

    private void setFavorite(ImageView favoriteImage) {
        if (mStation.isFavorite()) {
            favoriteImage.setImageResource(R.drawable.favorite_active);
        } else {
            favoriteImage.setImageResource(R.drawable.favorite);
        }
    }
}
