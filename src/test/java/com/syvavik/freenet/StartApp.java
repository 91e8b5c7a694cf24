/*
 * Runs the app under Robolectric for a person to watch, printing each screen's texts. The splash
 * is printed first. After the ready button, the main screen is printed once Home has filled.
 */
package com.syvavik.freenet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.syvavik.freenet.activity.MainActivity;
import com.syvavik.freenet.activity.SplashActivity;
import com.syvavik.freenet.models.Country;

import io.realm.Realm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stationserver.StationServer;

/**
 * Starts the app for a person to see it run, as the README's start command: the station server,
 * then MainActivity on a first run, printing the texts that each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StationServer.start();
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, shadowOf(first).getNextStartedActivity()).setup().get();
        show(splash);
        // Waits until the countries requested by the first launch are stored before leaving the
        // splash.
        Host.waitUntil(() -> Realm.getDefaultInstance().where(Country.class).count() > 0);

        splash.findViewById(R.id.ready_button).performClick();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        RecyclerView popular = main.findViewById(R.id.popular_recyclerview);
        // Waits for Home's popular list to have rows and for the window to show the Suggest A
        // Station text, so the printout is complete.
        Host.waitUntil(() -> popular.getChildCount() > 0 && Host.texts(popular.getRootView()).contains("Suggest A Station"));
        show(main);
    }

    private static void show(Activity screen) {
        System.out.println("| == " + screen.getClass().getSimpleName() + " ==");
        for (String text : Host.texts(screen.getWindow().getDecorView())) {
            // Every printed line, including those inside a multi-line text, starts with a bar, so
            // the output reads as one block.
            System.out.println("| " + text.replace("\n", "\n| "));
        }
    }
}
