/*
 * Wraps one Handler bound to the main looper in static methods, so any thread can post, delay or
 * cancel work on the main thread; removeCallbacks cancels only runnables posted through this same
 * handler.
 */
package com.melvalia.emoji.themes.grally;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs tasks on the main thread.
 */
public class ThemeNotifier {
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void post(Runnable runnable) {
        handler.post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    public static void removeCallbacks(Runnable runnable) {
        handler.removeCallbacks(runnable);
    }
}
