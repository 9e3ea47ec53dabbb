/*
 * Wraps a media3 PlayerView in a frame stacked with a poster image, a tap-to-play overlay and two
 * toolbar-sized buttons; inside PlayerActivity it also adds a loading spinner and a row of
 * selectable media chips. The ExoPlayer comes from the shared player service through init, and
 * fetch hands content to that service. forcePlay fades the overlay away and reveals the playback
 * controls, which setController reaches by reflection. onPause and onResume detach the player view
 * and then rebuild and rebind it. Chips built by setOptions keep exactly one highlighted entry and
 * report each pick through CallBack.
 */
package drarotro.view.custom;

import static androidx.media3.common.util.RepeatModeUtil.REPEAT_TOGGLE_MODE_NONE;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.AspectRatioFrameLayout;
import androidx.media3.ui.PlayerControlView;
import androidx.media3.ui.PlayerView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.github.ybq.android.spinkit.SpinKitView;
import com.github.ybq.android.spinkit.style.Wave;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

import drarotro.Application;
import drarotro.R;
import drarotro.activity.PlayerActivity;
import drarotro.instance.AppInstance;
import drarotro.lib.BaseActivity;
import drarotro.lib.params.FrameParams;
import drarotro.lib.params.LinearParams;
import drarotro.lib.ui.AppButton;
import drarotro.lib.ui.text.AppText;
import drarotro.lib.util.Utility;
import drarotro.model.Content;
import drarotro.model.Media;

public class AppVideoView extends FrameLayout {

    private LinearLayout types;
    public ExoPlayer player;
    private Content dataModel;
    /**
     * Set to true once forcePlay has faded the overlay out; after that, forcePlay only reveals the
     * controls and starts playback.
     */
    public boolean isLayoutGone;
    private PlayerView playerView;
    private ImageView imageView;
    private BaseActivity context;
    private FrameLayout layout;
    private SpinKitView progressBar;
    private AppButton fullScreen;
    /**
     * Keyed by Media identity; each chip's click handler walks this map to restyle every chip.
     */
    private HashMap<Media, AppText> tagMap = new HashMap<>();


    public AppVideoView(@NonNull BaseActivity context) {
        super(context);
        this.context = context;
        setId(69818900);
        // Children are added bottom to top, so the player view lies under the poster, overlay and
        // buttons. The spinner and chip row exist only inside PlayerActivity, so types stays null
        // elsewhere.
        addView(playerView());
        addView(background());
        addView(playButton());
        addView(fullScreen());
        addView(proPlayer());
        if (context instanceof PlayerActivity) {
            addView(progress());
            addView(types());
        }
        init();
        // Hides the controls instantly and, because autoPlay is true, sets playWhenReady to false
        // so nothing plays before the overlay is tapped.
        setController(false, true);
        if (context instanceof PlayerActivity) {
            changeConfig(getResources().getConfiguration().orientation);
        }
    }

    public void init() {
        // Returns without a player while the service is unbound; the view then stays empty until a
        // later init, such as the one in onResume.
        if (!Utility.isServiceBound())
            return;
        player = Utility.getPlayerService().getPlayer(context, (playing, state) -> {
            // Stops state callbacks from reaching an activity that is already closed.
            if (!context.isClosed)
                context.mediaStateChanges(playing, state);
        });
        playerView.setPlayer(player);
    }

    public void onPause() {
        removeView(playerView);
        playerView.onPause();
    }

    public void onResume() {
        // playerView() builds a fresh PlayerView and stores it in the field, so init below binds
        // the player to the new view, not the one removed in onPause.
        addView(playerView());
        // Fades the controls back in without touching playWhenReady, so the player keeps its
        // earlier play or pause state.
        setController(true, false);
        init();
        playerView.onResume();
    }


