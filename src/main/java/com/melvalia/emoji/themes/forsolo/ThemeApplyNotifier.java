/*
 * Relays one broadcast action to in-process observers through a single shared Observable. The
 * broadcast receiver is registered on the application context when an observer is added and none
 * is registered yet. It is unregistered when the last observer is removed. Each matching broadcast
 * marks the notifier changed and passes the Intent to every observer as the update argument.
 */
package com.melvalia.emoji.themes.forsolo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.Observable;
import java.util.Observer;

public class ThemeApplyNotifier extends Observable {

    private Context appContext;
    private ThemeApplyReceiver receiver;

    private static ThemeApplyNotifier instance = null;
    private static final Object lock = new Object();

    private ThemeApplyNotifier(Context context) {
        receiver = new ThemeApplyReceiver();
        // Keeps the application context rather than the context passed in, so the singleton does
        // not hold onto an Activity.
        appContext = context.getApplicationContext();
    }

    public static ThemeApplyNotifier getInstance(Context context) {
        // Creation happens under the lock, so only one instance is built; the context matters only
        // on the first call, and later calls ignore theirs.
        synchronized (lock) {
            if (instance == null) {
                instance = new ThemeApplyNotifier(context);
            }
            return instance;
        }
    }

    @Override
    public void addObserver(Observer o) {
        super.addObserver(o);
        // After a successful add the count is at least one, so this registers the receiver on the
        // first observer; later adds find it already registered.
        if(countObservers() > 0 && !receiver.isRegistered()) {
            receiver.register(appContext);
        }
    }

    @Override
    public synchronized void deleteObserver(Observer o) {
        super.deleteObserver(o);
        // Unregisters only when the last observer leaves; removing an observer that was never
        // added just rechecks the count.
        if(countObservers() == 0 && receiver.isRegistered()) {
            receiver.unregister(appContext);
        }
    }

    class ThemeApplyReceiver extends BroadcastReceiver {
        /**
         * Tracks registration here because register and unregister are driven by this flag alone;
         * unregistering while not registered would make the framework throw.
         */
        private boolean registered = false;

        public boolean isRegistered() {
            return registered;
        }

        public void unregister(Context context) {
            // With a null context, nothing is done and the flag keeps its value.
            if(context != null) {
                context.unregisterReceiver(this);
                registered = false;
            }
        }

        public void register(Context context) {
            if(context != null) {
                IntentFilter filter = new IntentFilter();
                filter.addAction("home.emoji.themes.wallpapers.funny.apply.theme.success");
                context.registerReceiver(this, filter);
                registered = true;
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if("home.emoji.themes.wallpapers.funny.apply.theme.success".equals(intent.getAction())) {
                // setChanged is required, because notifyObservers does nothing unless the changed
                // flag is set; it clears the flag after notifying.
                setChanged();
                notifyObservers(intent);
            }
        }
    }
}
