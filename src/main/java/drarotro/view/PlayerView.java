/*
 * Builds a video player screen entirely in code: a dark backdrop, a scrolling column with the
 * title, the video surface, a seek bar, time labels, a row of control buttons and a description,
 * plus a transparent toolbar on top. The seek bar works in whole seconds and is the single path
 * for seeking. User drags and skip() both reach ExoPlayer through its listener, and a
 * once-a-second runnable writes the playback position back into it, with the fromSeek and userSeek
 * flags deciding which way a change flows. The activity reports playback through setState, which
 * sets initiated once a positive duration is known, and every control stays inert until then.
 * changeConfig assigns most layout rules and all button icons, so it has to be called after
 * construction before the screen looks right.
 */
package drarotro.view;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.media3.exoplayer.ExoPlayer;

import com.github.ybq.android.spinkit.SpinKitView;
import com.github.ybq.android.spinkit.style.ThreeBounce;

import java.util.HashMap;

import drarotro.R;
import drarotro.activity.PlayerActivity;
import drarotro.lib.BaseView;
import drarotro.lib.params.FrameParams;
import drarotro.lib.params.LinearParams;
import drarotro.lib.params.RelativeParams;
import drarotro.lib.ui.AppButton;
import drarotro.lib.ui.AppToolbar;
import drarotro.lib.ui.text.AppText;
import drarotro.view.custom.AppVideoView;
import drarotro.view.custom.bubble.BubbleSeekBar;

public class PlayerView extends BaseView<PlayerActivity> {

    /**
     * Fixed view ids given through setId and referenced by RelativeLayout BELOW rules; the button
     * constants are also buttonMap keys and switch cases in the click handler and setIcons, so all
     * of them must stay distinct.
     */
    private final static int TOOLBAR = 45354548;
    private final static int CONTROLLER = 54684;
    private final static int SEEK_BAR = 9777948;
    private final static int VIDEO = 69818900;
    private final static int DESCRIPTION = 99666204;
    private final static int DESCRIPTION_LAYOUT = 456544518;
    private final static int REPEAT = 6487111;
    private final static int PRE = 6487333;
    private final static int NEXT = 6487222;
    private final static int PLAY = 6487444;
    private final static int LABELS = 514514;
    private final static int SPEED = 6487555;
    private final static int SHUFFLE = 6487000;

    private ViewGroup layout;
    /**
     * -1 matches neither orientation constant, so the first changeConfig call always applies a
     * layout; btn() also runs while it is -1 and takes its portrait branch.
     */
    private int orientation = -1;
    private SpinKitView spinKitView;
    private AppText detail, remaining, elapsing, hint;
    private BubbleSeekBar seekBar;
    private AppVideoView player;
    private FrameLayout seekBarLayout, labels;
    /**
     * Portrait video height, 16:9 of the width left after two medium margins; e.g. dimen[0] = 1080
     * and medium = 16 give (1080 - 32) * 9 / 16 = 589.5, truncated to 589.
     */
    private int size;
    private ExoPlayer exoPlayer;
    /**
     * Set only in setState once ExoPlayer reports a positive duration; until then button clicks,
     * seeking, skip() and updateTexts do nothing, and the refresh runnable stops.
     */
    public boolean initiated = false;
    /**
     * Raised when a seek is sent to ExoPlayer, so the next runnable tick skips one read-back
     * instead of pulling the bar to a position the seek has not reached yet.
     */
    private boolean fromSeek = false;
    /**
     * Raised by skip() just before it moves the bar in code, so the listener treats that change
     * like a user drag and performs the seek.
     */
    private boolean userSeek = false;
    private boolean repeat = true;
    private LinearLayout descriptionLayout, controller;
    private PlayerActivity.State current_state = PlayerActivity.State.LOADING;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the view, and it
     * runs repeatRunnable there.
     */
    private Handler repeatHandler = new Handler();
    private HashMap<Integer, AppButton> buttonMap = new HashMap<>();

    /**
     * Children go in back to front: backdrop, scrolling list, then toolbar on top. fetch() runs
     * last because it uses player, which list() creates.
     */
    public PlayerView(PlayerActivity context, boolean content) {
        super(context);
        orientation = -1;
        size = (int) ((dimen[0] - medium * 2) * 9 / 16.0F);
        addView(fade());
        addView(list());
        addView(toolbar(content));
        fetch();
    }

