/*
 * Turns incoming push data, from Firebase or from MessageConnection's socket, into a system
 * notification plus an in-app local broadcast. It also keeps the device's Firebase token stored
 * through UserInstance. showMessage is the shared entry point and does nothing unless title and
 * body are present and a user is stored. onNewToken and check both feed saveToken.
 */
package drarotro.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Random;

import drarotro.R;
import drarotro.activity.LaunchActivity;
import drarotro.instance.UserInstance;
import drarotro.model.FirebaseToken;

public class MessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        // Only the data keys title, body and type are read, so a message without data title and
        // body shows nothing here.
        showMessage(this, message.getData().get("title"), message.getData().get("body"), message.getData().get("type"));
    }

    public static void showMessage(Context context, String title, String body, String type) {
        try {
            if (title != null && body != null) {
                if (!UserInstance.isEmpty(context)) {
                    try {
                        // The channel is recreated on each message; re-creating an existing id
                        // keeps the user's channel settings, and the inner catch lets the
                        // notification still be built where NotificationChannel is unavailable
                        // (below API 26).
                        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        NotificationChannel channel = new NotificationChannel(context.getPackageName(), "Notification Service", NotificationManager.IMPORTANCE_HIGH);
                        notificationManager.createNotificationChannel(channel);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, context.getPackageName());
                    mBuilder.setTicker(body);
                    mBuilder.setSmallIcon(R.drawable.ic_stat_onesignal_default);
                    mBuilder.setContentTitle(title);
                    mBuilder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
                    mBuilder.setContentText(body);
                    mBuilder.setVibrate(new long[]{200, 50});
                    mBuilder.setOngoing(false);
                    mBuilder.setContentIntent(MessagingService.createPending(context));
                    mBuilder.setAutoCancel(true);
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    // A random id from 200 to 5199 means successive messages usually don't replace
                    // each other, though an equal id replaces the earlier one.
                    notificationManager.notify(new Random().nextInt(5000) + 200, mBuilder.build());
                    // Lets an open screen react to the message with the same fields.
                    Intent intent = new Intent("UPDATE_PUSH");
                    intent.putExtra("title", title);
                    intent.putExtra("body", body);
                    intent.putExtra("type", type);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Opens LaunchActivity with the UPDATE_PUSH action; with request code 0 and no extras, every
     * notification shares this one PendingIntent.
     */
    private static PendingIntent createPending(Context context) {
        Intent thatIntent = new Intent(context, LaunchActivity.class);
        thatIntent.setAction("UPDATE_PUSH");
        thatIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        return PendingIntent.getActivity(context, 0, thatIntent, PendingIntent.FLAG_IMMUTABLE);
    }


    @Override
    public void onNewToken(String token) {
        saveToken(this, token);
    }

    /**
     * Fetches the current token asynchronously; a failed task is ignored and a successful one goes
     * to saveToken.
     */
    public static void check(Context context) {
        try {
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    saveToken(context, task.getResult());
                }
            });
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * A null token is skipped; an existing FirebaseToken is reused so its other fields carry over,
     * and only its new token is replaced.
     */
    private static void saveToken(Context context, String token) {
        if (token == null) return;
        FirebaseToken firebaseToken = UserInstance.getPushToken(context);
        if (firebaseToken == null) {
            firebaseToken = new FirebaseToken();
        }
        firebaseToken.setNewToken(token);
        UserInstance.setPushToken(context, firebaseToken);
    }
}
