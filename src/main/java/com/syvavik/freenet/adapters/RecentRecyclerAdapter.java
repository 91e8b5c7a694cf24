/*
 * Fills the shared station list with recently played stations from FreenetRestClient. On failure
 * it keeps whatever list it already had.
 */
package com.syvavik.freenet.adapters;

import com.syvavik.freenet.models.Station;
import com.syvavik.freenet.network.FreenetRestClient;
import com.syvavik.freenet.network.StationResponseBlock;

import java.util.ArrayList;

public class RecentRecyclerAdapter extends HomeRecyclerAdapter {

    public RecentRecyclerAdapter() {
    }

    public void loadStations() {
        FreenetRestClient.getInstance().getRecent(new StationResponseBlock() {
            @Override
            public void success(ArrayList<Station> response) {
                setStations(response);
            }

            @Override
            public void failure() {

            }
        });
    }
}