    private View fade() {
        View fade = new View(context);
        fade.setLayoutParams(RelativeParams.get(MATCH, MATCH));
        fade.setBackgroundColor(Color.parseColor("#21283d"));
        if (isMaterial)
            fade.setElevation(line);
        return fade;
    }

    /**
     * The title, video, seek bar, labels, controller and description are stacked inside one
     * RelativeLayout by id rules, and changeConfig replaces most of those rules. hint() with no
     * argument builds the title, and hint(false) builds the long description.
     */
    private View list() {
        layout = new ScrollView(context);
        layout.setLayoutParams(RelativeParams.get(MATCH, WRAP));
        if (isMaterial)
            layout.setElevation(small);
        RelativeLayout container = new RelativeLayout(context);
        container.setLayoutParams(new FrameLayout.LayoutParams(MATCH, WRAP));
        if (isMaterial)
            container.setElevation(tiny);
        container.addView(hint());
        container.addView(videoContainer());
        container.addView(seekBar());
        container.addView(labels());
        container.addView(controller());
        container.addView(descriptionLayout());
        container.addView(hint(false));
        layout.addView(container);
        return layout;
    }

    /**
     * Horizontal row: the white line has zero width and weight 1, so it fills whatever space the
     * fixed heading text beside it leaves.
     */
    private View descriptionLayout() {
        descriptionLayout = new LinearLayout(context);
        descriptionLayout.setOrientation(LinearLayout.HORIZONTAL);
        // -1 and -2 are the raw MATCH_PARENT and WRAP_CONTENT values.
        descriptionLayout.setLayoutParams(RelativeParams.get(-1, -2, new int[]{margin, 0, margin, 0}, new long[]{RelativeLayout.BELOW, CONTROLLER}));
        descriptionLayout.setId(DESCRIPTION_LAYOUT);
        descriptionLayout.addView(line());
        descriptionLayout.addView(hint(true));
        return descriptionLayout;
    }

    private View line() {
        View v = new View(context);
        v.setLayoutParams(LinearParams.get(0, line, 1, Gravity.CENTER_VERTICAL));
        v.setBackgroundColor(Color.WHITE);
        return v;
    }

    /**
     * true gives the one-line fixed heading inside descriptionLayout; false gives the content
     * description below that row, up to 1000 lines, kept in this.hint so changeConfig can hide it
     * in landscape.
     */
    private View hint(boolean hint) {
        AppText description = new AppText(context);
        description.setGravity(Gravity.RIGHT);
        description.setTextColor(Color.WHITE);
        description.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        if (hint) {
            description.setLayoutParams(LinearParams.get(WRAP, WRAP, new int[]{medium, margin, 0, margin}, Gravity.CENTER_VERTICAL));
            description.setMaxLines(1);
            description.setText("توضیحات تکمیلی");
        } else {
            description.setLayoutParams(RelativeParams.get(MATCH, WRAP, new int[]{margin, 0, margin, margin}, new long[]{RelativeLayout.BELOW, DESCRIPTION_LAYOUT}));
            description.setMaxLines(1000);
            description.setText(context.content.getContent_description());
            this.hint = description;
        }
        return description;
    }

    /**
     * Builds the title text and keeps it in detail. When the parent has a title, it goes on a
     * second line and is drawn smaller and light gray.
     */
    private View hint() {
        detail = new AppText(context);
        detail.setLayoutParams(RelativeParams.get(MATCH, WRAP, new int[]{margin, medium, margin, margin}));
        detail.setId(DESCRIPTION);
        detail.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        detail.setMaxLines(10);
        detail.setTextColor(Color.WHITE);
        detail.setGravity(Gravity.RIGHT);
        detail.bold();

        String name = context.content.getContent_title();
        if (context.content.getParent() != null && context.content.getParent().getContent_title() != null)
            name += "\n" + context.content.getParent().getContent_title();
        if (name.contains("\n")) {
            Spannable spannable = new SpannableString(name);
            // Both spans run from the first newline to the end; e.g. title "A" with parent "B"
            // gives "A\nB", so indices 1 to 3 cover "\nB".
            spannable.setSpan(new ForegroundColorSpan(Color.LTGRAY), name.indexOf("\n"), name.length(), 0);
            spannable.setSpan(new AbsoluteSizeSpan(14, true), name.indexOf("\n"), name.length(), 0);
            detail.setText(spannable);
        } else
            detail.setText(name);
        return detail;
    }

