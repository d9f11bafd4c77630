/*
 * Drives the launch under Robolectric: start builds SplashScreen from a launch intent, lets its
 * delay pass, takes the screen it started and prints its texts. The tests check the phone and
 * tablet menus, storing a link's referrerID, and that a later trackingPreference change reaches
 * the analytics opt-out.
 */
package com.pridelor.qnet4u;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.google.analytics.tracking.android.GoogleAnalytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * The app's start: SplashScreen launched as the launcher would, its 3 s splash run, and the main
 * menu it opens. Each start prints the screen that opened and its visible texts (the README's start).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void startServer() {
        // Runs before each test, so the server is up before any screen starts.
        TestServer.start();
    }

    /** Launches SplashScreen with the given launch intent and returns the screen it opens. */
    static Activity start(Intent launch) {
        // setup runs create, start, postCreate, resume and visible, so the splash has scheduled
        // its delay before the clock moves.
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launch).setup().get();
        Screens.run(Duration.ofSeconds(3));
        Activity menu = Screens.next(splash);
        System.out.println("== " + menu.getClass().getSimpleName() + " opened ==\n" + Screens.visibleTexts(menu));
        return menu;
    }

    static Activity start() {
        return start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    @Test
    public void phoneStartOpensTheMobileMainMenu() {
        Activity menu = start();
        assertEquals(MobileMainMenu.class, menu.getClass());
        assertTrue(Screens.visibleTexts(menu).contains("English"));
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletStartOpensTheTabletMainMenu() {
        // The xlarge-land qualifier gives the device an extra-large landscape configuration; the
        // same launch must then open the tablet menu.
        assertEquals(TabletMainMenu.class, start().getClass());
    }

    @Test
    public void launchLinkWithReferrerIdIsStoredForSignup() {
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://qnet4u.app.link/open?referrerID=HK7654321")));
        assertEquals("HK7654321", RuntimeEnvironment.getApplication()
                .getSharedPreferences("User", Context.MODE_PRIVATE).getString("REFERRER_ID", ""));
    }

    @Test
    public void trackingOptOutChangedLaterReachesAnalytics() {
        Context app = RuntimeEnvironment.getApplication();
        Analytics.initializeGa(app);
        // Collects garbage between initialization and the change, so the assert holds only if the
        // preference listener is still strongly referenced; SharedPreferences keeps its listeners
        // only weakly.
        System.gc(); // some time after initialization
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        try {
            prefs.edit().putBoolean("trackingPreference", true).commit();
            assertTrue(GoogleAnalytics.getInstance(app).getAppOptOut());
        } finally {
            // Restores tracking and the opt-out even on failure, so later tests in the same
            // process start from them.
            prefs.edit().putBoolean("trackingPreference", false).commit();
            GoogleAnalytics.getInstance(app).setAppOptOut(false);
        }
    }
}
