/*
 * Keeps one app-wide ExoPlayer along with manual audio-focus handling and an ongoing playback
 * notification. Each getPlayer call builds a new player. Before that, it saves the old player's
 * position into progress and releases the old player, and checkProgress can later seek the new
 * player back to that position. A listener on the player forwards state changes to the
 * MediaListener and tells a BaseActivity when playback ends. On each play/pause flip it requests
 * audio focus when starting and redraws the notification. The focus callback pauses and resumes
 * through setPlayWhenReady, coordinating through the shared isPlaying, isPaused, changed and state
 * flags, which release resets to null.
 */
package drarotro.instance;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.squareup.picasso.Picasso;

import java.util.UUID;

import drarotro.R;
import drarotro.activity.LaunchActivity;
import drarotro.lib.BaseActivity;
import drarotro.lib.BaseApplication;
import drarotro.model.Content;

public class PlayerInstance {

    /**
     * Created eagerly, and the constructor is private, so getInstance is the only way to reach
     * this object.
     */
    private static final PlayerInstance instance = new PlayerInstance();
    /**
     * The same id is used to post the notification, cancel it, and let Picasso re-post it with the
     * poster, so all three refer to one notification.
     */
    public static final int NOTIFICATION_ID = 138;

    public static PlayerInstance getInstance() {
        return instance;
    }

    private SimpleExoPlayer player;
    /**
     * Last playWhenReady seen by the player listener; null until the first callback and again
     * after release.
     */
    private Boolean isPlaying;
    /**
     * True only when a transient focus loss paused playback, so that a later focus gain knows to
     * resume it.
     */
    private Boolean isPaused;
    private AudioManager audioManager;
    /**
     * Position carried over from the previous player, or null when there was none or it was at 0.
     */
    private Long progress;
    /**
     * Set when a focus gain resumed playback, so that the next full focus loss is ignored once.
     */
    private boolean changed;
    private Content content;
    private MediaListener listener;
    /**
     * Last playback state, or -1 just after playback was started, or 0 once that marker has been
     * consumed by a focus loss.
     */
    private Integer state;

    private PlayerInstance() {

    }

    public void setContent(@Nullable Content content) {
        this.content = content;
    }

