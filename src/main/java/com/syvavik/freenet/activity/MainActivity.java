/*
 * Starts the app: hands the application context to the shared music player and sets it up, asks
 * the REST client for the countries, then either sends a first-time user to SplashActivity or
 * builds a three-page ViewPager of Home, Browse and Search. The seenInstructions preference
 * decides which branch runs. The player setup and the country request come before that check, so
 * they happen on the first run too.
 */
package com.syvavik.freenet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.syvavik.freenet.R;
import com.syvavik.freenet.controllers.MusicPlayerManager;
import com.syvavik.freenet.fragments.BrowseFragment;
import com.syvavik.freenet.fragments.HomeFragment;
import com.syvavik.freenet.fragments.SearchFragment;
import com.syvavik.freenet.models.Country;
import com.syvavik.freenet.network.CountryResponseBlock;
import com.syvavik.freenet.network.FreenetRestClient;

import java.util.ArrayList;

/**
 * Launcher. Joins the player to the application and downloads the countries, then shows the
 * instructions on first run, or else the Home, Browse and Search sections.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Page titles by position. The array's length also sets the page count, so a new section here
     * needs a matching case in getItem.
     */
    private static final String[] SECTIONS = {"Home", "Browse", "Search"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MusicPlayerManager.getInstance().setContext(getApplicationContext());
        MusicPlayerManager.getInstance().setupPlayer();

        // Browse reads the countries from Realm once they are stored.
        FreenetRestClient.getInstance().getCountries(new CountryResponseBlock() {
            @Override
            public void success(ArrayList<Country> countries) {
            }

            @Override
            public void failure() {
            }
        });

        // Without the seenInstructions flag, which defaults to false, the activity hands over to
        // SplashActivity and finishes. Returning here skips setContentView, so no pager is built
        // for a screen that is about to close.
        if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("seenInstructions", false)) {
            startActivity(new Intent(this, SplashActivity.class));
            finish();
            return;
        }

        setContentView(R.layout.activity_main);
        ViewPager viewPager = (ViewPager) findViewById(R.id.container);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        // Home gets a one-based section number, 1 for position 0.
                        return HomeFragment.newInstance(position + 1);
                    case 1:
                        return BrowseFragment.newInstance();
                    default:
                        return SearchFragment.newInstance();
                }
            }

            @Override
            public int getCount() {
                return SECTIONS.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return SECTIONS[position];
            }
        });
    }
}
