/*
 * Stand-in for Google Analytics v3's GAServiceManager (not served by any registry): only keeps
 * the dispatch period it is given, since the stand-in never dispatches anything.
 */
package com.google.analytics.tracking.android;

public class GAServiceManager {
    private static final GAServiceManager INSTANCE = new GAServiceManager();
    private int localDispatchPeriod = 1800;

    private GAServiceManager() {
    }

    public static GAServiceManager getInstance() {
        return INSTANCE;
    }

    /** Seconds between dispatches; stored only. */
    public void setLocalDispatchPeriod(int seconds) {
        localDispatchPeriod = seconds;
    }

    public int getLocalDispatchPeriod() {
        return localDispatchPeriod;
    }
}
