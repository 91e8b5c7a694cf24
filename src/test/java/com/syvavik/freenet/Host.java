package com.syvavik.freenet;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.preference.PreferenceManager;

import com.syvavik.freenet.activity.MainActivity;

import io.realm.Realm;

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
        java.lang.reflect.Field tables = Realm.class.getDeclaredField("tables");
        tables.setAccessible(true);
        ((Map<?, ?>) tables.get(Realm.getDefaultInstance())).clear();
    }

    public static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Launches the app after its first run, as a returning user does. */
    public static MainActivity launch() {
        PreferenceManager.getDefaultSharedPreferences(app())
                .edit().putBoolean("seenInstructions", true).commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Runs the main looper until the condition holds, as answers arrive from the network. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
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
}
