/*
 * Tests the station directory against the local station server: Home's popular list, Browse's
 * country spinner and per-country station list, search, station logos, similar stations, dial-in,
 * recent stations, and the REST client's country, get and post calls. Each test starts from
 * Host.setUp, with a running server and an emptied Realm. Screens are driven through Host, which
 * runs the main looper until network answers arrive.
 */
package com.syvavik.freenet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.syvavik.freenet.activity.StationActivity;
import com.syvavik.freenet.models.Country;
import com.syvavik.freenet.models.Station;
import com.syvavik.freenet.network.CountryResponseBlock;
import com.syvavik.freenet.network.FreenetRestClient;
import com.syvavik.freenet.network.StationResponseBlock;

import com.sun.net.httpserver.HttpServer;

import cz.msebera.android.httpclient.Header;

import io.realm.Realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stationserver.StationServer;

@RunWith(RobolectricTestRunner.class)
public class StationDirectoryTest {

    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    @Test
    public void homeListsThePopularStations() throws Exception {
        // Host.launch sets seenInstructions, so MainActivity builds its pages instead of going to
        // the splash.
        RecyclerView popular = Host.launch().findViewById(R.id.popular_recyclerview);
        Host.waitUntil(() -> popular.getChildCount() > 0);
        // Each popular row shows a station name and then its country, so the first four texts are
        // the first two rows.
        assertEquals(Arrays.asList("Nairobi Beat", "Kenya", "Dublin Jazz", "Ireland"), Host.texts(popular).subList(0, 4));
    }

    @Test
    public void browseListsCountriesAndStationsAndRemembersTheCountry() throws Exception {
        // When the store has no countries, Host.browse first downloads them through an earlier
        // launch, so the spinner opens already filled.
        View browse = Host.browse();
        Spinner countries = browse.findViewById(R.id.country_selection);
        ListView stations = browse.findViewById(R.id.list_view);
        assertEquals(3, countries.getCount());
        // Ireland is the selection before any choice has been made.
        assertEquals("Ireland", countries.getSelectedItem());
        Host.waitUntil(() -> stations.getCount() == 5);

        // Position 1 is Kenya, as the later read of the selection shows.
        countries.setSelection(1);
        Host.waitUntil(() -> Host.texts(stations).contains("Mombasa Jazz"));
        // The list ends with a Suggest A Station row after Kenya's four stations.
        assertEquals(Arrays.asList("Nairobi Beat", "Mombasa Jazz", "Rift Valley Talk", "Kisumu Pop", "Suggest A Station"),
                Host.texts(stations));

        // A second Host.browse launches a new MainActivity. Kenya still being selected shows that
        // the choice outlives the activity.
        Spinner again = Host.browse().findViewById(R.id.country_selection);
        assertEquals("Kenya", again.getSelectedItem());
    }

    @Test
    public void searchListsMatchesFromThreeCharacters() throws Exception {
        // The lower-case query finds names spelled Jazz, across more than one country.
        ListView results = Host.search("jazz");
        assertEquals(Arrays.asList("Dublin Jazz", "Shannon Jazz", "Mombasa Jazz"), Host.texts(results));

        ((SearchView) ((View) results.getParent()).findViewById(R.id.search_view)).setQuery("ja", false);
        Host.waitUntil(() -> results.getCount() == 0);
    }

    @Test
    public void searchRowAndStationScreenShowTheStationLogo() throws Exception {
        ImageView rowLogo = Host.search("dublin").getChildAt(0).findViewById(R.id.station_image);
        ImageView stationLogo = Host.openStation("dublin").findViewById(R.id.station_image);
        // Both logos load asynchronously, so the test waits until each ImageView has a drawable
        // before reading a pixel.
        Host.waitUntil(() -> rowLogo.getDrawable() != null && stationLogo.getDrawable() != null);
        for (ImageView logo : Arrays.asList(rowLogo, stationLogo)) {
            // stubs/logos/101.png, Dublin Jazz's logo, is a blue disc.
            assertEquals(0xff1e63d6, ((BitmapDrawable) logo.getDrawable()).getBitmap().getPixel(32, 32));
        }
    }

    @Test
    public void stationScreenShowsSimilarStations() throws Exception {
        StationActivity station = Host.openStation("dublin");
        RecyclerView similar = station.findViewById(R.id.similar_recyclerview);
        // Dublin Jazz has two similar rows, each a name followed by a country.
        Host.waitUntil(() -> similar.getChildCount() == 2);
        assertEquals(Arrays.asList("Shannon Jazz", "Ireland", "Mombasa Jazz", "Kenya"), Host.texts(similar));
    }

