/*
 * Home and power key watcher: start() builds a receiver for the close-system-dialogs and
 * screen-off broadcasts and registers it on the given context, and stop() unregisters it. Call the
 * two in pairs, because start() replaces the stored receiver with a new one.
 */
package com.tutk.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells a screen when the user leaves it with the home key or turns the screen off with the
 * power key, between start() and stop().
 */
public class HomeKeyObserver {
    private static final String REASON = "reason";
    /**
     * The reason extra holds this value when the home key closed the system dialogs.
     */
    private static final String REASON_HOME_KEY = "homekey";

    public interface HomeKeyListener {
        void onHomeKeyPressed();

        void onPowerKeyPressed();
    }

    private final Context context;
    private HomeKeyListener listener;
    private BroadcastReceiver receiver;

    public HomeKeyObserver(Context context) {
        this.context = context;
    }

    public void setListener(HomeKeyListener listener) {
        this.listener = listener;
    }

    public void start() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The listener is read at each broadcast, so setListener may be called before or
                // after start.
                if (listener == null)
                    return;
                if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
                    // Close-system-dialogs broadcasts with any other reason are ignored.
                    if (REASON_HOME_KEY.equals(intent.getStringExtra(REASON)))
                        listener.onHomeKeyPressed();
                } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                    // Any screen-off is reported as the power key.
                    listener.onPowerKeyPressed();
                }
            }
        };
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        context.registerReceiver(receiver, filter);
    }

    public void stop() {
        // Without a prior start, stop does nothing; a second stop likewise does nothing.
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
