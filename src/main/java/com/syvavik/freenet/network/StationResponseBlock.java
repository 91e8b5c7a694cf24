/*
 * Callback for a station request: success delivers a station list, failure carries nothing.
 */
package com.syvavik.freenet.network;

import com.syvavik.freenet.models.Station;

import java.util.ArrayList;

public interface StationResponseBlock {
    void success(ArrayList<Station> responseStations);
    void failure();
}