    /**
     * Replaces the listener (null allowed) and any existing player on every call.
     */
    public ExoPlayer getPlayer(Context context, @Nullable MediaListener listener) {
        this.listener = listener;

        if (player != null) {
            // A position of 0 is stored as null, so checkProgress will not seek at all.
            progress = player.getCurrentPosition() > 0 ? player.getCurrentPosition() : null;
            // Also cancels the notification and clears the flags, so the new player's first
            // callback counts as a change.
            release(context);
        }

        // Buffer sizes in ms: at least 32768 and at most 65536 buffered, and 1024 needed both to
        // start playback and to resume after a rebuffer.
        DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
                .setBufferDurationsMs(32768, 65536, 1024, 1024)
                .build();
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(context);
        player = new SimpleExoPlayer.Builder(context)
                .setTrackSelector(trackSelector)
                .setLoadControl(loadControl)
                .build();

        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setContentType(C.CONTENT_TYPE_MOVIE)
                .setUsage(C.USAGE_MEDIA)
                .build();
        // Passing false keeps ExoPlayer from handling audio focus itself; enablePlayer requests
        // focus by hand instead.
        player.setAudioAttributes(audioAttributes, false);

        player.addListener(new Player.Listener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // The listener is read from the singleton when the callback runs, so it is
                // whichever listener was passed last.
                if(getInstance().listener != null) getInstance().listener.mediaStateChanges(playWhenReady, playbackState);

                // Recorded before the early return below, so every callback updates state.
                state = playbackState;

                // End of playback is reported even when playWhenReady did not change.
                if(context != null && playbackState == Player.STATE_ENDED && context instanceof BaseActivity) {
                    ((BaseActivity)context).onCompletionPlaying();
                }

                // Transitions that keep the same playWhenReady stop here. For example, with
                // isPlaying true, a (true, STATE_BUFFERING) callback returns, so focus and
                // notification react only to play/pause flips.
                if (isPlaying != null && isPlaying == playWhenReady) return;

                isPlaying = playWhenReady;
                if (playWhenReady) {
                    // marks that playback has just been started by the app itself
                    state = -1;
                    // Focus is requested on every start. A LOSS arriving while state is still -1
                    // is then skipped once.
                    enablePlayer();
                }

                // Redraws the notification with the matching button, using the content field as
                // set by setContent at that moment.
                checkNotifications(context, content);
            }

            @Override
            public void onPlayerError(PlaybackException error) {

            }

        });

        // Stored after the listener is attached; enablePlayer does nothing while this is still
        // null.
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return player;
    }

    private void enablePlayer() {
        if (player == null) return;

        // Try to request the audio focus
        if (audioManager == null) return;

        // A new focus listener is registered on each request.
        audioManager.requestAudioFocus(new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
                if (player == null) return;

                switch (focusChange) {
                    case AudioManager.AUDIOFOCUS_LOSS: {
                        // Since && binds tighter, this reads changed || (state == -1). A loss
                        // right after playback was started or resumed clears the markers and keeps
                        // playing; state becomes 0, so the next loss pauses.
                        if (changed || state != null && state == -1) {
                            changed = false;
                            state = 0;
                            return;
                        }
                        // Lost focus for an unbounded amount of time, stop playback
                        if (isPlaying != null && isPlaying) {
                            // Goes through the player, so the listener then updates isPlaying and
                            // the notification.
                            setPlayWhenReady(false);
                        }
                        changed = false;
                        break;
                    }
                    // This case is empty and falls through, so a duckable loss is treated as a
                    // pause.
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK: {
                    }
                    //no breaks
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT: {
                        // Lost focus for a short time, pause playback
                        if (isPlaying != null && isPlaying && (isPaused == null || !isPaused)) {
                            // Only a pause caused by focus loss is marked, so a gain never
                            // restarts playback that was paused another way.
                            isPaused = true;
                            setPlayWhenReady(false);
                        } else if (isPlaying != null && !isPlaying) {
                            // Already paused another way; clear the marker so a gain leaves it
                            // paused.
                            isPaused = false;
                        }
                        break;
                    }
                    case AudioManager.AUDIOFOCUS_GAIN: {
                        // Resumes only what a transient loss paused.
                        if (isPlaying != null && !isPlaying && isPaused != null && isPaused) {
                            isPaused = false;
                            setPlayWhenReady(true);
                            // The next full focus loss will be ignored once because of this flag.
                            changed = true;
                        }
                        break;
                    }
                }
            }
        }, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    /**
     * Does nothing while no player exists.
     */
    public void setPlayWhenReady(boolean playWhenReady) {
        if (player == null) return;

        player.setPlayWhenReady(playWhenReady);
    }

    public void checkNotifications(Context context, @Nullable Content content) {
        // Nothing is shown without content, so setContent must come before any notification
        // appears.
        if (context == null || content == null) return;

        try {
            if (player != null) {
                // The activity's screen mode follows the player's play state.
                if (context instanceof BaseActivity) {
                    ((BaseActivity) context).setScreenMode(player.getPlayWhenReady());
                }
                setNotification(player.getPlayWhenReady(), context, content);
            }
        } catch (Throwable ignored) {
        }
    }

    private void setNotification(boolean isPlayMode, Context context, @Nullable Content content) {
        try {
            if (context != null && player != null) {
                String channelId = "player_notification_channel";

                // Notification channels exist only from API 26 on.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                    for(NotificationChannel channel : notificationManager.getNotificationChannels()) {
                        // Only the player's earlier channels go; the push messages' channel, under
                        // the package name, has the same name and stays.
                        if(channel != null && channel.getId() != null && !channelId.equals(channel.getId())
                                && !context.getPackageName().equals(channel.getId())
                                && "Notification Service".equals(String.valueOf(channel.getName()))) {
                            notificationManager.deleteNotificationChannel(channel.getId());
                        }
                    }

                    NotificationChannel notificationChannel =
                            new NotificationChannel(channelId,
                                    "Notification Service",
                                    NotificationManager.IMPORTANCE_HIGH);
                    // No sound, and a vibration pattern of a single zero-length entry.
                    notificationChannel.setSound(null, null);
                    notificationChannel.setVibrationPattern(new long[]{0L});
                    notificationChannel.enableVibration(true);

                    notificationManager.createNotificationChannel(notificationChannel);
                }

                NotificationCompat.Builder builder;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    builder = new NotificationCompat.Builder(context, channelId);
                else {
                    // Before API 26 there are no channels, so sound and vibration are cleared on
                    // the notification itself.
                    builder = new NotificationCompat.Builder(context);
                    builder.setVibrate(new long[]{0L});
                    builder.setSound(null);
                }
                builder.setSmallIcon(R.drawable.ic_stat_onesignal_default);
                // Ongoing and not auto-cancelled; it goes away only through the cancel calls in
                // release and stop.
                builder.setOngoing(true);
                builder.setAutoCancel(false);
                Notification notification = builder.build();
                // The built notification is passed in so Picasso can re-post it once the poster
                // has loaded.
                notification.contentView = createCustomView(context, isPlayMode, notification, content);
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.notify(NOTIFICATION_ID, notification); // Post the notification
            }

        } catch (Throwable ignored) {
        }
    }

    private RemoteViews createCustomView(Context context, boolean isPlayMode, Notification notification, @Nullable Content content) {
        RemoteViews notificationTemplate = new RemoteViews(context.getPackageName(), R.layout.notification_layout);

        try {
            if (isPlayMode) {
                notificationTemplate.setImageViewResource(R.id.notification_function, R.drawable.ic_pause);
            } else {
                notificationTemplate.setImageViewResource(R.id.notification_function, R.drawable.ic_play_arrow);
            }
            // The button sends the opposite action: pause while playing, play while paused.
            Intent play_pause = new Intent(isPlayMode ? "ACTION_PAUSE" : "ACTION_PLAY");
            // All three pending intents use request code 0 and flags 0.
            notificationTemplate.setOnClickPendingIntent(R.id.notification_function, PendingIntent.getBroadcast(context, 0, play_pause, 0));

            Intent exit = new Intent("ACTION_EXIT");
            notificationTemplate.setOnClickPendingIntent(R.id.notification_exit, PendingIntent.getBroadcast(context, 0, exit, 0));

            Intent activity = new Intent(context, LaunchActivity.class);
            // A tap on the body opens LaunchActivity, bringing an existing instance to the front.
            activity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            notificationTemplate.setOnClickPendingIntent(R.id.notification_container, PendingIntent.getActivity(context, 0, activity, 0));

            // The title is fixed text; only the description comes from the content.
            notificationTemplate.setTextViewText(R.id.notification_title, "مس به طلا");
            if (content != null && BaseApplication.getInstance() != null) {
                notificationTemplate.setTextViewText(R.id.notification_description, content.getContent_title());

                // Loads asynchronously; when the image arrives, Picasso sets it into the view and
                // re-posts the notification under NOTIFICATION_ID.
                Picasso.get()
                        .load(content.getContent_poster())
                        .into(notificationTemplate, R.id.notification_image, NOTIFICATION_ID, notification);
            }
        } catch (Throwable ignore) {
        }

        // Returned even if a step above threw, in which case the view may be only partly filled.
        return notificationTemplate;
    }

    /**
     * Unlike stop, this also clears every focus flag and frees the player, so the next getPlayer
     * starts fresh.
     */
    public void release(Context context) {
        try {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(NOTIFICATION_ID);
        } catch (Throwable ignored) {}

        changed = false;
        isPlaying = null;
        isPaused = null;
        state = null;

        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * Pauses and removes the notification but keeps the player and its flags.
     */
    public void stop(Context context) {
        try {
            if(player != null) player.pause();

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(NOTIFICATION_ID);
        } catch (Throwable ignored) {}
    }

    /**
     * Seek target in milliseconds; ignored when there is no player.
     */
    public void setProgress(long progress) {
        try {
            if(player != null) player.seekTo(progress);
        } catch (Throwable ignored) {}
    }

    /**
     * Returns 0 when there is no player.
     */
    public long getProgress() {
        try {
            if(player != null) return player.getCurrentPosition();
        } catch (Throwable ignored) {}

        return 0;
    }

    /**
     * Reports playWhenReady, which is the intent to play, so it is true even while buffering.
     */
    public boolean isPlaying() {
        try {
            if(player != null) return player.getPlayWhenReady();
        } catch (Throwable ignored) {}

        return false;
    }

    /**
     * Applies the position saved by getPlayer once, then clears it so later calls do not seek
     * again.
     */
    public void checkProgress() {
        try{
            if (progress != null) {
                setProgress(progress);
                progress = null;
            }
        }
        catch (Throwable ignored){}
    }

    /**
     * Drops the saved position and seeks the current player to the start.
     */
    public void resetProgress() {
        try{
            if(progress != null) progress = null;
            if(player != null) player.seekTo(0);
        } catch (Throwable ignored) {}
    }

    /**
     * Receives the player's playWhenReady and playback state on every state callback.
     */
    public interface MediaListener {
        void mediaStateChanges(boolean isPlaying, int playback_state);
    }
}
