/*
 * Sends Google Analytics events when the game enters a scene. init builds one tracker from a
 * tracking id, and the static trackScene forwards through the lazily created instance, so callers
 * need no reference to it. init must run first; otherwise mTracker is null, and trackScene catches
 * and prints the resulting exception.
 */
package com.melsavio.game.utils;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class GoogleAnalyticsNative {
    private static GoogleAnalyticsNative instance = null;
    private GoogleAnalytics mAnalytics = null;
    private Tracker mTracker = null;
    private Activity mActivity = null;

    public static GoogleAnalyticsNative getInstance() {
        if (instance == null) {
            instance = new GoogleAnalyticsNative();
        }
        return instance;
    }

    private GoogleAnalyticsNative(){

    }


    public void init(Activity activity, String trackingId) {
        mActivity = activity;
        mAnalytics = GoogleAnalytics.getInstance(mActivity);
        mTracker = mAnalytics.newTracker(trackingId);
        mTracker.enableAutoActivityTracking(true);
        mTracker.enableAdvertisingIdCollection(true);
    }

    public static void trackScene(String trackerValue) {
        try {
            getInstance().sendTrackerEvent("Track Scene", "Enter scene", trackerValue, trackerValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the screen name to trackerValue before sending, so this event and later hits carry that
     * screen. Each call also logs at error level.
     */
    public void sendTrackerEvent(String category, String action, String label, String trackerValue) {
        Log.e("GoogleAnalytics", "TrackScene = " + trackerValue);
        mTracker.setScreenName(trackerValue);
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .build()
        );

    }
}
