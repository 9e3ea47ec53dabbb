/*
 * Builds a launch screen over an accent background: a full-size primary-colour layer, a logo, a
 * title anchored below the logo, a pulsing spinner and a version label. When isMaterial is true,
 * attaching the view to a window starts a circular reveal on the back layer and on the logo. Each
 * reveal waits for the next layout pass and then posts the animation. When isMaterial is false,
 * the back layer stays invisible and nothing animates. The title's position depends on the logo
 * container carrying the IMAGE id, so both must stay children of this view.
 */
package com.drarotro.android.view;

import android.animation.Animator;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v7.widget.AppCompatImageView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.github.ybq.android.spinkit.SpinKitView;
import com.github.ybq.android.spinkit.style.MultiplePulse;
import com.drarotro.android.R;
import com.drarotro.android.activity.LaunchActivity;
import com.drarotro.android.lib.BaseView;
import com.drarotro.android.lib.params.LinearParams;
import com.drarotro.android.lib.params.RelativeParams;
import com.drarotro.android.lib.ui.text.AppText;

public class LaunchView extends BaseView<LaunchActivity> {

    /**
     * View id given to the logo container; the title's BELOW rule refers to it, so both places
     * must keep using this same value.
     */
    private static final int IMAGE = 514184;

    private AppCompatImageView back;
    private AppCompatImageView logo;

    public LaunchView(LaunchActivity context) {
        super(context);
        setBackgroundResource(R.color.colorAccent);
        // The back layer is added first so every later child draws over it; the title's BELOW rule
        // needs logo() to have added its container as a sibling.
        addView(back());
        addView(logo());
        addView(title());
        addView(spin());
        addView(version());
        // Without isMaterial no reveal is played, so the back layer is hidden and only the accent
        // background shows.
        if (!isMaterial) {
            back.setVisibility(INVISIBLE);
        }
    }

    private View title() {
        AppText title = new AppText(context);
        title.setLayoutParams(RelativeParams.get(-2, -2, new int[]{0, 0, 0, 0}, new long[]{RelativeLayout.BELOW, IMAGE, RelativeLayout.CENTER_HORIZONTAL}));
        title.setTextColor(Color.WHITE);
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
        title.setGravity(Gravity.CENTER);
        title.setShadowLayer(line, line, line, Color.DKGRAY);
        title.setTypeface(context.getTypeface(), Typeface.BOLD);
        title.setText("مس به طلا");
        return title;
    }

    private View version() {
        AppText version = new AppText(context);
        version.setLayoutParams(RelativeParams.get(-2, -2, new int[]{0, 0, 0, medium}, new long[]{RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.CENTER_HORIZONTAL}));
        version.setTextColor(Color.WHITE);
        version.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        version.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
        version.setGravity(Gravity.CENTER);
        version.setShadowLayer(line, line, line, Color.DKGRAY);
        version.setText("V.1.3.7");
        return version;
    }

    private View spin() {
        SpinKitView bar = new SpinKitView(context);
        if (isMaterial) {
            bar.setElevation(small);
        }
        bar.setIndeterminateDrawable(new MultiplePulse());
        bar.setLayoutParams(RelativeParams.get(-2, -2, new int[]{0, 0, 0, big + margin}, new long[]{RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.ALIGN_PARENT_BOTTOM}));
        bar.setColor(color(R.color.white));
        return bar;
    }

    private View back() {
        back = new AppCompatImageView(context);
        back.setLayoutParams(RelativeParams.get(-1, -1));
        back.setId(45454888);
        back.setBackgroundResource(R.color.colorPrimary);
        // Scaled 1.5 times about its centre, so it draws larger than its laid-out bounds; the
        // reveal's clip circle is scaled along with it.
        back.setScaleX(1.5f);
        back.setScaleY(1.5f);
        return back;
    }

    private View logo() {
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        // Offset from the top by twice toolbar_size and centred horizontally; its id makes this
        // container, not the image inside it, the title's anchor.
        container.setLayoutParams(RelativeParams.get(-2, -2, new int[]{0, toolbar_size * 2, 0, 0}, new long[]{RelativeLayout.CENTER_HORIZONTAL}));
        container.setId(IMAGE);
        logo = new AppCompatImageView(context);
        if (isMaterial) {
            logo.setElevation(medium);
        }
        final int size = toPx(150);
        logo.setImageResource(R.mipmap.web_hi_res_512);
        logo.setLayoutParams(LinearParams.get(size, size, new int[]{0, 0, 0, 0}, 1));
        container.addView(logo);
        return container;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (isMaterial) {
            animate(back);
            animate(logo);
        }
    }

    /**
     * Plays a circular reveal on the view once it has been laid out.
     */
    private void animate(final View imageView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener is removed on its first call because global layout fires on
                    // every layout pass, and the reveal must start only once per attach.
                    imageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // The end radius passed below is finalRadius * 2, which is the larger
                        // side, so it reaches every corner from the centre: for a 1080 x 1920 view
                        // it is 1920, while the far corner is about 1101 away.
                        final int finalRadius = Math.max(imageView.getWidth(), imageView.getHeight()) / 2;
                        final int cy = imageView.getMeasuredHeight() / 2;
                        final int cx = imageView.getMeasuredWidth() / 2;
                        // Posting defers the reveal until after the current layout pass;
                        // createCircularReveal throws if the view is detached by then, and the
                        // catch turns that into a printed stack trace.
                        LaunchView.this.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    final Animator reveal = ViewAnimationUtils.createCircularReveal(imageView, cx, cy, 0, finalRadius * 2);
                                    reveal.setInterpolator(new AccelerateDecelerateInterpolator());
                                    reveal.setDuration(700);
                                    reveal.start();
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
            });
        }
    }

}
