package com.syvavik.freenet;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.syvavik.freenet.activity.MainActivity;
import com.syvavik.freenet.activity.StationActivity;
import com.syvavik.freenet.models.Country;

import io.realm.Realm;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stationserver.StationServer;

/** Plays the host's part for the tests: the station server, a fresh store, and the main looper. */
public class Host {

    /** Starts the station server and empties the in-memory Realm that earlier tests filled. */
    public static void setUp() throws Exception {
        StationServer.start();
        Field tables = Realm.class.getDeclaredField("tables");
        tables.setAccessible(true);
        ((Map<?, ?>) tables.get(Realm.getDefaultInstance())).clear();
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Launches the app after its first run, as a returning user does. */
    public static MainActivity launch() {
        PreferenceManager.getDefaultSharedPreferences(app())
                .edit().putBoolean("seenInstructions", true).commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Opens Browse once the countries that an earlier start downloaded are stored. */
    public static View browse() throws Exception {
        if (Realm.getDefaultInstance().where(Country.class).count() == 0) {
            launch();
            waitUntil(() -> Realm.getDefaultInstance().where(Country.class).count() == 3);
        }
        return launch().getSupportFragmentManager().getFragments().get(1).getView();
    }

    /** Runs the main looper, its clock keeping pace with real time, until the condition holds, as answers arrive. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        if (!condition.getAsBoolean()) fail("timed out");
    }

    /** The texts that the views under root show, in screen order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        if (!root.isShown()) return texts;
        if (root instanceof TextView && ((TextView) root).getText().length() > 0) {
            texts.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return texts;
    }

    /** Searches from the app's Search section and waits for the results. */
    public static ListView search(String query) throws Exception {
        MainActivity main = launch();
        ((ViewPager) main.findViewById(R.id.container)).setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment search = main.getSupportFragmentManager().getFragments().get(2);
        ((SearchView) search.getView().findViewById(R.id.search_view)).setQuery(query, false);
        ListView results = search.getView().findViewById(R.id.list_view);
        waitUntil(() -> results.getCount() > 0);
        return results;
    }

    /** Opens the station screen of the first search result for query. */
    public static StationActivity openStation(String query) throws Exception {
        ListView results = search(query);
        results.performItemClick(results.getChildAt(0), 0, 0);
        Intent toStation = shadowOf(app()).getNextStartedActivity();
        return Robolectric.buildActivity(StationActivity.class, toStation).setup().get();
    }
}
