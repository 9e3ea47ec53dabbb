/*
 * Starts, binds to and stops the player service, keeping the bound instance in static fields, plus
 * two helpers for background bitmap download and millisecond-to-clock formatting.
 * startPlayerService and startPlayerServiceIfNeeded fall through to startPlayerServiceAndBound,
 * which starts the service, stores a new connection and the context that bound it, then binds; the
 * connection callback later fills playerService. stopPlayerService must unbind through that same
 * stored context.
 */
package drarotro.lib.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Formatter;
import java.util.Locale;

import drarotro.Application;
import drarotro.service.PlayerService;

public class Utility {

    /**
     * Matches by fully qualified class name against every running service the system reports.
     */
    public static boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }


    /**
     * Set only by the connection callbacks; null until onServiceConnected runs, which happens
     * after bindService returns.
     */
    private static PlayerService playerService;
    private static boolean serviceBound;
    private static ServiceConnection serviceConnection;
    /**
     * Kept so that unbinding goes through the same context that did the binding.
     */
    private static Context boundContext;

    public static PlayerService getPlayerService() {
        return playerService;
    }

    public static boolean isServiceBound() {
        return serviceBound;
    }

    public static void startPlayerService(Context context) {
        startPlayerServiceIfNeeded(context);
    }

    /**
     * Stops through the application context but unbinds through the stored bound context, then
     * starts and binds again with the given context.
     */
    public static void startPlayerServiceAndStop(Context context) {
        if (isMyServiceRunning(context, PlayerService.class)) {
            Utility.stopPlayerService(Application.getAppContext());
        }
        startPlayerServiceAndBound(context);
    }


    public static void startPlayerServiceIfNeeded(Context context) {
        // Skips only when an instance is held and the service still runs; otherwise it starts and
        // binds again, replacing the stored connection.
        if (playerService != null && isMyServiceRunning(context, PlayerService.class)) {
            return;
        }
        startPlayerServiceAndBound(context);
    }

    public static void startPlayerServiceAndBound(Context context) {
        Intent intent = new Intent(context, PlayerService.class);
        context.startService(intent);
        serviceConnection = getServiceConnection();
        boundContext = context;
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private static ServiceConnection getServiceConnection() {
        return new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder iBinder) {
                PlayerService.LocalBinder binder = (PlayerService.LocalBinder) iBinder;
                playerService = binder.getService();
                serviceBound = true;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                playerService = null;
                serviceBound = false;
            }
        };
    }

    /**
     * Unbinds only while the service runs; playerService and serviceBound keep their values, since
     * onServiceDisconnected is not called for an explicit unbind.
     */
    public static void stopPlayerService(Context context) {
        try {
            if (isMyServiceRunning(context, PlayerService.class)) {
                Intent intent = new Intent(context, PlayerService.class);
                context.stopService(intent);
                if (serviceConnection != null) {
                    boundContext.unbindService(serviceConnection);
                    serviceConnection = null;
                    boundContext = null;
                }
            }
        } catch (Exception e) {
            Log.e(Utility.class.getName(), "stopPlayerService: ", e);
        }
    }

    /**
     * The callback runs on the new background thread and receives null if the stream cannot be
     * decoded; only IOException is caught.
     */
    public static void getBitmapFromURL(String src, onBitmapLoaded onBitmapLoaded) {
        new Thread(() -> {
            try {
                URL url = new URL(src);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                Bitmap image = BitmapFactory.decodeStream(input);
                onBitmapLoaded.onLoad(image);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }).start();
    }

    public interface onBitmapLoaded {
        void onLoad(Bitmap bitmap);
    }

    public static String getStandardTimeString(long duration) {
        StringBuilder timeString = new StringBuilder();
        Formatter formatter = new Formatter(timeString, Locale.getDefault());
        // duration is in milliseconds: 3725000 gives hour 1, min 2, sec 5, formatted "1:02:05";
        // 65000 gives "01:05". Hours are not wrapped at 24.
        long sec = (duration / 1000) % 60;
        long min = ((duration / 1000) / 60) % 60;
        long hour = (duration / 1000) / 3600;

        timeString.setLength(0);
        if (hour > 0) {
            return formatter.format("%d:%02d:%02d", hour, min, sec).toString();
        } else {
            return formatter.format("%02d:%02d", min, sec).toString();
        }
    }
}
