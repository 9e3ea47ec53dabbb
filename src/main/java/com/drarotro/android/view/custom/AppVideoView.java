/*
 * Plays one video inline using a player view, a play overlay that fades out on first tap, and a
 * full-screen button that hands the current item and playback state to PlayActivity. The player
 * comes from the shared PlayerInstance and starts with its controller hidden and playback off.
 * fetch records the id, link, model and lock flag and prepares media, preferring a file from
 * Downloader over streaming the link. forcePlay and the full-screen button act only when unlocked
 * and a link is set, and enable clears the lock by calling fetch again with the stored values.
 */
package com.drarotro.android.view.custom;

import android.animation.Animator;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.FileDataSourceFactory;
import com.google.android.exoplayer2.util.RepeatModeUtil;
import com.google.android.exoplayer2.util.Util;
import com.drarotro.android.R;
import com.drarotro.android.activity.PlayActivity;
import com.drarotro.android.instance.AppInstance;
import com.drarotro.android.instance.PlayerInstance;
import com.drarotro.android.lib.BaseActivity;
import com.drarotro.android.lib.params.FrameParams;
import com.drarotro.android.lib.ui.AppButton;
import com.drarotro.android.lib.util.GenericFileProvider;
import com.drarotro.android.view.session.Downloader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;

public class AppVideoView extends FrameLayout {

    private BaseActivity context;
    private ExoPlayer player;
    private PlayerView playerView;
    private FrameLayout layout;
    private String link;
    private String id;
    /**
     * Set once the overlay has faded out, so later play requests skip the animation and show the
     * controller directly.
     */
    private boolean isLayoutGone;
    private AppButton fullScreen;
    /**
     * When true, the overlay and full-screen button ignore taps, though fetch may still prepare a
     * downloaded file.
     */
    private boolean lock;
    private Object dataModel;
    private String banner;

    public AppVideoView(final BaseActivity context) {
        super(context);
        this.context = context;

        setId(69818900);
        addView(playerView());
        addView(button());
        addView(fullScreen());
        // The player is shared through PlayerInstance, so playback position and play state are
        // read and written there rather than kept in this view.
        player = PlayerInstance.getInstance().getPlayer(context, null);
        playerView.setPlayer(player);
        // Starts with the controller transparent and playback not requested, so nothing plays
        // until forcePlay.
        setController(false);

    }


