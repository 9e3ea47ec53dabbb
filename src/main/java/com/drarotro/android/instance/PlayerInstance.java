/*
 * Keeps one ExoPlayer per screen class, keyed by the class's simple name, and coordinates the
 * players so only one plays at a time. getPlayer creates or reuses the player for a context and
 * records that context and its media object. Whenever a player's playWhenReady flag changes, its
 * listener pauses the other players and requests audio focus through enablePlayer, then refreshes
 * the ongoing media notification through checkNotifications. The focus listener pauses and resumes
 * the current player on focus changes, using per-key maps of play flag, paused-by-focus flag and
 * playback state. release and stop tear down the players and cancel the notification. The progress
 * and play-state accessors act on the player for an activity's class.
 */
package com.drarotro.android.instance;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.drarotro.android.R;
import com.drarotro.android.activity.LaunchActivity;
import com.drarotro.android.lib.BaseActivity;
import com.drarotro.android.lib.BaseApplication;
import com.drarotro.android.model.Category;
import com.drarotro.android.model.Session;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class PlayerInstance {

    private static final String TAG = "REST####";

    /**
     * A fixed id, so each media notification replaces the previous one and Picasso can load images
     * into the same notification.
     */
    public static final int NOTIFICATION_ID = 138;

    private static final PlayerInstance instance = new PlayerInstance();

    private HashMap<String, SimpleExoPlayer> playerHashMap = new HashMap<>();

    /**
     * Last playWhenReady seen by each player's listener, so the listener reacts only to changes of
     * that flag.
     */
    private HashMap<String, Boolean> playerStateHashMap = new HashMap<>();
    /**
     * True when a transient focus loss paused the player, so a later focus gain resumes only
     * players paused that way.
     */
    private HashMap<String, Boolean> pausedHashMap = new HashMap<>();
    /**
     * Media object, a Session or Category, shown in the notification for each key.
     */
    private HashMap<String, Object> objectHashMap = new HashMap<>();
    /**
     * Latest context per key. The listener reports to this context, not to the one that created
     * the player.
     */
    private HashMap<String, Context> contextHashMap = new HashMap<>();
    /**
     * Last playback state per key. The value -1 marks a player just started, and 0 replaces that
     * mark once a focus loss has been absorbed.
     */
    private HashMap<String, Integer> stateMap = new HashMap<>();

    /**
     * Set by checkNotifications to the last key found with playWhenReady true. Until then, the
     * no-argument setPlayWhenReady and notifications do nothing.
     */
    private String currentKey;

    public static PlayerInstance getInstance() {
        return instance;
    }

    private PlayerInstance() {
    }

    /**
     * Returns the stored player for the context's class, or builds one the first time. A null
     * object leaves the previously stored object in place. Example: two instances of the same
     * activity class share one player.
     */
    public ExoPlayer getPlayer(final Context context, Object object) {
        if (playerHashMap == null) {
            return null;
        }

        // The key is the class name, so any context of the same class reuses this player, and the
        // listener reports to the latest context of that class.
        final String key = context.getClass().getSimpleName();
        SimpleExoPlayer player = playerHashMap.get(key);
        contextHashMap.put(key, context);
        if (object != null) {
            objectHashMap.put(key, object);
        }
        if (player == null) {
            // The new player uses default renderers, track selection and buffering, and its audio
            // attributes mark it as movie media playback.
            player = ExoPlayerFactory.newSimpleInstance(
                    new DefaultRenderersFactory(context),
                    new DefaultTrackSelector(),
                    new DefaultLoadControl());
            player.setAudioAttributes(
                    new AudioAttributes.Builder()
                            .setContentType(C.CONTENT_TYPE_MOVIE)
                            .setUsage(C.USAGE_MEDIA)
                            .build());
            player.addListener(new Player.DefaultEventListener() {
                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    // Stored before any other check, so the focus listener reads the latest
                    // playback state.
                    stateMap.put(key, playbackState);
                    Context current = contextHashMap.get(key);

                    if (current != null) {
                        // A finished playback is reported to the latest context if that context is
                        // a BaseActivity.
                        if (playbackState == Player.STATE_ENDED &&
                                current instanceof BaseActivity) {
                            ((BaseActivity) current).onCompletionPlaying();
                        }
                    }

                    Boolean state = playerStateHashMap.get(key);
                    // Only a change of playWhenReady goes further. Example: buffering and then
                    // ready with the flag still true stops here.
                    if (state == null || state != playWhenReady) {
                        playerStateHashMap.put(key, playWhenReady);
                        // ignore is true while enablePlayer pauses the other players, so callbacks
                        // arriving then only record the new flag. They neither start another pause
                        // round nor rebuild the notification.
                        if (!ignore) {
                            if (playWhenReady) {
                                // Marks a fresh start, so a focus loss that follows at once does
                                // not pause this player.
                                stateMap.put(key, -1);
                                enablePlayer(key);
                            }
                            // Runs on both play and pause, so the notification button and the
                            // screen mode follow the flag.
                            checkNotifications(current, objectHashMap.get(key));
                        }
                    }
                }
            });
            playerHashMap.put(key, player);
        }
        if (audioManager == null) {
            // The audio service of the first context is kept for all later focus requests.
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
        return player;
    }

    private AudioManager audioManager;

    private boolean ignore;

    /**
     * Pauses every player except the one under currentKey, then requests lasting focus on the
     * music stream. The listener it registers is bound to that key. The parameter hides the field
     * of the same name.
     */
    private void enablePlayer(String currentKey) {
        if (currentKey != null && playerHashMap != null) {
            SimpleExoPlayer player;
            ignore = true;
            for (String key : playerHashMap.keySet()) {
                player = playerHashMap.get(key);
                if (player != null) {
                    if (key != null && !currentKey.equals(key)) {
                        setPlayWhenReady(false, player);
                    }
                }
            }
            ignore = false;
            if (audioManager != null) {
                audioManager.requestAudioFocus(new AudioManager.OnAudioFocusChangeListener() {
                    @Override
                    public void onAudioFocusChange(int audioState) {
                        // Player state is read when the focus event arrives, not when focus was
                        // requested.
                        SimpleExoPlayer player = playerHashMap.get(currentKey);
                        Boolean pause = pausedHashMap.get(currentKey);
                        Boolean state = playerStateHashMap.get(currentKey);
                        Integer completion = stateMap.get(currentKey);
                        if (player != null) {
                            switch (audioState) {
                                case AudioManager.AUDIOFOCUS_GAIN:
                                    // Resumes only a stopped player that a transient loss paused.
                                    // changed marks this resume, so the next full loss is absorbed
                                    // once.
                                    if (state != null && !state && pause != null && pause) {
                                        pausedHashMap.put(currentKey, false);
                                        setPlayWhenReady(true, player);
                                        changed = true;
                                    }
                                    break;
                                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                                    // A playing player is paused and flagged as paused by focus. A
                                    // player the user had already paused is unflagged, so a later
                                    // gain will not resume it.
                                    if (state != null && state && (pause == null || !pause)) {
                                        pausedHashMap.put(currentKey, true);
                                        setPlayWhenReady(false, player);
                                    } else if (state != null && !state) {
                                        pausedHashMap.put(currentKey, false);
                                    }
                                    break;
                                // A full loss right after a fresh start or a focus resume is
                                // absorbed. The flags are reset and playback continues. Any other
                                // full loss pauses a playing player.
                                case AudioManager.AUDIOFOCUS_LOSS:
                                    // -1 marks a player that has just been started
                                    if (changed ||
                                            (completion != null && completion == -1)) {
                                        changed = false;
                                        stateMap.put(currentKey, 0);
                                    } else {
                                        if (state != null && state) {
                                            setPlayWhenReady(false, player);
                                        }
                                        changed = false;
                                    }
                                    break;
                            }
                        }
                    }
                }, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            }
        }
    }

    /**
     * Set when a focus gain resumes playback and cleared by the next full focus loss.
     */
    private boolean changed;

    public void setPlayWhenReady(boolean ready, ExoPlayer player) {
        if (player != null) {
            player.setPlayWhenReady(ready);
        }
    }

    /**
     * Applies ready only to the player under currentKey, the one checkNotifications last saw
     * playing.
     */
    public void setPlayWhenReady(boolean ready) {
        if (playerHashMap != null && currentKey != null) {
            SimpleExoPlayer player;
            for (String key : playerHashMap.keySet()) {
                player = playerHashMap.get(key);
                if (player != null) {
                    if (key != null && currentKey.equals(key)) {
                        setPlayWhenReady(ready, player);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Scans every player. Any player with playWhenReady true sets playBoolean and becomes
     * currentKey, and the last one in iteration order wins. The context's screen mode follows
     * playBoolean. Nothing is posted when no player exists or none has ever played. Otherwise the
     * notification shows pause while something plays and play when all are paused.
     */
    public void checkNotifications(Context context,
                                   Object object) {
        try {
            if (playerHashMap != null && context != null) {
                ExoPlayer player;
                boolean playBoolean = false;
                int count = 0;
                for (String key : playerHashMap.keySet()) {
                    player = playerHashMap.get(key);
                    if (player != null) {
                        if (player.getPlayWhenReady()) {
                            playBoolean = true;
                            currentKey = key;
                        }
                        count++;
                    }
                }
                if (context instanceof BaseActivity) {
                    ((BaseActivity) context).setScreenMode(playBoolean);
                }
                if (count == 0 || currentKey == null) {
                    return;
                }
                setNotification(playBoolean, context, currentKey, object);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call builds and posts the notification under NOTIFICATION_ID. On Android 8.0+ it first
     * deletes every existing channel of the app, then creates a new high-importance channel with a
     * random UUID id.
     */
    private void setNotification(final boolean play,
                                 final Context context,
                                 String currentKey,
                                 Object object) {
        if (context != null && currentKey != null) {
            try {
                String channel = UUID.randomUUID().toString();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationManager notificationManager =
                            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    List<NotificationChannel> channels = notificationManager.getNotificationChannels();
                    for (NotificationChannel tChannel : channels) {
                        if (tChannel != null && tChannel.getId() != null) {
                            notificationManager.deleteNotificationChannel(tChannel.getId());
                        }
                    }

                    NotificationChannel notificationChannel = new NotificationChannel(
                            channel,
                            "Notification Service",
                            NotificationManager.IMPORTANCE_HIGH);
                    // A null sound and a single zero-length pattern with vibration enabled keep
                    // this high-importance channel silent.
                    notificationChannel.setSound(null, null);
                    notificationChannel.setVibrationPattern(new long[]{0L});
                    notificationChannel.enableVibration(true);
                    notificationManager.createNotificationChannel(notificationChannel);
                }
                final NotificationCompat.Builder builder;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    builder = new NotificationCompat.Builder(context, channel);
                } else {
                    builder = new NotificationCompat.Builder(context);
                    // Below Android 8.0 there is no channel, so the same silence is set on the
                    // builder itself.
                    builder.setVibrate(new long[]{0L});
                    builder.setSound(null);
                }
                builder.setSmallIcon(R.drawable.ic_stat_onesignal_default);
                // Ongoing and not auto-cancelled, so it stays until release or stop cancels it or
                // a newer one replaces it.
                builder.setOngoing(true);
                builder.setAutoCancel(false);
                final Notification notification = builder.build();
                RemoteViews remoteViews = createCustomView(context, play, notification, object);
                // The custom view is attached after build, and Picasso later targets this same
                // Notification object.
                notification.contentView = remoteViews;

                NotificationManager notificationManager =
                        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.notify(NOTIFICATION_ID, notification);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the notification layout. One toggle button broadcasts "ACTION_PAUSE" while playing
     * and "ACTION_PLAY" otherwise, and its icon matches. An exit button broadcasts "ACTION_EXIT",
     * and tapping the body brings LaunchActivity forward.
     */
    private RemoteViews createCustomView(Context context, boolean play, Notification notification, Object object) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_layout);
        if (play) {
            remoteViews.setImageViewResource(R.id.notification_function, R.drawable.ic_pause);
        } else {
            remoteViews.setImageViewResource(R.id.notification_function, R.drawable.ic_play_arrow);
        }
        Intent functionIntent = new Intent(play ? "ACTION_PAUSE" : "ACTION_PLAY");
        PendingIntent functionPendingIntent = PendingIntent.getBroadcast(context, 0, functionIntent, 0);
        remoteViews.setOnClickPendingIntent(R.id.notification_function, functionPendingIntent);
        Intent exitIntent = new Intent("ACTION_EXIT");
        PendingIntent exitPendingIntent = PendingIntent.getBroadcast(context, 0, exitIntent, 0);
        remoteViews.setOnClickPendingIntent(R.id.notification_exit, exitPendingIntent);
        Intent rootIntent = new Intent(context, LaunchActivity.class);
        rootIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        PendingIntent rootPendingIntent = PendingIntent.getActivity(context, 0, rootIntent, 0);
        remoteViews.setOnClickPendingIntent(R.id.notification_container, rootPendingIntent);

        remoteViews.setTextViewText(R.id.notification_title, "\u0645\u0633 \u0628\u0647 \u0637\u0644\u0627");

        // The description and banner are set only for a Session or Category. Picasso loads the
        // banner asynchronously and re-posts notification NOTIFICATION_ID once the image arrives.
        if (object != null) {
            if (BaseApplication.getInstance() != null) {
                if (object instanceof Session) {
                    Session session = (Session) object;
                    remoteViews.setTextViewText(R.id.notification_description, session.getSession_name());
                    Picasso.with(BaseApplication.getInstance())
                            .load(session.getSession_banner())
                            .into(remoteViews,
                                    R.id.notification_image,
                                    NOTIFICATION_ID,
                                    notification);
                } else if (object instanceof Category) {
                    Category category = (Category) object;
                    remoteViews.setTextViewText(R.id.notification_description, category.getCategory_name());
                    Picasso.with(BaseApplication.getInstance())
                            .load(category.getCategory_banner())
                            .into(remoteViews,
                                    R.id.notification_image,
                                    NOTIFICATION_ID,
                                    notification);
                }
            }
        }
        return remoteViews;
    }

    /**
     * Cancels the notification, releases every player and clears the player, play-flag and paused
     * maps, so the next getPlayer call builds fresh players.
     */
    public void release(Context context) {
        try {
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(NOTIFICATION_ID);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        for (ExoPlayer player : playerHashMap.values()) {
            if (player != null) {
                player.release();
            }
        }
        playerStateHashMap.clear();
        playerHashMap.clear();
        pausedHashMap.clear();
    }

    /**
     * Stops every player but keeps it in the map, so getPlayer returns the same instance
     * afterwards, then cancels the notification.
     */
    public void stop(Context context) {
        for (ExoPlayer player : playerHashMap.values()) {
            if (player != null) {
                player.stop();
            }
        }
        try {
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(NOTIFICATION_ID);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Seeks to progress in milliseconds on the player for the activity's class. Nothing happens if
     * that class has no player.
     */
    public void setProgress(BaseActivity activity, long progress) {
        try {
            String key = activity.getClass().getSimpleName();
            ExoPlayer player;
            for (String keyTemp : playerHashMap.keySet()) {
                player = playerHashMap.get(keyTemp);
                if (player != null && keyTemp != null && key != null &&
                        key.equals(keyTemp)) {
                    player.seekTo(progress);
                    break;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the current position in milliseconds of the player for the activity's class, or 0 if
     * there is none or an error occurs.
     */
    public long getProgress(BaseActivity activity) {
        try {
            String key = activity.getClass().getSimpleName();
            ExoPlayer player;
            for (String keyTemp : playerHashMap.keySet()) {
                player = playerHashMap.get(keyTemp);
                if (player != null && keyTemp != null && key != null &&
                        key.equals(keyTemp)) {
                    return player.getCurrentPosition();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns that player's playWhenReady flag, or false if the class has no player or an error
     * occurs.
     */
    public boolean getPlayState(BaseActivity activity) {
        try {
            String key = activity.getClass().getSimpleName();
            ExoPlayer player;
            for (String keyTemp : playerHashMap.keySet()) {
                player = playerHashMap.get(keyTemp);
                if (player != null && keyTemp != null && key != null &&
                        key.equals(keyTemp)) {
                    return player.getPlayWhenReady();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

}