    /**
     * Time labels share one FrameLayout: label(true) is the remaining time pinned right,
     * label(false) the elapsed time pinned left.
     */
    private View labels() {
        labels = new FrameLayout(context);
        if (isMaterial)
            labels.setElevation(medium);
        labels.setId(LABELS);
        labels.addView(label(true));
        labels.addView(label(false));
        return labels;
    }

    private View label(boolean remaining) {
        AppText label = new AppText(context);
        label.setLayoutParams(FrameParams.get(WRAP, WRAP, Gravity.CENTER_VERTICAL | (remaining ? Gravity.RIGHT : Gravity.LEFT)));
        label.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
        label.setGravity(Gravity.CENTER);
        label.setTextColor(Color.WHITE);
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        label.setMaxLines(1);
        if (remaining)
            this.remaining = label;
        else
            elapsing = label;
        return label;
    }

    /**
     * Spacers at both ends centre the buttons; SHUFFLE is built here but hidden by setIcons.
     */
    private View controller() {
        controller = new LinearLayout(context);
        if (isMaterial)
            controller.setElevation(medium);
        controller.setOrientation(LinearLayout.HORIZONTAL);
        controller.setId(CONTROLLER);
        controller.setLayoutParams(RelativeParams.get(MATCH, toolbar_size, new long[]{RelativeLayout.BELOW, LABELS}));
        controller.addView(spaceH());
        controller.addView(btn(REPEAT));
        controller.addView(btn(PRE));
        controller.addView(btn(PLAY));
        controller.addView(btn(NEXT));
        controller.addView(btn(SPEED));
        controller.addView(btn(SHUFFLE));
        controller.addView(spaceH());
        return controller;
    }

    /**
     * Portrait sizing: each button other than PRE and NEXT gets a holder width of dimen[0] / 4.2,
     * and PRE and NEXT split what remains after three of those. For example, 1080 gives 257 for
     * PLAY and (1080 - 771.43) / 2 = 154 for PRE and NEXT. The holder keeps that width while the
     * square button inside is capped at the row height.
     */
    private View btn(int what) {
        FrameLayout holder = new FrameLayout(context);
        int w;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            w = what == PRE || what == NEXT ? (int) ((dimen[1] - ((dimen[1] * 1.0F) / 6) * 3) * 1.0F / 2) : (int) ((dimen[1] * 1.0F) / 6);
            holder.setLayoutParams(LinearParams.get(w, big, Gravity.CENTER_VERTICAL));
            if (w > big)
                w = big;
        } else {
            w = what == PRE || what == NEXT ? (int) ((dimen[0] - ((dimen[0] * 1.0F) / 4.2F) * 3) * 1.0F / 2) : (int) ((dimen[0] * 1.0F) / 4.2F);
            holder.setLayoutParams(LinearParams.get(w, toolbar_size, Gravity.CENTER_VERTICAL));
            if (w > toolbar_size)
                w = toolbar_size;
        }

        AppButton btn = new AppButton(context);
        btn.setLayoutParams(FrameParams.get(w, w, Gravity.CENTER));
        // Clicks are ignored until initiated. The lambda captures what, so each button runs only
        // its own case; SHUFFLE has no case.
        btn.setOnClickListener(v -> {
            if (!initiated)
                return;
            switch (what) {
                case REPEAT:
                    // Assigns the toggled value and then tests it: full opacity means repeat is
                    // on, half opacity means off.
                    if (repeat = !repeat)
                        btn.setAlpha(1);
                    else
                        btn.setAlpha(0.5F);
                    break;

                case PLAY:
                    // While the video view's layout is not gone, it handles play itself through
                    // forcePlay; otherwise playWhenReady is flipped to toggle between play and
                    // pause.
                    if (!player.isLayoutGone)
                        player.forcePlay();
                    else
                        exoPlayer.setPlayWhenReady(!exoPlayer.getPlayWhenReady());
                    break;

                case SPEED:
                    changeSpeed();
                    break;

                case PRE:
                    skip(false);
                    break;

                case NEXT:
                    skip(true);
                    break;
            }
        });
        holder.addView(btn);

        // Only the play holder gets the loading spinner, drawn over the button; setState shows it
        // for LOADING and hides it for every other state.
        if (what == PLAY) {
            spinKitView = new SpinKitView(context);
            if (isMaterial)
                spinKitView.setElevation(margin);
            spinKitView.setLayoutParams(FrameParams.get(WRAP, WRAP, Gravity.CENTER));
            spinKitView.setIndeterminateDrawable(new ThreeBounce());
            spinKitView.setColor(Color.WHITE);
            spinKitView.setScaleX(0.5F);
            spinKitView.setScaleY(0.5F);
            holder.addView(spinKitView);
        }

