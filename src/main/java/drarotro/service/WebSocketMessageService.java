/*
 * Keeps an ongoing notification up while the message socket is held, and shows in it whether that
 * socket is connected. Static fields carry the shared state: running names the live instance and
 * connected the last reported status, so start, stop and updateStatus work from anywhere without
 * binding. Each start must reach startForeground first; the service then either stops at once when
 * persistent delivery is off or stays sticky for system restarts.
 */
package drarotro.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import drarotro.R;

/**
 * Foreground service that keeps MessageConnection's WebSocket open while the user allows
 * persistent delivery; MessageConnection starts, stops and updates it, and its notification shows
 * whether the connection is up.
 */
public class WebSocketMessageService extends Service {
    /**
     * Package-visible so the channel id is shared; isChannelEnabled reads the user's setting for
     * this same id.
     */
    static final String CHANNEL_ID = "message_connection";
    private static final String TITLE = "برای دریافت خبرهای جدید";
    /**
     * One fixed id, so every updateStatus replaces the notification that startForeground posted
     * instead of adding another.
     */
    private static final int NOTIFICATION_ID = 330;
    /**
     * Set in onStartCommand and cleared by stop or onDestroy; while null, start may launch the
     * service and updateStatus posts nothing.
     */
    private static WebSocketMessageService running;
    private static boolean connected;

    /**
     * Does nothing while an instance runs, so the connection's repeated checks do not start it
     * again from the background.
     */
    public static void start(Context context) {
        if (running != null) return;
        ContextCompat.startForegroundService(context, new Intent(context, WebSocketMessageService.class));
    }

    /**
     * Forgets the instance at once, so an updateStatus before onDestroy cannot post its
     * notification again.
     */
    public static void stop(Context context) {
        running = null;
        context.stopService(new Intent(context, WebSocketMessageService.class));
    }

    /**
     * Kept for the next notification; shown at once only while the service runs.
     */
    public static void updateStatus(Context context, boolean connected) {
        WebSocketMessageService.connected = connected;
        if (running != null) {
            // notification() reads the static connected just stored, so the text follows the
            // latest call.
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(NOTIFICATION_ID, running.notification());
        }
    }

    /**
     * False only when the user turned this service's channel off; a channel not created yet
     * counts as on.
     */
    public static boolean isChannelEnabled(Context context) {
        // Below API 26 there are no channels, so nothing can turn this one off on its own.
        if (Build.VERSION.SDK_INT < 26) return true;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = notificationManager.getNotificationChannel(CHANNEL_ID);
        return channel == null || channel.getImportance() != NotificationManager.IMPORTANCE_NONE;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Recorded first, so repeated start() calls are skipped from here on.
        running = this;
        // startForegroundService needs startForeground on every start, also on one that stops at
        // once.
        if (Build.VERSION.SDK_INT >= 34)
            startForeground(NOTIFICATION_ID, notification(), ServiceInfo.FOREGROUND_SERVICE_TYPE_REMOTE_MESSAGING);
        else
            startForeground(NOTIFICATION_ID, notification());
        // The service had to go foreground above even in this case; now it stops and asks not to
        // be restarted.
        if (!MessageConnection.isPersistentAllowed(this)) {
            stop(this);
            return START_NOT_STICKY;
        }
        // A null intent is the system restarting the service after the process was killed; the
        // connection then opens again from a fresh configuration check.
        if (intent == null) MessageConnection.get(this).refreshConfiguration(null);
        return START_STICKY;
    }

    private Notification notification() {
        if (Build.VERSION.SDK_INT >= 26) {
            // Runs on each build; an existing channel keeps the importance the user chose, which
            // is what isChannelEnabled reads.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, TITLE, NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_stat_onesignal_default)
                .setContentTitle(TITLE)
                .setContentText(connected ? "اتصال برقرار است" : "در حال اتصال ...")
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .build();
    }

    @Override
    public void onDestroy() {
        // Compared with this, so a later instance already recorded by onStartCommand is not
        // forgotten.
        if (running == this) running = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Not bindable; callers drive it through the static methods.
        return null;
    }
}
