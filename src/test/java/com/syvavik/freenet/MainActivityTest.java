/*
 * Checks the first-run path end to end. A MainActivity launched without the seenInstructions flag
 * starts SplashActivity, and pressing its ready button starts MainActivity again. That second
 * MainActivity shows the Home, Browse and Search pages.
 */
package com.syvavik.freenet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.syvavik.freenet.activity.MainActivity;
import com.syvavik.freenet.activity.SplashActivity;
import com.syvavik.freenet.fragments.SearchFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    @Test
    public void firstRunShowsInstructionsThenTheThreeSections() {
        // Host.setUp leaves the preference unset, so this launch takes the first-run branch.
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent toSplash = shadowOf(first).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), toSplash.getComponent().getClassName());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, toSplash).setup().get();
        assertTrue(splash.findViewById(R.id.ready_button).isShown());
        splash.findViewById(R.id.ready_button).performClick();
        Intent toMain = shadowOf(splash).getNextStartedActivity();

        // Built from the intent the splash started, so the test follows the app's own hand-off
        // rather than a fresh launch.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        ViewPager sections = main.findViewById(R.id.container);
        assertEquals(3, sections.getAdapter().getCount());
        assertEquals("Home", sections.getAdapter().getPageTitle(0));
        assertEquals("Browse", sections.getAdapter().getPageTitle(1));
        assertEquals("Search", sections.getAdapter().getPageTitle(2));
        sections.setCurrentItem(2);
        // Idling the main looper lets the pager create and attach the Search fragment before the
        // fragment list is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().getFragments().get(2) instanceof SearchFragment);
    }
}
