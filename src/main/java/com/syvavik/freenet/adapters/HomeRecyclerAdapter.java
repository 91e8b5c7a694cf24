/*
 * Base RecyclerView adapter over a list of stations. Each row shows the image, name, country and
 * favourite icon, and tapping a row opens StationActivity with that station as the "Station"
 * extra. Subclasses fetch lists from FreenetRestClient and hand them to setStations, which swaps
 * the list and redraws every row. The list starts empty, so the count is 0 until a load succeeds.
 */
package com.syvavik.freenet.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvavik.freenet.R;
import com.syvavik.freenet.activity.StationActivity;
import com.syvavik.freenet.models.Station;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class HomeRecyclerAdapter extends RecyclerView.Adapter<HomeRecyclerAdapter.ViewHolder> {
    private ArrayList<Station> mStations;

    public HomeRecyclerAdapter() {
        mStations = new ArrayList<>();
    }

    public void setStations(ArrayList<Station> stations) {
        // The caller's list is stored by reference and not copied. It must not be null, because
        // getItemCount calls size() on it.
        mStations = stations;
        notifyDataSetChanged();
    }

    @Override
    public HomeRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.station_item, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(HomeRecyclerAdapter.ViewHolder holder, int position) {
        Station station = mStations.get(position);
        // Logs each station name at warn level every time a row is bound.
        Log.w("Freenet", station.getName());
        holder.bindStation(station);
    }

    @Override
    public int getItemCount() {
        return mStations.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private Station mStation;
        private TextView mStationName;
        private TextView mCountryName;
        private ImageView mStationImage;
        private ImageView mFavoriteImage;
        /**
         * Taken from the row's view, and used to start StationActivity on click.
         */
        private final Context context;

        public ViewHolder(View itemView) {
            super(itemView);

            context = itemView.getContext();
            itemView.setOnClickListener(this);
            mStationImage = (ImageView) itemView.findViewById(R.id.station_image);
            mStationName = (TextView) itemView.findViewById(R.id.station_text);
            mCountryName = (TextView) itemView.findViewById(R.id.country_text);
            mFavoriteImage = (ImageView) itemView.findViewById(R.id.favorite_button);
        }

        public void bindStation(Station station) {
            // Remembers which station this recycled row shows now, so that onClick opens the right
            // one.
            mStation = station;

            Picasso.with(itemView.getContext()).load(station.getFullImageUrl()).into(mStationImage);
            mStationName.setText(station.getName());
            mCountryName.setText(station.getCountry());

            if(mStation.isFavorite()) {
                mFavoriteImage.setImageResource(R.drawable.favorite_active);
            } else {
                mFavoriteImage.setImageResource(R.drawable.favorite);
            }
        }

        @Override
        public void onClick(View v) {
            // A row that has never been bound has no station, and its click does nothing.
            if(mStation != null) {
                Intent intent = new Intent(context, StationActivity.class);
                intent.putExtra("Station", mStation);
                context.startActivity(intent);
            }
        }
    }
}