    public void changeConfig(int orientation) {
        // Does nothing unless the chip row exists, so outside PlayerActivity this method has no
        // effect.
        if (fullScreen != null && types != null) {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                fullScreen.setLayoutParams(FrameParams.get(context.toolbar_size, context.toolbar_size, Gravity.TOP | Gravity.RIGHT));
                fullScreen.setImageResource(R.mipmap.player_expand);
                types.setLayoutParams(FrameParams.get(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            } else {
                // In landscape the button is pushed down by one toolbar height, plus the status
                // bar height when isMaterial is set, and shows the collapse icon.
                fullScreen.setLayoutParams(FrameParams.get(context.toolbar_size, context.toolbar_size, new int[]{0, context.toolbar_size + (context.isMaterial ? context.getStatusBarSize() : 0), 0, 0}, Gravity.TOP | Gravity.RIGHT));
                fullScreen.setImageResource(R.mipmap.player_collapse);
                // In landscape the chip row sits at the bottom right with small side margins; in
                // portrait it just wraps its content.
                types.setLayoutParams(FrameParams.get(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, new int[]{0, context.isMaterial ? context.getStatusBarSize() : 0, context.small, context.small}, Gravity.BOTTOM | Gravity.RIGHT));
            }
        }
    }

    private View progress() {
        progressBar = new SpinKitView(context);
        progressBar.setLayoutParams(FrameParams.get(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        if (context.isMaterial)
            progressBar.setElevation(context.margin);
        progressBar.setColor(Color.WHITE);
        // The spinner starts hidden; setRefreshing toggles it.
        progressBar.setIndeterminateDrawable(new Wave());
        progressBar.setVisibility(GONE);
        return progressBar;
    }

    private View types() {
        types = new LinearLayout(context);
        types.setOrientation(LinearLayout.HORIZONTAL);
        if (context.isMaterial)
            types.setElevation(context.margin);
        return types;
    }

    private View background() {
        imageView = new ImageView(context);
        if (context.isMaterial)
            imageView.setElevation(context.line);
        imageView.setLayoutParams(FrameParams.get(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    private View playerView() {
        playerView = new PlayerView(context);
        playerView.setLayoutParams(FrameParams.get(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        playerView.setForegroundGravity(Gravity.CENTER);
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        playerView.setKeepContentOnPlayerReset(true);
        if (context instanceof PlayerActivity) {
            playerView.setUseController(false);
            playerView.setShowBuffering(PlayerView.SHOW_BUFFERING_WHEN_PLAYING);
        } else {
            // Outside PlayerActivity the built-in controller is kept but trimmed: no repeat
            // toggle, shuffle or subtitle buttons.
            playerView.setRepeatToggleModes(REPEAT_TOGGLE_MODE_NONE);
            playerView.setControllerAutoShow(true);
            playerView.setShowShuffleButton(false);
            playerView.setShowBuffering(PlayerView.SHOW_BUFFERING_WHEN_PLAYING);
            playerView.setShowFastForwardButton(true);
            playerView.setShowSubtitleButton(false);
        }
        return playerView;
    }

    private View fullScreen() {
        fullScreen = new AppButton(context);
        if (context.isMaterial)
            fullScreen.setElevation(context.small);
        fullScreen.setLayoutParams(FrameParams.get(context.toolbar_size, context.toolbar_size, Gravity.TOP | Gravity.LEFT));
        fullScreen.setImageResource(R.drawable.ic_fullscreen);
        // Inside PlayerActivity this toggles orientation; elsewhere it stores the content in
        // AppInstance and opens PlayerActivity.
        fullScreen.setOnClickListener(view -> {
            if (context instanceof PlayerActivity)
                ((PlayerActivity) context).changeOrientation();
            else {
                AppInstance.getInstance().setContent(dataModel);
                context.redirect(PlayerActivity.class);
            }
        });
        return fullScreen;
    }

    private View proPlayer() {
        fullScreen = new AppButton(context);
        if (context.isMaterial)
            fullScreen.setElevation(context.small);
        fullScreen.setLayoutParams(FrameParams.get(context.toolbar_size, context.toolbar_size, Gravity.TOP | Gravity.RIGHT));
        fullScreen.setImageResource(R.drawable.ic_player_pro);
        fullScreen.setOnClickListener(view -> {
            if (context instanceof PlayerActivity)
                ((PlayerActivity) context).changeOrientation();
            else {
                AppInstance.getInstance().setContent(dataModel);
                // Same redirect as the fullscreen button, but passes noOrientation=true to
                // PlayerActivity.
                HashMap<String, Object> params = new HashMap<>();
                params.put("noOrientation", true);
                context.redirect(PlayerActivity.class, params);
            }
        });
        return fullScreen;
    }

    private View type(int index, Media t, CallBack back) {
        AppText type = new AppText(context) {
            @Override
            protected void onAttachedToWindow() {
                super.onAttachedToWindow();
                // When the chip for an already selected Media is attached, a posted click
                // reapplies its highlight and calls the callback again. Posting waits until the
                // chip is in the layout.
                if (t.isSelected())
                    post(() -> performClick());
            }
        };
        type.setSingleLine();
        if (context.isMaterial)
            type.setElevation(context.tiny);

        type.setMaxLines(1);
        type.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        type.setGravity(Gravity.CENTER);
        // The first chip gets a medium left margin, the rest small; height is margin minus small.
        type.setLayoutParams(LinearParams.get(LinearLayout.LayoutParams.WRAP_CONTENT, context.margin - context.small, new int[]{index == 0 ? context.medium : context.small, context.small, context.small, context.small}, Gravity.CENTER_VERTICAL));
        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadius(context.margin);
        gd.setColor(context.color(R.color.white));
        type.setBackgroundDrawable(gd);
        type.setTextColor(Color.BLACK);
        // The two spaces on each side pad the text inside the rounded background.
        type.setText("  " + t.getRecord_name() + "  ");
        type.setOnClickListener(view -> {
            for (Media model : tagMap.keySet()) {
                AppText t_ = tagMap.get(model);
                GradientDrawable gd_ = new GradientDrawable();
                gd_.setCornerRadius(context.margin);
                // Compares by reference, so exactly one Media object in the map ends up selected
                // and accented, and all others revert to white with black text.
                if (model == t) {
                    model.setSelected(true);
                    t_.setTextColor(Color.WHITE);
                    gd_.setColor(context.color(R.color.colorAccent));
                } else {
                    model.setSelected(false);
                    t_.setTextColor(Color.BLACK);
                    gd_.setColor(context.color(R.color.white));
                }
                t_.setBackgroundDrawable(gd_);
            }
            // The callback runs after every chip has been restyled.
            back.onSelectType(t);
        });
        tagMap.put(t, type);
        return type;
    }

    private View playButton() {
        layout = new FrameLayout(context);
        layout.setLayoutParams(FrameParams.get(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        layout.setBackgroundResource(context.getBackground());
        if (context.isMaterial)
            layout.setElevation(context.tiny);
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(FrameParams.get(context.toolbar_size, context.toolbar_size, new int[]{0, context.small, 0, 0}, Gravity.CENTER));
        imageView.setImageResource(R.mipmap.icon_play);
        layout.addView(imageView);
        layout.setOnClickListener(view -> forcePlay());
        return layout;
    }

    public void forcePlay() {
        // On a later call the overlay is already hidden, so only the controls and playback are
        // switched on.
        if (isLayoutGone) {
            setController(true, true);
        } else
            YoYo.with(Techniques.FadeOutUp).duration(300).onEnd(animator -> {
                imageView.setVisibility(View.GONE);
                layout.setVisibility(View.GONE);
                isLayoutGone = true;
                setController(true, true);
                // Content format 1 uses the app icon as the player's default artwork.
                if (dataModel != null && dataModel.getContent_format() == 1)
                    playerView.setDefaultArtwork(context.getResources().getDrawable(R.mipmap.app_icon));
            }).playOn(layout);
    }

    // The player view's controller is private, so it is reached via reflection
    private void setController(boolean visible, boolean autoPlay) {
        try {
            Field field = playerView.getClass().getDeclaredField("controller");
            field.setAccessible(true);
            PlayerControlView view = (PlayerControlView) field.get(playerView);
            // visible=true fades the controls in over 300 ms; false hides them at once. The
            // settings button is hidden on every call.
            if (visible)
                view.animate().alpha(1).setDuration(300);
            else
                view.setAlpha(0);
            view.findViewById(R.id.exo_settings).setVisibility(GONE);
            field.setAccessible(false);
            // With autoPlay, playWhenReady follows visible: (true, true) starts playback and
            // (false, true) pauses it.
            if (autoPlay)
                Utility.getPlayerService().setPlayWhenReady(visible);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void fetch(Content module) {
        // Passes the content's own media along to the two-argument overload.
        fetch(module.getMedia(),module);
    }

    public void fetch(Media t, Content module) {
        try {
            this.dataModel = module;
            // Shows the content's poster behind the overlay, with black as the placeholder.
            context.loadImage(module.getContent_poster(), imageView, R.color.black);
            Utility.getPlayerService().setContent(module);
            // The content is handed to the service before the service is started, then progress
            // and speed are checked on it.
            Utility.startPlayerService(Application.getAppContext());
            Utility.getPlayerService().checkProgress();
            Utility.getPlayerService().checkSpeed();
            if (context instanceof PlayerActivity)
                forcePlay();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setRefreshing(boolean b) {
        // Has no effect outside PlayerActivity, where no spinner is created.
        if (progressBar != null)
            progressBar.setVisibility(b ? VISIBLE : GONE);
    }

    public void changeSpeed(float speed) {
        Utility.getPlayerService().setPlayerSpeed(speed);
    }

    public void setOptions(ArrayList<Media> list, CallBack back) {
        // Clears the old chips from the row, then adds one chip per list entry, with the index
        // deciding the first chip's wider left margin.
        types.removeAllViews();
        int index = 0;
        for (Media t : list) {
            types.addView(type(index, t, back));
            index++;
        }
    }

    public interface CallBack {
        void onSelectType(Media s);
    }

}
