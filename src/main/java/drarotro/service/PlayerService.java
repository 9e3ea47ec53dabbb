/*
 * A bound Android service that owns one ExoPlayer, builds a new one on each getPlayer call, and
 * loads the held Content's media into it, either a downloaded file or the media's record link.
 * Callers bind through LocalBinder, pass a listener to getPlayer, and then call setContent.
 * checkProgress restores the position saved from a replaced player, and checkSpeed restores the
 * chosen speed. Player events request audio focus and rebuild a colorized media notification whose
 * buttons send Application's broadcast actions. The player listener and the audio focus callback
 * share the isPlaying, isPaused and state fields and the static changed flag, and release resets
 * them.
 */
package drarotro.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.media3.common.AudioAttributes;
import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.ui.PlayerNotificationManager;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import drarotro.Application;
import drarotro.R;
import drarotro.lib.BaseActivity;
import drarotro.model.Content;
import drarotro.model.Media;
import drarotro.view.custom.session.Downloader;

public class PlayerService extends Service {

    /**
     * Id of the foreground notification posted in onCreate; it differs from the media
     * notification's id, so neither replaces the other.
     */
    public static final int NOTIFICATION_ID_SERVICE = 110;
    /**
     * The slot used by every media notification and by showNotification, and cleared by the
     * cancels in release and stop.
     */
    public static final int NOTIFICATION_ID_PLAYER = 220;
    /**
     * Both the channel id and the channel name, read from the application context when the class
     * loads, so Application's context must exist before this class is first used.
     */
    public static final String CHANNEL_ID = Application.getAppContext().getString(R.string.app_name);
    private final Context context = Application.getAppContext();
    private final IBinder iBinder = new LocalBinder();
    private ExoPlayer player;
    private AudioManager audioManager;
    private Content content;
    /**
     * Null until the first isPlaying event after release; the audio focus callback treats null as
     * "not known" and takes no action on it.
     */
    private Boolean isPlaying;
    private Boolean isPaused;
    /**
     * Position kept from a player that getPlayer replaced, or null when that player was at 0;
     * checkProgress seeks to it once.
     */
    private Long progress;
    private Float speed;
    /**
     * Holds the last ExoPlayer playback state, or -1 after playback starts; the audio focus
     * callback reads -1 as "just started".
     */
    private Integer state;
    private PlayerNotificationManager playerNotificationManager;
    /**
     * Static, so it is shared by every instance; a focus gain that resumed playback sets it, and
     * the next full focus loss then clears it without pausing.
     */
    private static boolean changed;
    // The top-level drarotro.service.MediaListener, which BaseActivity and PlayerActivity
    // implement; the nested one below has the same shape and is not used.
    private drarotro.service.MediaListener mediaListener;

    public interface MediaListener {
        void mediaStateChanges(final boolean isPlaying, final int playbackState);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind gets the same LocalBinder, so all clients reach this one instance.
        return iBinder;
    }

    /**
     * Loads the content's media into the current player, so AppVideoView's checkProgress and
     * checkSpeed that follow act on it.
     */
    public void setContent(Content content) {
        this.content = content;
        prepare();
    }

    /**
     * Each call replaces the player: it saves the old position, builds a player with small buffers
     * and a listener, and reloads the held content at its start.
     */
    public ExoPlayer getPlayer(final Context context,
                               final drarotro.service.MediaListener mediaListener) {
        this.mediaListener = mediaListener;
        if (player != null) {
            // A position of 0 counts as none, so checkProgress skips a needless seek to the start.
            progress = player.getCurrentPosition() > 0 ? player.getCurrentPosition() : null;
            // release cancels the notification and clears the focus-tracking fields, so the new
            // player's first events count as fresh changes.
            release(context);
        }
        // Values in milliseconds: buffer at least 32768 and at most 65536, and start or resume
        // after a rebuffer once 1024 is buffered.
        DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
                .setBufferDurationsMs(
                        1024 * 32,
                        1024 * 64,
                        1024,
                        1024)
                .build();
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(context);
        player = new ExoPlayer.Builder(context)
                .setTrackSelector(trackSelector)
                .setLoadControl(loadControl)
                .build();
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setContentType(C.AUDIO_CONTENT_TYPE_MOVIE)
                .setUsage(C.USAGE_MEDIA)
                .build();
        // false means ExoPlayer leaves audio focus alone; enablePlayer requests it separately.
        player.setAudioAttributes(audioAttributes, false);
        // Holds wake and Wi-Fi locks while playing, so streaming goes on with the screen off.
        player.setWakeMode(C.WAKE_MODE_NETWORK);
        player.setForegroundMode(true);
        player.addListener(new Player.Listener() {
            @Override
            public void onIsPlayingChanged(boolean isPlayingExo) {
                // The listener gets every event, including repeats that the check below drops.
                if (PlayerService.this.mediaListener != null) {
                    PlayerService.this.mediaListener.mediaStateChanges(isPlayingExo,
                            player.getPlaybackState());
                }
                // Repeats return here, so audio focus and the notification react once per real
                // change; for example, true followed by true stops at the second event.
                if (isPlaying != null && isPlaying == isPlayingExo) {
                    return;
                }
                isPlaying = isPlayingExo;
                if (isPlayingExo) {
                    // Marks the start of playback, so the next full focus loss is absorbed without
                    // a pause and resets state to 0.
                    state = -1;
                    enablePlayer();
                }
                // Reached on a real change in either direction, so the notification's play and
                // pause buttons follow the player.
                checkNotifications(context, content);
            }

            @Override
            public void onPlaybackStateChanged(int stateExo) {
                if (PlayerService.this.mediaListener != null) {
                    PlayerService.this.mediaListener.mediaStateChanges(player.isPlaying(), stateExo);
                }
                state = stateExo;
                if (stateExo == Player.STATE_ENDED) {
                    // This context is getPlayer's argument, not the field; only a BaseActivity
                    // hears of the end of playback, and any other context sees it only through the
                    // notification.
                    if (context instanceof BaseActivity) {
                        ((BaseActivity) context).onCompletionPlaying();
                    }
                }
                checkNotifications(context, content);
            }
        });
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The rebuilt player gets the held content's media again, at its start.
        prepare();
        return player;
    }

