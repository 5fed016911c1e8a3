/*
 * Stand-in for com.google.android.gms.analytics.Tracker (Google Analytics for Android). This is
 * NOT the real library: it is not served by any package registry used here, so this plain
 * replacement holds only what DroidTracker calls. send() writes the hit to the log (tag
 * "Analytics") instead of sending it anywhere.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class Tracker {
    private final GoogleAnalytics mAnalytics;
    private final String mTrackingId;
    private String mScreenName;

    Tracker(GoogleAnalytics analytics, String trackingId) {
        mAnalytics = analytics;
        mTrackingId = trackingId;
    }

    /** The screen that later hits are reported on, until it is set again. */
    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    /** Logs the hit's fields, with this tracker's id and current screen, on one line. */
    public void send(Map<String, String> hit) {
        Map<String, String> fields = new LinkedHashMap<String, String>();
        fields.put("tid", mTrackingId);
        if (mScreenName != null)
            fields.put("screen", mScreenName);
        fields.putAll(hit);

        StringBuilder line = new StringBuilder("Hit");
        for (Map.Entry<String, String> field : fields.entrySet())
            line.append(' ').append(field.getKey()).append('=').append(field.getValue());
        Log.i(GoogleAnalytics.TAG, line.toString());
        mAnalytics.queueHit();
    }
}
