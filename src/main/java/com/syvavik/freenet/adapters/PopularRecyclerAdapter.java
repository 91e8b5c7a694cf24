/*
 * Fills the shared station list with popular stations from FreenetRestClient. On failure it keeps
 * whatever list it already had.
 */
package com.syvavik.freenet.adapters;

import com.syvavik.freenet.models.Station;
import com.syvavik.freenet.network.FreenetRestClient;
import com.syvavik.freenet.network.StationResponseBlock;

import java.util.ArrayList;

public class PopularRecyclerAdapter extends HomeRecyclerAdapter {

   public PopularRecyclerAdapter() {
    }

    public void loadStations() {
        FreenetRestClient.getInstance().getPopular(new StationResponseBlock() {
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
