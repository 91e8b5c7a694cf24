/*
 * Fills the shared station list with the user's favourites from FreenetRestClient. The list starts
 * empty and is replaced wholesale when the request succeeds.
 */
package com.syvavik.freenet.adapters;

import com.syvavik.freenet.models.Station;
import com.syvavik.freenet.network.FreenetRestClient;
import com.syvavik.freenet.network.StationResponseBlock;

import java.util.ArrayList;

public class FavoriteRecyclerAdapter extends HomeRecyclerAdapter {
    public FavoriteRecyclerAdapter() {
    }

    public void loadStations() {
        FreenetRestClient.getInstance().getFavorites(new StationResponseBlock() {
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
