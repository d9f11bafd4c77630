package com.pridelor.qnet4u;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Logger;
import com.google.analytics.tracking.android.Tracker;

/**
 * Holds the process-wide Google Analytics instance and tracker in static fields. Both stay null
 * until initializeGa runs.
 */
public class Analytics extends Application {
    private static final String GA_PROPERTY_ID = "UA-XXXXXXXX-X";

    /**
     * Seconds between local dispatches of queued hits.
     */
    private static final int GA_DISPATCH_PERIOD = 30;

    /**
     * False means hits are sent rather than discarded.
     */
    private static final boolean GA_IS_DRY_RUN = false;

    private static final Logger.LogLevel GA_LOG_VERBOSITY = Logger.LogLevel.INFO;

    // Key used to store a user's tracking preferences in SharedPreferences.
    private static final String TRACKING_PREF_KEY = "trackingPreference";

    private static GoogleAnalytics mGa;
    private static Tracker mTracker;
    // Preferences hold their listeners weakly, so this field keeps the registered one alive.
    private static SharedPreferences.OnSharedPreferenceChangeListener mPrefListener;

    /**
     * Each call replaces mGa and mTracker and registers one more preference listener, which
     * mPrefListener keeps in place of the earlier one. getGaTracker calls it only while mTracker is
     * null.
     */
    @SuppressWarnings("deprecation")
    public static void initializeGa(Context ct) {

        Log.i("Analytics", "initializeGa");
        mGa = GoogleAnalytics.getInstance(ct);
        mTracker = mGa.getTracker(GA_PROPERTY_ID);

        // Set dispatch period.
        GAServiceManager.getInstance().setLocalDispatchPeriod(
                GA_DISPATCH_PERIOD);

        // Set dryRun flag.
        mGa.setDryRun(GA_IS_DRY_RUN);

        // Set Logger verbosity.
        mGa.getLogger().setLogLevel(GA_LOG_VERBOSITY);

        // Register a listener that informs GoogleAnalytics if the user's
        // opt-out preference changes.
        SharedPreferences userPrefs = PreferenceManager
                .getDefaultSharedPreferences(ct);
        userPrefs.registerOnSharedPreferenceChangeListener(mPrefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(
                    SharedPreferences sharedPreferences, String key) {
                Log.i("Analytics", "Analytics");
                // Only the opt-out key is forwarded to the SDK. A missing value reads as false,
                // which means tracking stays on.
                if (key.equals(TRACKING_PREF_KEY)) {
                    Log.i("Analytics", "True");
                    GoogleAnalytics.getInstance(ct.getApplicationContext())
                            .setAppOptOut(
                                    sharedPreferences.getBoolean(key, false));
                } else {
                    Log.i("Analytics", "False");
                }
            }
        });
    }

    /**
     * Called when the application is starting, before any activity, service,
     * or receiver objects (excluding content providers) have been created.
     */
    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Initializes lazily on first use. Later calls ignore ct.
     */
    public static Tracker getGaTracker(Context ct) {
        if (mTracker == null) {
            initializeGa(ct);
        }
        return mTracker;
    }

    /**
     * Returns null until initializeGa has run.
     */
    public static GoogleAnalytics getGaInstance() {
        return mGa;
    }

}
