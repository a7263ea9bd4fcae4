// Stand-in for the analytics library's entry point, com.google.android.gms.analytics.GoogleAnalytics.
// Every hit its trackers send is kept in getSentHits(), where a test can read it.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private final Context context;
    private final List<Tracker> trackers = new ArrayList<Tracker>();
    private final List<Map<String, String>> sentHits = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    private GoogleAnalytics(Context context) {
        this.context = context;
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new GoogleAnalytics(app);
        }
        return instance;
    }

    /** The tracker configured by an xml resource; one per resource. */
    public Tracker newTracker(int xmlRes) {
        for (Tracker tracker : trackers) {
            if (tracker.getConfigRes() == xmlRes) {
                return tracker;
            }
        }
        Tracker tracker = new Tracker(this, xmlRes);
        trackers.add(tracker);
        return tracker;
    }

    /** With auto activity tracking, each tracker sends a screen view named after the activity. */
    public void reportActivityStart(Activity activity) {
        for (Tracker tracker : trackers) {
            if (tracker.isAutoActivityTracking()) {
                Map<String, String> hit = new HashMap<String, String>();
                hit.put("&t", "screenview");
                hit.put("&cd", activity.getClass().getName());
                tracker.send(hit);
            }
        }
    }

    public void reportActivityStop(Activity activity) {
    }

    void record(Map<String, String> hit) {
        sentHits.add(hit);
    }

    /** Every hit sent so far, oldest first. */
    public List<Map<String, String>> getSentHits() {
        synchronized (sentHits) {
            return new ArrayList<Map<String, String>>(sentHits);
        }
    }
}
