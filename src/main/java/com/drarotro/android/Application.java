/*
 * Sets up app-wide media controls: on start it registers a global receiver for pause, play and
 * exit actions and applies each one to the shared PlayerInstance. Exit also releases the player
 * and rebroadcasts ACTION_EXIT locally, which the activities listening through
 * LocalBroadcastManager use to finish themselves.
 */
package com.drarotro.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.drarotro.android.instance.PlayerInstance;
import com.drarotro.android.lib.BaseApplication;

public class Application extends BaseApplication {
    public static final boolean ENABLE_DEBUG = false;
    public static final String ACTION_PAUSE = "ACTION_PAUSE";
    public static final String ACTION_PLAY = "ACTION_PLAY";
    public static final String ACTION_EXIT = "ACTION_EXIT";

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_PAUSE);
        intentFilter.addAction(ACTION_EXIT);
        intentFilter.addAction(ACTION_PLAY);
        // Registered on the context rather than through LocalBroadcastManager, so these actions
        // can arrive as ordinary broadcasts; it is never unregistered here.
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null || intent.getAction() == null)
                    return;

                if (intent.getAction().equals(ACTION_PAUSE)) {
                    PlayerInstance.getInstance().setPlayWhenReady(false);
                } else if (intent.getAction().equals(ACTION_PLAY)) {
                    PlayerInstance.getInstance().setPlayWhenReady(true);
                } else if (intent.getAction().equals(ACTION_EXIT)) {
                    PlayerInstance.getInstance().release(context);
                    // Relayed as a local broadcast because the activities register their exit
                    // receivers with LocalBroadcastManager, which does not see this global intent.
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_EXIT));
                }
            }
        }, intentFilter);
    }

    /**
     * Base address of the server, returned as a fixed string.
     */
    public static String getRoute() {
        return "https://server.example/";
    }
}
