/*
 * Receives Firebase Cloud Messaging data messages, shows each as a high-importance system
 * notification that opens LaunchActivity, and rebroadcasts its title, body and type inside the app
 * as a local "UPDATE_PUSH" intent. Messages lacking a title or body, or arriving while
 * UserInstance.isEmpty reports true, are dropped. Push tokens reach storage by two paths, the
 * onNewToken callback and the static check method, and both go through saveToken into the
 * FirebaseToken held by UserInstance.
 */
package drarotro.fcm;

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
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        try {
            String title = remoteMessage.getData().get("title");
            String body = remoteMessage.getData().get("body");
            String type = remoteMessage.getData().get("type");


            // A message missing title or body posts nothing and broadcasts nothing, while a null
            // type is passed through as is.
            if (title == null || body == null) return;
            if (UserInstance.isEmpty(this)) return;


            // Channel creation has its own catch, so a failure here, such as NotificationChannel
            // being absent before API 26, still lets the notification be built and posted.
            try {
                NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                // The channel id is the package name, which the builder below reuses so the
                // notification lands on this channel.
                NotificationChannel notificationChannel = new NotificationChannel(getPackageName(), "Notification Service", NotificationManager.IMPORTANCE_HIGH);
                mNotificationManager.createNotificationChannel(notificationChannel);

            } catch (Throwable e) {
                e.printStackTrace();
            }


            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, getPackageName());

            mBuilder.setTicker(body);
            mBuilder.setSmallIcon(R.drawable.ic_stat_onesignal_default);
            mBuilder.setContentTitle(title);
            mBuilder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
            mBuilder.setContentText(body);
            // The pattern waits 200 ms and then vibrates for 50 ms.
            mBuilder.setVibrate(new long[]{200, 50});
            mBuilder.setOngoing(false);
            mBuilder.setContentIntent(createPending());
            mBuilder.setAutoCancel(true);


            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // The id falls in 200..5199, so successive messages usually show separately, but two
            // draws of the same id replace each other.
            notificationManager.notify(200 + new Random().nextInt(5000), mBuilder.build());


            Intent localIntent = new Intent("UPDATE_PUSH");
            // Building up the data to send back
            localIntent.putExtra("title", title);
            localIntent.putExtra("body", body);
            localIntent.putExtra("type", type);

            LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    private PendingIntent createPending() {

        // NEW_TASK is required to start an activity from a service, and REORDER_TO_FRONT brings an
        // existing LaunchActivity forward.
        Intent notificationIntent = new Intent(this, LaunchActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        return PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public void onNewToken(String token) {
        saveToken(this, token);
    }

    public static void check(Context context) {
        try {
            // The token arrives asynchronously, and a failed task leaves the stored token
            // unchanged.
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
                if (!task.isSuccessful()) {
                    return;
                }
                saveToken(context, task.getResult());
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    private static void saveToken(Context context, String token) {
        // The existing FirebaseToken record is kept and only its new token is replaced, with a
        // record created on the first save.
        if (token == null) return;
        FirebaseToken pushToken = UserInstance.getPushToken(context);
        if (pushToken == null) pushToken = new FirebaseToken();
        pushToken.setNewToken(token);
        UserInstance.setPushToken(context, pushToken);
    }
}
