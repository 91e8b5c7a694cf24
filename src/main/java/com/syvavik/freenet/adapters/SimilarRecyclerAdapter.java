/*
 * Fills the shared station list with stations similar to one given station, requested by that
 * station's id. The id is fixed at construction, and on failure the list stays as it was.
 */
package com.syvavik.freenet.adapters;

import com.syvavik.freenet.models.Station;
import com.syvavik.freenet.network.FreenetRestClient;
import com.syvavik.freenet.network.StationResponseBlock;

import java.util.ArrayList;

public class SimilarRecyclerAdapter extends HomeRecyclerAdapter {

    /**
     * The id sent with each getSimilar request; StationActivity passes the id of the station it
     * shows.
     */
    private int mStationId;

    public SimilarRecyclerAdapter(int stationId) {
        mStationId = stationId;
    }

    public void loadStations() {
        FreenetRestClient.getInstance().getSimilar(mStationId, new StationResponseBlock() {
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
