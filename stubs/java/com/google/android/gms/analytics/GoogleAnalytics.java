/*
 * Stand-in for com.google.android.gms.analytics.GoogleAnalytics (Google Analytics for Android,
 * part of Play services). This is NOT the real library: it is not served by any package registry
 * used here, so this plain replacement holds only what DroidTracker calls. Nothing goes over the
 * network: each hit is written to the log (tag "Analytics") when it is sent.
 */
package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

public class GoogleAnalytics {
    static final String TAG = "Analytics";

    private static GoogleAnalytics sInstance;

    /** Hits sent since the last dispatch. */
    private int mPendingHits = 0;

    private GoogleAnalytics() {
    }

    /**
     * The one instance of the process. The context is not needed: nothing is stored or sent.
     */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null)
            sInstance = new GoogleAnalytics();
        return sInstance;
    }

    /** A tracker that sends its hits under the given tracking id. */
    public Tracker newTracker(String trackingId) {
        return new Tracker(this, trackingId);
    }

    /** Empties the local queue. The hits were already logged when sent, so only the count is. */
    public synchronized void dispatchLocalHits() {
        Log.i(TAG, "Dispatched " + mPendingHits + " local hit(s)");
        mPendingHits = 0;
    }

    synchronized void queueHit() {
        mPendingHits++;
    }
}
