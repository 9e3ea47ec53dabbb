/*
 * Shows each incoming push that carries both a "title" and a "message" data value as a
 * notification that opens LaunchActivity, then rebroadcasts the same pair in-process under the
 * "PUSH_UPDATE" action. It also keeps the device's push token stored. Firebase's onNewToken
 * callback passes a new token to saveToken. The static check asks the Firebase instance-id API for
 * the current token and passes it to saveToken when that task succeeds. saveToken writes the token
 * into the FirebaseToken held by UserInstance.
 */
package com.drarotro.android.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.drarotro.android.R;
import com.drarotro.android.activity.LaunchActivity;
import com.drarotro.android.instance.UserInstance;
import com.drarotro.android.model.FirebaseToken;

import java.util.Random;

public class MessagingService extends FirebaseMessagingService {

    /**
     * Action set on the intent that a tapped push notification sends to LaunchActivity.
     */
    public static final String MESSAGE = "_MESSAGE";

    public MessagingService() {
        super();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        try {
            // Only the data payload is read. A message lacking either key shows no notification
            // and sends no broadcast.
            String title = remoteMessage.getData().get("title");
            String message = remoteMessage.getData().get("message");
            if (title != null && message != null) {
                try {
                    // On Android 8.0 and up a notification needs a channel, and this one uses the
                    // package name as its id. A failure here is only logged, so posting is still
                    // attempted.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        NotificationChannel channel = new NotificationChannel(getPackageName(), "Application Service", NotificationManager.IMPORTANCE_HIGH);
                        notificationManager.createNotificationChannel(channel);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                NotificationCompat.Builder builder;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // This channel id must equal the one created above, or Android 8.0+ will not
                    // show the notification.
                    builder = new NotificationCompat.Builder(this, getPackageName());
                } else {
                    builder = new NotificationCompat.Builder(this);
                }

                builder.setTicker(message);
                builder.setSmallIcon(R.drawable.ic_stat_onesignal_default);
                builder.setContentTitle(title);
                builder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
                builder.setContentText(message);
                // The first value is the wait before vibrating, so the pattern waits 200 ms and
                // then vibrates for 50 ms.
                builder.setVibrate(new long[]{200L, 50L});
                builder.setOngoing(false);
                builder.setContentIntent(createPending());
                builder.setAutoCancel(true);

                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // The id falls in 150..5149, so separate pushes usually stack as separate
                // notifications. Two pushes that draw the same id replace one another.
                notificationManager.notify(new Random().nextInt(5000) + 150, builder.build());

                // Lets any screen registered locally for "PUSH_UPDATE" react to the same title and
                // message.
                final Intent intent = new Intent("PUSH_UPDATE");
                intent.putExtra("title", title);
                intent.putExtra("message", message);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            }
        } catch (Throwable e) {
            // Any failure while handling the push is logged and swallowed, so the callback never
            // throws.
            e.printStackTrace();
        }
    }

    /**
     * Builds the tap action, which starts LaunchActivity in a new task or reorders it to the
     * front, carrying the MESSAGE action.
     */
    private PendingIntent createPending() {
        Intent intent = new Intent(this, LaunchActivity.class);
        intent.setAction(MESSAGE);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        return PendingIntent.getActivity(this, 0, intent, 0);
    }

    @Override
    public void onNewToken(String token) {
        // Each new token issued by Firebase is stored at once.
        saveToken(this, token);
    }

    /**
     * The lookup is asynchronous, so the token is saved later, in the listener, and only if the
     * task succeeded. Failures on the failed path are silently dropped.
     */
    public static void check(final Context context) {
        try {
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                        @Override
                        public void onComplete(@NonNull Task<InstanceIdResult> task) {
                            if (task.isSuccessful()) {
                                String token = task.getResult().getToken();
                                saveToken(context, token);
                            }
                        }
                    });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private static void saveToken(Context context, String token) {
        // A null token is ignored. Otherwise the stored FirebaseToken is read, or created when
        // none exists, updated with the token and written back.
        if (token != null) {
            FirebaseToken firebaseToken = UserInstance.getPushToken(context);
            if (firebaseToken == null) {
                firebaseToken = new FirebaseToken();
            }
            firebaseToken.setNewToken(token);
            UserInstance.setPushToken(context, firebaseToken);
        }
    }
}
