/*
 * At process start, stores a static application Context and tries to refresh the security provider
 * and prepare a TLS 1.2 context. It then registers a broadcast receiver that controls the player
 * service through three action strings, and finally starts that service. Through the receiver,
 * pause, play and exit intents can control playback; the exit path also sends a local
 * FINISH_SESSION broadcast.
 */
package drarotro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.security.ProviderInstaller;
import com.google.gson.Gson;

import javax.net.ssl.SSLContext;

import drarotro.lib.BaseApplication;
import drarotro.lib.util.Utility;

public class Application extends BaseApplication {
    public static final String ACTION_PAUSE = "ACTION_PAUSE";
    public static final String ACTION_EXIT = "ACTION_EXIT";
    public static final String ACTION_PLAY = "ACTION_PLAY";
    /**
     * Set only in onCreate, so getAppContext returns null if called before the Application has
     * been created.
     */
    private static Context context;
    public static final boolean ENABLE_DEBUG = false;
    public static final boolean ENABLE_HELPER = false;
    /**
     * Shared Gson instance; Gson is thread-safe, so a single instance can serve the whole app.
     */
    public static final Gson GSON = new Gson();

    public static Context getAppContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Stored before anything else so that later steps, including startPlayerService, can rely
        // on getAppContext.
        context = getApplicationContext();
        try {
            // Updates the Play services security provider, then initialises a TLSv1.2 context with
            // the default key managers, trust managers and random source; any failure, including
            // missing Play services, is swallowed so startup continues without it.
            ProviderInstaller.installIfNeeded(getApplicationContext());
            SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
            sslContext.init(null, null, null);
            sslContext.createSSLEngine();
        } catch (Throwable ignored) {
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_PAUSE);
        intentFilter.addAction(ACTION_EXIT);
        intentFilter.addAction(ACTION_PLAY);
        // From API 33 registerReceiver takes an export flag, and this branch marks the receiver
        // exported; older versions use the plain overload. Both receivers have identical bodies,
        // so a change to one must be copied to the other.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Null intents and null actions are ignored, and so are actions other than the
                    // three constants.
                    if (intent != null && intent.getAction() != null) {
                        switch (intent.getAction()) {
                            case ACTION_PAUSE:
                                Utility.getPlayerService().setPlayWhenReady(false);
                                break;
                            // Exit releases the player first and then tells local listeners
                            // through a FINISH_SESSION broadcast.
                            case ACTION_EXIT:
                                Utility.getPlayerService().release(context);
                                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("FINISH_SESSION"));
                                break;
                            case ACTION_PLAY:
                                Utility.getPlayerService().setPlayWhenReady(true);
                                break;
                        }
                    }
                }
            }, intentFilter, RECEIVER_EXPORTED);
        else
            registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent != null && intent.getAction() != null) {
                        switch (intent.getAction()) {
                            case ACTION_PAUSE:
                                Utility.getPlayerService().setPlayWhenReady(false);
                                break;
                            case ACTION_EXIT:
                                Utility.getPlayerService().release(context);
                                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("FINISH_SESSION"));
                                break;
                            case ACTION_PLAY:
                                Utility.getPlayerService().setPlayWhenReady(true);
                                break;
                        }
                    }
                }
            }, intentFilter);
        // Started only after the receiver is registered, using the context saved at the top of
        // onCreate.
        Utility.startPlayerService(getAppContext());
    }
}
