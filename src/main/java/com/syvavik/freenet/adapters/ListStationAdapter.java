/*
 * ListView adapter for station search results. It can append one extra "Suggest A Station" row
 * after the stations. For example, 3 stations with the flag on give a count of 4, and position 3
 * is the suggestion row. Logo URLs are built from a fixed prefix plus each station's image path.
 */
package com.syvavik.freenet.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvavik.freenet.R;
import com.syvavik.freenet.models.Station;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ListStationAdapter extends BaseAdapter {

    private ArrayList<Station> stations;
    private LayoutInflater listInf;
    private Context context;
    private boolean showSuggestStation;

    public ListStationAdapter(Context c, ArrayList<Station> stations){
        context = c;
        this.stations = stations;
        listInf = LayoutInflater.from(c);
        showSuggestStation = false;
    }

    @Override
    public int getCount() {
        // An empty result returns 0 even when the flag is on, so the suggestion row never appears
        // by itself.
        if(stations.size() == 0) {
            return 0;
        }

        if(showSuggestStation) {
            return stations.size() + 1;
        } else {
            return stations.size();
        }
    }

    @Override
    public Object getItem(int i) {
        return stations.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    public void setStations(ArrayList<Station> stations) {
        this.stations = stations;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new row is inflated on every call; the view passed in is not reused.
        LinearLayout listLayout = (LinearLayout)listInf.inflate(R.layout.search_station_list_item, viewGroup, false);
        TextView stationName = (TextView) listLayout.findViewById(R.id.station_name);
        ImageView stationImage = (ImageView) listLayout.findViewById(R.id.station_image);

        // i + 1 == getCount() picks out the last position, which belongs to the suggestion row
        // only when the flag is on.
        if(showSuggestStation && i + 1 == getCount()){
            stationName.setText("Suggest A Station");
            stationImage.setVisibility(View.GONE);
        } else {
            Station currentStation = stations.get(i);
            stationName.setText(currentStation.getName());
            String url = "http://radio-app.example/images/logo/medium/" + currentStation.getImageUrl();
            Picasso.with(context).load(url).into(stationImage);
        }

        //return the layout
        return listLayout;
    }

    /**
     * This setter does not notify the list, so the change shows on the next redraw.
     */
    public void setShowSuggestStation(boolean showSuggestStation) {
        this.showSuggestStation = showSuggestStation;
    }
}
