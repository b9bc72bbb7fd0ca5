package org.brivavio.brivavio;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * The application named in the manifest. It holds the one analytics tracker that every screen
 * sends its events through.
 */
public class AnalyticsApplication extends Application {

    private Tracker mTracker;

    /**
     * Synchronized so that screens asking at the same moment share one tracker instead of each
     * creating its own.
     */
    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(getPackageName());
        }
        return mTracker;
    }
}
