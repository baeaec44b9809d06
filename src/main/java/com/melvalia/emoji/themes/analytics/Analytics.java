package com.melvalia.emoji.themes.analytics;

import android.content.Context;
import android.util.Log;

/**
 * 行为统计: the events go to the log, as no analytics service is joined.
 */
public class Analytics {
    private static final String TAG = "Analytics";

    /**
     * The context is not used; each event is one info line under the Analytics tag.
     */
    public static void logEvent(Context context, String event) {
        Log.i(TAG, event);
    }
}
