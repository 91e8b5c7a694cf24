/*
 * Live station search. Every submit and every text change in the SearchView sends the current text
 * to FreenetRestClient.search, and a successful response is handed to the list adapter. Tapping a
 * row opens StationActivity with that Station as the "Station" extra. Failed requests leave the
 * list as it was.
 */
package com.syvavik.freenet.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;

import com.syvavik.freenet.R;
import com.syvavik.freenet.activity.StationActivity;
import com.syvavik.freenet.adapters.ListStationAdapter;
import com.syvavik.freenet.models.Station;
import com.syvavik.freenet.network.FreenetRestClient;
import com.syvavik.freenet.network.StationResponseBlock;

import java.util.ArrayList;

public class SearchFragment extends Fragment {
    private ListView stationList;
    private SearchView searchView;

    private ListStationAdapter adapter;

    public static SearchFragment newInstance() {
        return new SearchFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_search, container, false);

        searchView = (SearchView)rootView.findViewById(R.id.search_view);

        stationList = (ListView) rootView.findViewById(R.id.list_view);
        adapter = new ListStationAdapter(getContext(), new ArrayList<Station>());
        stationList.setAdapter(adapter);

        // Both callbacks return false, so the SearchView still applies its default handling of
        // each event.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                search(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // A request goes out on every change, so typing "jazz" sends four searches: j, ja,
                // jaz and jazz. Clearing the field sends one with an empty string.
                search(newText);
                return false;
            }
        });

        stationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent(getContext(), StationActivity.class);
                intent.putExtra("Station", (Station) adapter.getItem(position));
                getContext().startActivity(intent);
            }
        });

        return rootView;
    }

    /**
     * Each call issues one request through the shared client instance. The adapter is updated only
     * from the success callback, which replaces nothing on failure.
     */
    public void search(String text) {
        FreenetRestClient.getInstance().search(text, new StationResponseBlock() {
            @Override
            public void success(ArrayList<Station> response) {
                // Whichever response arrives is passed to the adapter as the list's new stations.
                adapter.setStations(response);
            }

            @Override
            public void failure() {
            }
        });
    }
}