    @Test
    public void dialInOpensTheDialerOrSaysThereIsNoNumber() throws Exception {
        // Registers a dialer activity that accepts ACTION_DIAL on tel URIs, so a dial intent can
        // resolve in the test's package manager.
        ComponentName dialer = new ComponentName("com.example.dialer", "com.example.dialer.Dial");
        shadowOf(Host.app().getPackageManager()).addActivityIfNotPresent(dialer);
        IntentFilter dial = new IntentFilter(Intent.ACTION_DIAL);
        dial.addDataScheme("tel");
        dial.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(Host.app().getPackageManager()).addIntentFilterForActivity(dialer, dial);

        StationActivity dublin = Host.openStation("dublin");
        dublin.findViewById(R.id.dialin_button).performClick();
        Host.waitUntil(() -> shadowOf(dublin).peekNextStartedActivity() != null);
        // Dublin Jazz has a dial-in number, so the started intent carries it as a tel URI.
        assertEquals("tel:+35315550101", shadowOf(dublin).getNextStartedActivity().getDataString());

        // Galway has no number, so a toast appears instead of the dialer and no activity is
        // started.
        StationActivity galway = Host.openStation("galway");
        galway.findViewById(R.id.dialin_button).performClick();
        Host.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("This station does not have a dial in number for your country. Please try again later.",
                ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(galway).getNextStartedActivity());
    }

    @Test
    public void recentAsksForTheFourLastPlayedNewestFirst() throws Exception {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // Stores six stations with only an id and a lastPlayed time. Entry i gets i seconds, so
        // 101 is oldest at 0 ms and 203 newest at 5000 ms, while 201 (i == 3) has no time.
        int[] played = {101, 102, 104, 201, 202, 203};
        for (int i = 0; i < played.length; i++) {
            Station station = new Station();
            station.setId(played[i]);
            station.setLastPlayed(i == 3 ? null : new Date(1000L * i));
            realm.copyToRealmOrUpdate(station);
        }
        realm.commitTransaction();

        List<String> names = new ArrayList<>();
        FreenetRestClient.getInstance().getRecent(new StationResponseBlock() {
            @Override
            public void success(ArrayList<Station> stations) {
                for (Station station : stations) names.add(station.getName());
            }

            @Override
            public void failure() {
            }
        });
        Host.waitUntil(() -> !names.isEmpty());
        // The four newest dated entries are 203, 202, 104 and 102; their names are expected in
        // that order, with 101 left fifth.
        assertEquals(Arrays.asList("Rift Valley Talk", "Mombasa Jazz", "Shannon Jazz", "Cork Talk"), names);
    }

    @Test
    public void countriesReportAFailedRequestThenComeFromTheStoreOnceStored() throws Exception {
        List<Object> answers = new ArrayList<>();
        CountryResponseBlock block = new CountryResponseBlock() {
            @Override
            public void success(ArrayList<Country> countries) {
                answers.add(countries.size());
            }

            @Override
            public void failure() {
                answers.add("failure");
            }
        };
        // No server answers, as when the network is gone; start() brings it back.
        Field server = StationServer.class.getDeclaredField("server");
        server.setAccessible(true);
        ((HttpServer) server.get(null)).stop(0);
        server.set(null, null);
        // With no server listening, the request fails and the block records failure.
        FreenetRestClient.getInstance().getCountries(block);
        Host.waitUntil(() -> answers.size() == 1);

        StationServer.start();
        // The second and third calls each yield the three countries; the third comes after they
        // have been stored.
        FreenetRestClient.getInstance().getCountries(block);
        Host.waitUntil(() -> answers.size() == 2);
        FreenetRestClient.getInstance().getCountries(block);
        Host.waitUntil(() -> answers.size() == 3);
        assertEquals(Arrays.asList("failure", 3, 3), answers);
    }

    @Test
    public void clientGetAndPostHandTheJsonToTheHandler() throws Exception {
        List<JSONObject> answers = new ArrayList<>();
        JsonHttpResponseHandler handler = new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                answers.add(response);
            }
        };
        // Sends one GET with the action in the query string and one POST with action and sid as
        // form parameters, both answered through the same handler.
        FreenetRestClient.getInstance().get("?action=get_countries", null, handler);
        RequestParams params = new RequestParams();
        params.put("action", "get_phone_number");
        params.put("sid", 201);
        FreenetRestClient.getInstance().post("", params, handler);
        Host.waitUntil(() -> answers.size() == 2);

        // The two answers may arrive in either order, so the one holding a data array is taken as
        // the countries reply.
        JSONObject countries = answers.get(0).has("data") ? answers.get(0) : answers.get(1);
        JSONObject phone = answers.get(0).has("data") ? answers.get(1) : answers.get(0);
        assertEquals("Ireland", countries.getJSONArray("data").getJSONObject(0).getString("name"));
        assertEquals("+254205550201", phone.getString("number"));
    }
}
