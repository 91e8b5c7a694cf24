/*
 * Home screen with three horizontal lists of stations: popular, recent and favorites. Each list is
 * a RecyclerView whose adapter loads its own stations. The recent and favorite lists and their
 * titles are shown only when Station reports recent or favorite stations, and are set to GONE
 * otherwise. onCreateView builds the views and adapters. onResume calls checkVisibility, which
 * repeats the visibility checks and reloads and redraws all three adapters, so it needs the fields
 * onCreateView sets.
 */
package com.syvavik.freenet.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvavik.freenet.R;
import com.syvavik.freenet.adapters.FavoriteRecyclerAdapter;
import com.syvavik.freenet.adapters.PopularRecyclerAdapter;
import com.syvavik.freenet.adapters.RecentRecyclerAdapter;
import com.syvavik.freenet.models.Station;

public class HomeFragment extends Fragment {
    private static final String ARG_SECTION_NUMBER = "section_number";

    private RecyclerView recentRecyclerView;
    private RecyclerView favoriteRecyclerView;
    private TextView recentTitle;
    private TextView favoriteTitle;
    private RecentRecyclerAdapter 		recentAdapter;
    private FavoriteRecyclerAdapter    favoriteAdapter;
    private PopularRecyclerAdapter     popularAdapter;

    public static HomeFragment newInstance(int sectionNumber) {
        return new HomeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);

        RecyclerView popularRecyclerView = (RecyclerView) rootView.findViewById(R.id.popular_recyclerview);
        // Each list gets its own layout manager built on the application context, set to
        // horizontal so stations scroll sideways.
        LinearLayoutManager popularLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        popularLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        popularRecyclerView.setLayoutManager(popularLayoutManager);

        popularAdapter = new PopularRecyclerAdapter();
        // As with the other two lists, loadStations runs before setAdapter.
        popularAdapter.loadStations();

        popularRecyclerView.setAdapter(popularAdapter);

        recentTitle = (TextView)rootView.findViewById(R.id.recent_title);
        recentRecyclerView = (RecyclerView) rootView.findViewById(R.id.recent_recyclerview);
        LinearLayoutManager recentLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recentLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recentRecyclerView.setLayoutManager(recentLayoutManager);
        recentAdapter = new RecentRecyclerAdapter();
        recentAdapter.loadStations();
        recentRecyclerView.setAdapter(recentAdapter);

        // GONE rather than INVISIBLE removes the section's space, so the favorites section moves
        // up when there are no recent stations.
        if (Station.hasRecent()) {
            recentRecyclerView.setVisibility(View.VISIBLE);
            recentTitle.setVisibility(View.VISIBLE);
        } else {
            recentRecyclerView.setVisibility(View.GONE);
            recentTitle.setVisibility(View.GONE);
        }

        favoriteTitle = (TextView)rootView.findViewById(R.id.favorite_title);
        favoriteRecyclerView = (RecyclerView) rootView.findViewById(R.id.favorite_recyclerview);
        LinearLayoutManager favoriteLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        favoriteLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        favoriteRecyclerView.setLayoutManager(favoriteLayoutManager);
        favoriteAdapter = new FavoriteRecyclerAdapter();
        favoriteAdapter.loadStations();
        favoriteRecyclerView.setAdapter(favoriteAdapter);

        if (Station.hasFavorites()) {
            favoriteRecyclerView.setVisibility(View.VISIBLE);
            favoriteTitle.setVisibility(View.VISIBLE);
        } else {
            favoriteRecyclerView.setVisibility(View.GONE);
            favoriteTitle.setVisibility(View.GONE);
        }

        return rootView;
    }

    @Override
    public void onResume() {
        // Running the check on every resume picks up recent and favorite changes made while the
        // fragment was not resumed.
        super.onResume();

        checkVisibility();
    }

    /**
     * This dereferences the views and adapters assigned in onCreateView, so calling it before that
     * throws NullPointerException.
     */
    public void checkVisibility() {
        if (Station.hasRecent()) {
            recentRecyclerView.setVisibility(View.VISIBLE);
            recentTitle.setVisibility(View.VISIBLE);
        } else {
            recentRecyclerView.setVisibility(View.GONE);
            recentTitle.setVisibility(View.GONE);
        }

        if (Station.hasFavorites()) {
            favoriteRecyclerView.setVisibility(View.VISIBLE);
            favoriteTitle.setVisibility(View.VISIBLE);
        } else {
            favoriteRecyclerView.setVisibility(View.GONE);
            favoriteTitle.setVisibility(View.GONE);
        }

        // Each adapter reloads and then calls notifyDataSetChanged, which makes its RecyclerView
        // rebind every row because no finer change notice is given.
        favoriteAdapter.loadStations();
        favoriteAdapter.notifyDataSetChanged();
        recentAdapter.loadStations();
        recentAdapter.notifyDataSetChanged();
        popularAdapter.loadStations();
        popularAdapter.notifyDataSetChanged();
    }
}
