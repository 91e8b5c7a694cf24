/*
 * Shows stations for one country at a time. A spinner is filled with country names read from
 * Realm, sorted by name. Each selection is saved to default shared preferences under lastCountry,
 * then fetched through FreenetRestClient and passed to the list adapter. The next time the view is
 * created, the saved country is looked up and selected again. The list's last row and its empty
 * view both open an email for suggesting a station; any other row opens StationActivity with the
 * chosen Station.
 */
package com.syvavik.freenet.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.syvavik.freenet.R;
import com.syvavik.freenet.activity.StationActivity;
import com.syvavik.freenet.adapters.ListStationAdapter;
import com.syvavik.freenet.controllers.SupportController;
import com.syvavik.freenet.models.Country;
import com.syvavik.freenet.models.Station;
import com.syvavik.freenet.network.FreenetRestClient;
import com.syvavik.freenet.network.StationResponseBlock;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

public class BrowseFragment extends Fragment implements AdapterView.OnItemSelectedListener {
    private Spinner countrySelector;
    private ListView stationList;
    private List<String> mCountries;
    private ListStationAdapter adapter;
    private ArrayAdapter<String> spinnerAdapter;
    private String lastCountry;

    public static BrowseFragment newInstance() {
        return new BrowseFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_browse, container, false);
        final Context context = getContext();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        lastCountry = prefs.getString("lastCountry", null);

        // Names are copied into a plain String list so the Realm can be closed right away. The
        // spinner adapter and onItemSelected read only this list, never the Realm results.
        Realm realm = Realm.getDefaultInstance();
        RealmResults<Country> countries = realm.where(Country.class).findAllSorted("name");
        mCountries = new ArrayList<String>();
        for (Country country : countries) {
            mCountries.add(country.getName());
        }
        realm.close();

        countrySelector = (Spinner) rootView.findViewById(R.id.country_selection);

        stationList = (ListView) rootView.findViewById(R.id.list_view);
        adapter = new ListStationAdapter(context, new ArrayList<Station>());
        // The click listener below treats the last position as the suggest-station row. It depends
        // on this flag adding that row after the stations.
        adapter.setShowSuggestStation(true);
        stationList.setAdapter(adapter);
        stationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The last row is the "suggest station" entry
                if (position + 1 == adapter.getCount()) {
                    SupportController.sendEmail(context, "suggestions@mail.example", "Suggest Station",
                            "Station Name:\nStream Url:");
                } else {
                    // Any row before the last is a Station, passed to StationActivity as the
                    // "Station" extra.
                    Intent intent = new Intent(getContext(), StationActivity.class);
                    intent.putExtra("Station", (Station) adapter.getItem(position));
                    getContext().startActivity(intent);
                }
            }
        });

        spinnerAdapter = new ArrayAdapter<String>(context, R.layout.support_simple_spinner_dropdown_item, mCountries);
        spinnerAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);

        countrySelector.setAdapter(spinnerAdapter);
        countrySelector.setOnItemSelectedListener(this);

        // If the saved name is no longer among the countries, getPosition gives -1 and that value
        // goes to setSelection unchanged.
        if (lastCountry != null) {
            int spinnerPosition = spinnerAdapter.getPosition(lastCountry);
            countrySelector.setSelection(spinnerPosition);
        }

        View empty = rootView.findViewById(R.id.empty);
        empty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SupportController.sendEmail(context, "suggestions@mail.example", "Suggest Station",
                        "Station Name:\nStream Url:");
            }
        });
        // ListView shows this view in place of the list while the adapter reports no items. A tap
        // on it opens the same suggestion email as the last row.
        stationList.setEmptyView(empty);

        return rootView;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
        // pos indexes mCountries directly because the spinner adapter was built on that same list,
        // so position 0 is the alphabetically first country.
        String country = mCountries.get(pos);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("lastCountry", country);
        // commit writes synchronously before the fetch starts. The stored name is what
        // onCreateView reads back and reselects next time.
        editor.commit();

        browse(country);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    private void browse(String country) {
        // Each selection issues a new request. Success hands the response to the adapter; failure
        // does nothing, so the list keeps what it showed before.
        FreenetRestClient.getInstance().fetchAll(country, new StationResponseBlock() {
            @Override
            public void success(ArrayList<Station> response) {
                adapter.setStations(response);
            }

            @Override
            public void failure() {

            }
        });
    }
}