        (buttonMap).put(what, btn);
        return holder;
    }

    private View videoContainer() {
        player = new AppVideoView(context);
        player.setId(VIDEO);
        if (isMaterial)
            player.setElevation(tiny);
        player.setBackgroundResource(R.color.black);
        // Every later playback call in this class goes through this ExoPlayer instance taken from
        // the video view.
        exoPlayer = player.player;
        return player;
    }

    /**
     * back is the constructor's content flag. When isMaterial is set, the top margin equals the
     * status bar height so the transparent toolbar sits below the status bar.
     */
    private View toolbar(boolean back) {
        AppToolbar toolbar = new AppToolbar(context);
        toolbar.setId(TOOLBAR);
        toolbar.setLayoutParams(RelativeParams.get(MATCH, toolbar_size, new int[]{0, isMaterial ? context.getStatusBarSize() : 0, 0, 0}));
        if (back)
            toolbar.setBackButton(Gravity.RIGHT).setImageResource(R.mipmap.ic_back_white);
        toolbar.setButton(R.drawable.ic_share, Gravity.LEFT, v -> context.share(context.content));
        if (isMaterial)
            toolbar.setElevation(medium);
        toolbar.setBackgroundColor(Color.TRANSPARENT);
        return toolbar;
    }

    private View seekBar() {
        seekBarLayout = new FrameLayout(context);
        seekBarLayout.setLayoutParams(RelativeParams.get(MATCH, WRAP));
        seekBarLayout.setId(SEEK_BAR);
        if (isMaterial)
            seekBarLayout.setElevation(medium);

        seekBar = new BubbleSeekBar(context);
        seekBar.setLayoutParams(FrameParams.get(MATCH, WRAP, Gravity.CENTER));
        seekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(BubbleSeekBar b, int progress, float progressFloat, boolean fromUser) {
                // Progress is in seconds, so progress 75 seeks to 75000 ms. Changes made by the
                // refresh runnable have fromUser false and userSeek unset, so they only refresh
                // the labels. fromSeek then makes the next tick skip its read-back.
                if (initiated) {
                    if (fromUser || userSeek) {
                        fromSeek = true;
                        userSeek = false;
                        exoPlayer.seekTo(progress * 1000);
                    }
                }
                updateTexts();
            }

            @Override
            public void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {
            }

            @Override
            public void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
            }
        });
        // The range starts at 0 to 1500; setState sets max to the real duration in seconds once it
        // is known.
        seekBar.getConfigBuilder()
                .bubbleColor(color(R.color.colorAccent))
                .bubbleTextColor(color(R.color.white))
                .bubbleTextSize(14)
                .trackColor(color(R.color.gray))
                .trackSize(tiny)
                .thumbColor(color(R.color.colorAccent))
                .secondTrackSize(tiny)
                .animDuration(0)
                .touchToSeek()
                .max(1500)
                .min(0)
                .build();
        seekBarLayout.addView(seekBar);
        return seekBarLayout;
    }

    /**
     * Returns early for an unchanged orientation. Portrait stacks everything under the toolbar.
     * Landscape gives the video the full height and overlays the seek bar, labels and controller
     * at the bottom on a gradient. Both paths then update the video view and reapply icon sizes.
     */
    public void changeConfig(int config) {
        if (orientation == config)
            return;
        orientation = config;
        if (config == Configuration.ORIENTATION_PORTRAIT) {
            detail.setVisibility(View.VISIBLE);
            // Portrait chain: title, video, seek bar, labels, controller, description row,
            // description text, each placed BELOW the one before it.
            layout.setLayoutParams(RelativeParams.get(MATCH, MATCH, new long[]{RelativeLayout.BELOW, TOOLBAR}));
            seekBarLayout.setLayoutParams(RelativeParams.get(MATCH, WRAP, new int[]{medium + small, 0, medium + small, 0}, new long[]{RelativeLayout.BELOW, VIDEO}));
            player.setLayoutParams(RelativeParams.get(MATCH, size, new int[]{medium, medium, medium, medium}, new long[]{RelativeLayout.BELOW, DESCRIPTION}));
            labels.setLayoutParams(RelativeParams.get(MATCH, WRAP, new int[]{margin, 0, margin, 0}, new long[]{RelativeLayout.BELOW, SEEK_BAR}));
            controller.setLayoutParams(RelativeParams.get(MATCH, toolbar_size, new long[]{RelativeLayout.BELOW, LABELS}));
            (controller).setBackgroundResource(R.color.transparent);
            descriptionLayout.setVisibility(View.VISIBLE);
            hint.setVisibility(View.VISIBLE);
            player.setMinimumHeight(0);
        } else if (config == Configuration.ORIENTATION_LANDSCAPE) {
            detail.setVisibility(View.GONE);
            layout.setLayoutParams(RelativeParams.get(MATCH, MATCH));
            // The three bottom-aligned views overlap, and their different heights stack them
            // visually: controller lowest, labels above it, seek bar highest.
            seekBarLayout.setLayoutParams(RelativeParams.get(MATCH, (int) (toolbar_size * 1.7F), new int[]{margin, 0, margin, 0}, new long[]{RelativeLayout.ALIGN_PARENT_BOTTOM}));
            player.setLayoutParams(RelativeParams.get(MATCH, (int) dimen[0] - (isMaterial ? 0 : context.getStatusBarSize())));
            labels.setLayoutParams(RelativeParams.get(MATCH, big + big + margin, new int[]{margin + small, 0, margin + small, 0}, new long[]{RelativeLayout.ALIGN_PARENT_BOTTOM}));
            controller.setLayoutParams(RelativeParams.get(MATCH, big + margin, new long[]{RelativeLayout.ALIGN_PARENT_BOTTOM}));
            (controller).setBackgroundResource(R.drawable.gradient_fade);
            descriptionLayout.setVisibility(View.GONE);
            hint.setVisibility(View.GONE);
        }
        player.changeConfig(config);
        setIcons();
    }

    /**
     * Applies images and scale per button and orientation; it runs after every state, orientation
     * and speed change. The play image follows current_state, and in landscape the loading image
     * is transparent so only the spinner shows.
     */
    private void setIcons() {
        for (Integer key : buttonMap.keySet()) {
            AppButton button = buttonMap.get(key);
            if (button == null) {
                continue;
            }
            switch (key) {
                case REPEAT:
                    button.setImageResource(R.drawable.player_repeat);
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        button.setScale(0.3F);
                    } else {
                        button.setScale(0.4F);
                    }
                    break;

                case PLAY:
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        button.setScale(0.6F);
                    } else {
                        button.setScale(0.9F);
                    }
                    switch (current_state) {
                        case LOADING:
                            if (orientation == Configuration.ORIENTATION_LANDSCAPE)
                                (buttonMap).get(PLAY).setImageResource(R.color.transparent);
                            else
                                (buttonMap).get(PLAY).setImageResource(R.drawable.player_loading);
                            break;
                        case PLAYING:
                            if (orientation == Configuration.ORIENTATION_LANDSCAPE)
                                (buttonMap).get(PLAY).setImageResource(R.drawable.player_pause_small);
                            else
                                (buttonMap).get(PLAY).setImageResource(R.drawable.player_pause);
                            break;
                        default:
                            if (orientation == Configuration.ORIENTATION_LANDSCAPE)
                                button.setImageResource(R.drawable.player_play_small);
                            else
                                button.setImageResource(R.drawable.player_play);
                            break;
                    }
                    break;

                case SPEED:
                    // The exact comparisons match the three values changeSpeed cycles through; any
                    // other speed leaves the current image in place.
                    float speed = exoPlayer.getPlaybackParameters().speed;
                    if (speed == 1F)
                        button.setImageResource(R.drawable.player_speed_1);
                    else if (speed == 1.5F)
                        button.setImageResource(R.drawable.player_speed_1_5);
                    else if (speed == 2F)
                        button.setImageResource(R.drawable.player_speed_2);
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        button.setScale(0.4F);
                    } else {
                        button.setScale(0.5F);
                    }
                    break;

                case PRE:
                    button.setImageResource(R.drawable.player_pre);
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        button.setScale(0.4F);
                    } else {
                        button.setScale(0.5F);
                    }
                    break;

                case NEXT:
                    button.setImageResource(R.drawable.player_next);
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        button.setScale(0.4F);
                    } else {
                        button.setScale(0.5F);
                    }
                    break;
                case SHUFFLE:
                    button.setVisibility(View.GONE);
                    break;
            }
        }

    }


    /**
     * Forwards refreshing to the video view as well, so both show the same state.
     */
    @Override
    public void setRefreshing(boolean r) {
        super.setRefreshing(r);
        player.setRefreshing(r);
    }

    /**
     * On the first call with a positive duration, initiated is set and the bar's max becomes whole
     * seconds; e.g. 185400 ms gives max 185 and labels 00:00 and 03:05.
     */
    public void setState(PlayerActivity.State state) {
        current_state = state;
        if (!initiated && exoPlayer != null && exoPlayer.getDuration() > 0) {
            initiated = true;
            seekBar.getConfigBuilder().max(exoPlayer.getDuration() / 1000).build();
            updateTexts();
        }
        // Removing the callback first keeps at most one refresh loop alive even when PLAYING
        // arrives twice; only PLAYING starts a new one.
        repeatHandler.removeCallbacks(repeatRunnable);
        switch (state) {
            case LOADING:
                (spinKitView).setVisibility(View.VISIBLE);
                break;
            case PLAYING:
                (spinKitView).setVisibility(View.GONE);
                repeatHandler.post(repeatRunnable);
                break;
            case PAUSED:
                (spinKitView).setVisibility(View.GONE);
                break;
            case FINISHED:
                (spinKitView).setVisibility(View.GONE);
                // With repeat on, a finished video restarts from zero and keeps playing.
                if (repeat && initiated) {
                    exoPlayer.seekTo(0);
                    exoPlayer.setPlayWhenReady(true);
                }
                break;
        }
        setIcons();
    }

    // Keeps the seek bar in step with playback once a second
    private Runnable repeatRunnable = new Runnable() {
        @Override
        public void run() {
            // The loop stops rescheduling itself once the activity is closed. setProgress here
            // triggers the listener, which refreshes the labels without seeking.
            if (!context.isClosed && initiated) {
                if (!fromSeek) {
                    int current = (int) exoPlayer.getContentPosition();
                    seekBar.setProgress(current < 1000 ? 0 : current / 1000);
                } else
                    fromSeek = false;
                repeatHandler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Reads the bar rather than the player, so the labels show whole seconds; e.g. max 185 and
     * progress 70 give "01:10" elapsed and "01:55" remaining.
     */
    private void updateTexts() {
        if (!initiated)
            return;
        int total, current;
        total = (int) (seekBar.getMax());
        current = seekBar.getProgress();
        elapsing.setText(format(current));
        remaining.setText(format(total - current));
    }

    /**
     * Negative input shows as 00:00, and minutes are not wrapped into hours: 3725 seconds gives
     * "62:05".
     */
    private String format(int left) {
        if (left < 0)
            left = 0;
        String strM, strS;
        int m, s;
        m = left / 60;
        s = left % 60;
        strM = m < 10 ? "0" + m : "" + m;
        strS = s < 10 ? "0" + s : "" + s;
        return strM + ":" + strS;
    }

    /**
     * Jumps a tenth of the duration. For a 200000 ms video at 50000 ms, forward gives 70000 and
     * back gives 30000, clamped to the duration and to zero below one second. The seek itself
     * happens in the seek bar listener, so it lands on whole seconds.
     */
    private void skip(boolean forward) {
        if (!initiated)
            return;
        long current = exoPlayer.getContentPosition();
        long n = current;
        if (forward) {
            n = (long) (current + (exoPlayer.getDuration() * 1.0F) / 10);
            if (n > exoPlayer.getDuration())
                n = exoPlayer.getDuration();
            else if (n < 1000)
                n = 0;
        } else {
            n = (long) (current - (exoPlayer.getDuration() * 1.0F) / 10);
            if (n < 1000)
                n = 0;
        }
        userSeek = true;
        seekBar.setProgress(n == 0 ? 0 : (int) (n * 1.0F / 1000));
    }

    /**
     * Cycles 1 to 1.5 to 2 and back to 1; any other speed is passed on unchanged. setIcons then
     * reads the new speed back to pick the image.
     */
    private void changeSpeed() {
        float current = exoPlayer.getPlaybackParameters().speed;

        float speed = current;
        if (current == 1F)
            speed = 1.5F;
        else if (current == 1.5F)
            speed = 2;
        else if (current == 2F)
            speed = 1;


        player.changeSpeed(speed);
        setIcons();
    }

    @Override
    public void fetch() {
        super.fetch();
        // Registers the media options; each selection reloads the video view with that media
        // together with the current content.
        player.setOptions(context.mediaList, (media) -> {
            player.fetch(media, context.content);

        });
        // The content plays as soon as the screen opens, before any media is picked.
        player.fetch(context.content);
    }

}