    /**
     * Plays the content's media (the tag selected in PlayerActivity, else the first); until a tag
     * is selected, a downloaded file of the content plays in its place.
     */
    private void prepare() {
        // setContent before getPlayer only stores the content; the prepare call at the end of
        // getPlayer loads it later.
        if (player == null ||
                content == null) {
            return;
        }
        Media media = content.getMedia();
        File file = Downloader.getFile(content.getContent_id(), context);
        // A downloaded file with an unselected tag plays the local file; a selected tag plays the
        // record link even when a download exists.
        if (file != null &&
                (media == null || !media.isSelected())) {
            player.setMediaItem(MediaItem.fromUri(Uri.fromFile(file)));
        } else if (media != null) {
            player.setMediaItem(MediaItem.fromUri(media.getRecord_link()));
        } else {
            // With neither a file nor media, the player keeps any earlier item and is not prepared
            // again.
            return;
        }
        // Preparing only buffers; sound starts once play-when-ready is true.
        player.prepare();
    }

    /**
     * Requests lasting focus on the music stream and registers a new listener on each start; the
     * listener reads the shared fields when it is called, not when it is registered.
     */
    private void enablePlayer() {
        if (player == null) {
            return;
        }
        if (audioManager != null) {
            audioManager.requestAudioFocus(focusChange -> {
                // The player may be released between the request and the callback.
                if (player == null) {
                    return;
                }
                switch (focusChange) {
                    case AudioManager.AUDIOFOCUS_LOSS:
                        // Pauses only when neither the gain-resume mark nor the started mark (-1)
                        // is set; otherwise both marks are cleared and the next full loss pauses.
                        if (!changed) {
                            if (state == null ||
                                    state != -1) {
                                if (isPlaying != null &&
                                        isPlaying) {
                                    setPlayWhenReady(false);
                                }
                                changed = false;
                                return;
                            }
                        }
                        changed = false;
                        state = 0;
                        return;
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                        // On a short loss the player is paused only if it is playing and not
                        // already paused by this callback, and isPaused records this so a gain can
                        // resume.
                        if (isPlaying != null && isPlaying) {
                            if (isPaused == null || !isPaused) {
                                isPaused = true;
                                setPlayWhenReady(false);
                                return;
                            }
                        }
                        // When not playing, the mark is cleared, so a later gain resumes nothing;
                        // this also happens on a second short loss after this callback has paused.
                        if (isPlaying != null && !isPlaying) {
                            isPaused = false;
                        }
                        return;
                    case AudioManager.AUDIOFOCUS_GAIN:
                        // A gain resumes only playback this callback paused, and sets changed so
                        // the next full loss does not pause.
                        if (isPlaying != null && !isPlaying) {
                            if (isPaused != null && isPaused) {
                                setPlayWhenReady(true);
                                isPaused = false;
                                changed = true;
                            }
                        }
                        return;
                }
            }, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    public void setPlayWhenReady(boolean play) {
        if (player == null) {
            return;
        }
        player.setPlayWhenReady(play);
    }

    /**
     * Returns quietly when the context, content or player is missing; any error in the screen-mode
     * or notification update is swallowed.
     */
    public void checkNotifications(Context context,
                                   Content content) {
        if (context == null ||
                content == null) {
            return;
        }
        if (player == null) {
            return;
        }
        try {
            if (context instanceof BaseActivity) {
                ((BaseActivity) context).setScreenMode(player.getPlayWhenReady());
            }
            setNotification(player.getPlayWhenReady(), context, content);
        } catch (Throwable ignore) {
        }
    }

    private void setNotification(boolean isPlaying,
                                 Context context,
                                 Content content) {
        try {
            if (context == null ||
                    player == null) {
                return;
            }
            // Recreating an existing channel leaves its settings unchanged, so this only makes
            // sure the channel exists before the build.
            createNotificationChannel(false);

            // A new notification manager is built and bound to the player on every call, and the
            // previous one is detached; each uses NOTIFICATION_ID_PLAYER, so they share one slot.
            if (playerNotificationManager != null) {
                playerNotificationManager.setPlayer(null);
                playerNotificationManager = null;
            }
            // This service is the builder's context, and the channel id matches the one created
            // above.
            PlayerNotificationManager.Builder builder = new PlayerNotificationManager.Builder(this, NOTIFICATION_ID_PLAYER, CHANNEL_ID);
            // Pause, play and exit are broadcasts of Application's actions, so Application's
            // receiver handles them; the manager's own play and pause buttons are turned off.
            builder.setCustomActionReceiver(new PlayerNotificationManager.CustomActionReceiver() {
                @Override
                public Map<String, NotificationCompat.Action> createCustomActions(Context context, int instanceId) {
                    Map<String, NotificationCompat.Action> actions = new HashMap<>();
                    actions.put(Application.ACTION_PAUSE, action(context, Application.ACTION_PAUSE, R.drawable.ic_pause, "مکث"));
                    actions.put(Application.ACTION_PLAY, action(context, Application.ACTION_PLAY, R.drawable.ic_play_arrow, "پخش"));
                    actions.put(Application.ACTION_EXIT, action(context, Application.ACTION_EXIT, R.drawable.ic_close, "خروج"));
                    return actions;
                }

                @Override
                public List<String> getCustomActions(Player player) {
                    // The order of the list sets the button order: pause while play-when-ready is
                    // true, otherwise play, then exit.
                    return Arrays.asList(player.getPlayWhenReady() ? Application.ACTION_PAUSE : Application.ACTION_PLAY,
                            Application.ACTION_EXIT);
                }

                @Override
                public void onCustomAction(Player player, String action, Intent intent) {
                }
            });
            builder.setMediaDescriptionAdapter(new PlayerNotificationManager.MediaDescriptionAdapter() {
                @Override
                public CharSequence getCurrentContentTitle(Player player) {
                    return content.getContent_title();
                }

                @Override
                public PendingIntent createCurrentContentIntent(Player player) {
                    // No content intent, so tapping the notification body opens nothing.
                    return null;
                }

                @Override
                public CharSequence getCurrentContentText(Player player) {
                    return content.getContent_description();
                }

                @Override
                public Bitmap getCurrentLargeIcon(Player player,
                                                  PlayerNotificationManager.BitmapCallback callback) {
                    // The poster loads in the background: null is returned now and the bitmap
                    // arrives later through the callback; if loading fails, the notification has
                    // no large icon.
                    Picasso.get().load(content.getContent_poster()).into(new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            callback.onBitmap(bitmap);
                        }

                        @Override
                        public void onBitmapFailed(Exception errorDrawable, Drawable placeHolderDrawable) {

                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {

                        }
                    });
                    return null;
                }
            });
            PlayerNotificationManager notificationManager = builder.build();
            playerNotificationManager = notificationManager;
            notificationManager.setUsePlayPauseActions(false);
            // Attaching the player makes the manager post the notification and update it from the
            // player's state.
            notificationManager.setPlayer(player);
            notificationManager.setColor(Color.parseColor("#ff6666"));
            notificationManager.setColorized(true);
            // From API 26 the channel's settings decide the sound, and that channel's sound is
            // cleared.
            notificationManager.setDefaults(Notification.DEFAULT_SOUND);
        } catch (Throwable ignore) {
        }
    }

    /**
     * Builds an explicit broadcast for the app's own package; the three intents differ in action,
     * so sharing request code 0 does not make one PendingIntent overwrite another.
     */
    private NotificationCompat.Action action(Context context, String name, int icon, String title) {
        Intent intent = new Intent(name).setPackage(context.getPackageName());
        return new NotificationCompat.Action(icon, title,
                PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE));
    }

    /**
     * Cancel errors are swallowed so the reset below still runs; content, speed and the saved
     * progress survive, so the next getPlayer can reload them.
     */
    public void release(final Context context) {
        try {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(NOTIFICATION_ID_PLAYER);
        } catch (Throwable ignore) {
        }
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
     * Pauses but keeps the player and its tracked state, unlike release, so playback can resume
     * from the same position.
     */
    public void stop(final Context context) {
        try {
            if (player != null) {
                player.pause();
            }
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(NOTIFICATION_ID_PLAYER);
        } catch (Throwable ignore) {
        }
    }

    /**
     * Seeks the current player to a position in milliseconds; does nothing when there is no
     * player.
     */
    public void setProgress(long progressExo) {
        try {
            if (player != null) {
                player.seekTo(progressExo);
            }
        } catch (Throwable ignore) {
        }
    }

    /**
     * Returns 0 when there is no player or the read fails.
     */
    public long getProgress() {
        try {
            if (player != null) {
                return player.getCurrentPosition();
            }
        } catch (Throwable ignore) {
        }
        return 0;
    }

    /**
     * Returns play-when-ready rather than actual output, so it is true while buffering after play
     * is requested.
     */
    public boolean isPlaying() {
        try {
            if (player != null) {
                return player.getPlayWhenReady();
            }
        } catch (Throwable ignore) {
        }
        return false;
    }

    /**
     * One-shot: after the seek the saved position is cleared, so later calls do nothing until
     * getPlayer replaces a player again.
     */
    public void checkProgress() {
        try {
            if (progress != null) {
                setProgress(progress);
                progress = null;
            }
        } catch (Throwable ignore) {
        }
    }

    /**
     * Keeps the chosen speed, so checkSpeed can give it to a player built later.
     */
    public void setPlayerSpeed(float speedExo) {
        speed = speedExo;
        checkSpeed();
    }

    /**
     * Applies the last chosen speed to the current player; until one is chosen the player keeps
     * its own.
     */
    public void checkSpeed() {
        try {
            if (player != null &&
                    speed != null) {
                player.setPlaybackSpeed(speed);
            }
        } catch (Throwable ignore) {
        }
    }

    /**
     * Clears the saved position so a later checkProgress cannot jump back, then seeks the current
     * player to 0.
     */
    public void resetProgress() {
        try {
            if (progress != null) {
                progress = null;
            }
            if (player != null) {
                player.seekTo(0);
            }
        } catch (Throwable ignore) {
        }
    }

    @Override
    public void onCreate() {
        // Below API 26 the service does not enter the foreground at all.
        if (Build.VERSION.SDK_INT >= 26) {
            // Passing true deletes every channel of the app but the message connection's before the
            // single channel is created again.
            createNotificationChannel(true);
            // A bare ongoing notification with only an icon, required for the foreground start.
            Notification notification = new Notification.Builder(this, CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_stat_onesignal_default)
                    .setOngoing(true)
                    .setOnlyAlertOnce(true)
                    .setAutoCancel(false)
                    .build();

            if (Build.VERSION.SDK_INT >= 29) {
                // From API 29 the foreground start also declares the media playback type.
                startForeground(NOTIFICATION_ID_SERVICE, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
            } else {
                startForeground(NOTIFICATION_ID_SERVICE, notification);
            }
        }
        super.onCreate();
    }

    /**
     * Gives in-process clients direct access to this service instance.
     */
    public class LocalBinder extends Binder {
        public PlayerService getService() {
            return PlayerService.this;
        }
    }

    /**
     * Posts the given notification in the media slot, replacing any player notification there.
     */
    public void showNotification(Notification notification) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID_PLAYER, notification);
    }

    /**
     * Does nothing below API 26, where channels do not exist.
     */
    private void createNotificationChannel(boolean deleteChannels) {
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Deleting channels before creating them again is the only way to reset settings that
            // an existing channel keeps.
            if (deleteChannels) {
                for (NotificationChannel channel : notificationManager.getNotificationChannels()) {
                    // The message connection's channel may carry its running foreground service,
                    // whose channel Android refuses to delete (SecurityException); deleting it
                    // would also hide from isChannelEnabled that the user turned it off.
                    if (channel != null &&
                            channel.getId() != null &&
                            !channel.getId().equals(WebSocketMessageService.CHANNEL_ID)) {
                        notificationManager.deleteNotificationChannel(channel.getId());
                    }
                }
            }
            CharSequence name = CHANNEL_ID;
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            // No sound and a vibration pattern of a single zero, so posts on this channel make no
            // sound.
            channel.setSound(null, null);
            channel.setVibrationPattern(new long[]{0});
            channel.enableVibration(true);
            notificationManager.createNotificationChannel(channel);
        }
    }

    @Override
    public void onDestroy() {
        // Releases only when a player exists, using the application context for the notification
        // cancel.
        if (player != null) {
            release(Application.getAppContext());
        }
        super.onDestroy();
    }
}