    private View fullScreen() {
        fullScreen = new AppButton(context);
        if (context.isMaterial) {
            fullScreen.setElevation(5);
            fullScreen.getMiddle().setBackgroundResource(context.getBackground());
        }
        fullScreen.setLayoutParams(FrameParams.get(context.toolbar_size, context.toolbar_size, Gravity.TOP | Gravity.LEFT));
        fullScreen.setBackgroundResource(R.drawable.ic_fullscreen);
        fullScreen.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!lock) {
                    if (link != null) {
                        // The model travels through AppInstance while plain values go in the map,
                        // letting PlayActivity resume at the same position and play state.
                        AppInstance.getInstance().setPlayObject(dataModel);

                        HashMap<String,Object> map = new HashMap<>();
                        map.put("id",id);
                        map.put("link",link);
                        map.put("banner",banner);
                        map.put("autoPlay",getFlag());
                        map.put("progress",getProgress());


                        context.redirect(PlayActivity.class, map);
                    }
                }

            }
        });
        return fullScreen;
    }

    private View button() {
        layout = new FrameLayout(context);
        layout.setLayoutParams(FrameParams.get(-1, -1));
        layout.setBackgroundResource(context.getBackground());

        ImageView button = new ImageView(context);
        if (context.isMaterial) button.setElevation(2);
        button.setLayoutParams(FrameParams.get(context.toolbar_size, context.toolbar_size,new int[]{0,context.small,0,0}, Gravity.CENTER));
        button.setImageResource(R.mipmap.icon_play);
        layout.addView(button);

        layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                forcePlay();
            }
        });
        return layout;
    }

    public void forcePlay() {
        if (!lock) {
            if (link != null) {
                // After the first play the overlay is already gone, so the controller shows at
                // once.
                if (isLayoutGone) setController(true);
                else {
                    // First play: the overlay fades upward over 300 ms, and only when the
                    // animation ends is it removed and playback requested.
                    YoYo.with(Techniques.FadeOutUp)
                            .duration(300)
                            .onEnd(new YoYo.AnimatorCallback() {
                                @Override
                                public void call(Animator animator) {
                                    layout.setVisibility(GONE);
                                    isLayoutGone = true;
                                    setController(true);
                                }
                            })
                            .playOn(layout);
                }

            }
        }
    }

    private View playerView() {
         playerView = new PlayerView(context);
        playerView.setShowBuffering(true);
        playerView.setControllerAutoShow(true);
        playerView.setShowShuffleButton(false);
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        playerView.setRepeatToggleModes(RepeatModeUtil.REPEAT_TOGGLE_MODE_NONE);
        return playerView;
    }


    // Reaches the PlayerView's private controller to fade it in or hide it
    private void setController(boolean ready) {
        try {
            // Looks up the private field by name. If it is absent, the exception is caught and
            // printed, and setPlayWhenReady below is skipped too because it sits in the same try.
            Field concolerF = playerView.getClass().getDeclaredField("controller");
            concolerF.setAccessible(true);
            PlayerControlView view = (PlayerControlView) concolerF.get(playerView);
            // Changing alpha hides or reveals the controller visually without removing it from the
            // view.
            if (ready) view.animate().alpha(1).setDuration(300);
            else view.setAlpha(0);
            // Restores the field's accessibility flag once the controller has been read.
            concolerF.setAccessible(false);
            PlayerInstance.getInstance().setPlayWhenReady(ready, player);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void hideFullScreen() {
        if (fullScreen != null) fullScreen.setVisibility(GONE);
    }

    public void setImage(final String session_banner) {
        if (session_banner != null) {
            // Recorded before the download starts, so the full-screen button can pass the banner
            // on even if the image never loads.
            banner = session_banner;
            try {
                Target target = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        try {
                            // The loaded bitmap becomes the player view's default artwork.
                            playerView.setDefaultArtwork(bitmap);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {

                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                    }
                };
                // Stored as the view's tag to keep a strong reference, since Picasso keeps its
                // Target only weakly; a later call replaces it.
                setTag(target);
                Picasso.with(context).load(session_banner).into(target);
            } catch (Throwable e) {
                e.printStackTrace();
            }

        }


    }

    public void fetch(final String id, String link, Object model, boolean locked) {
        dataModel = model;
        this.link = link;
        this.lock = locked;
        this.id = id;
        // A locked entry with no link still plays a downloaded file; if none exists, nothing is
        // prepared.
        if (link != null || locked) {
            // A downloaded copy takes priority; the link is streamed only when Downloader returns
            // no file.
            File file = Downloader.getFile(id, context);
            if (file != null) {
                Uri uri ;
                // On Android N and later a file URI is tried first; if that throws, a content URI
                // from GenericFileProvider is used, with the package name plus ".provider" as
                // authority.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    try {
                        uri = Uri.fromFile(file);
                    } catch (Throwable e) {
                        e.printStackTrace();
                        uri = GenericFileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
                    }

                } else
                    uri = Uri.fromFile(file);
                FileDataSourceFactory dataSourceFactory = new FileDataSourceFactory(new DefaultBandwidthMeter());

                MediaSource videoSource = new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
                PlayerInstance.getInstance().getPlayer(context, model).prepare(videoSource);

            } else if (link != null) {
                // Streams over HTTP with a user agent built from the app name.
                DefaultHttpDataSourceFactory defaultHttpDataSourceFactory =
                        new DefaultHttpDataSourceFactory(Util.getUserAgent(context, getResources().getString(R.string.app_name)),
                                new DefaultBandwidthMeter());

                String parsedLink = link.startsWith("http") ? link : "http://" + link;

                MediaSource videoSource = new ExtractorMediaSource.Factory(defaultHttpDataSourceFactory).createMediaSource(Uri.parse(parsedLink));
                PlayerInstance.getInstance().getPlayer(context, model).prepare(videoSource);


            }

        }
    }

    public void enable() {
        // Re-runs fetch with the stored values and the lock cleared, so the media is prepared
        // again and the overlay and full-screen button respond.
        fetch(this.id, this.link, this.dataModel, false);
    }

    public void setProgress(long currentStep) {
        // Progress and the play flag go through PlayerInstance keyed by the activity, so these
        // values follow the shared player rather than this view.
        PlayerInstance.getInstance().setProgress(context,currentStep);
    }
    public long getProgress() {
       return PlayerInstance.getInstance().getProgress(context);
    }
    public boolean getFlag() {
        return PlayerInstance.getInstance().getPlayState(context);
    }

}
