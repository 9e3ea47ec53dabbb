/*
 * Stand-in for the SpinKit library (com.github.ybq:Android-SpinKit, not served by any registry):
 * the base of its spinner drawables. A looping animator drives the progress each style draws.
 */
package com.github.ybq.android.spinkit.sprite;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

public abstract class Sprite extends Drawable implements Animatable, ValueAnimator.AnimatorUpdateListener {

    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
    private int color;
    private int alpha = 255;

    /**
     * This stub takes the loop length, while SpinKit's Sprite has no such constructor and gets its
     * animator from each style's onCreateAnimation.
     */
    protected Sprite(long duration) {
        animator.setDuration(duration);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(this);
    }

    /**
     * Draws the frame at progress (0 to 1 through one loop) in the square of the given size.
     */
    protected abstract void draw(Canvas canvas, float left, float top, float size, float progress);

    /**
     * The value of a looping keyframe track at progress, started delay (a fraction of the loop)
     * later; straight lines between the keys, which run from 0 to 1.
     */
    protected static float track(float progress, float delay, float[] keys, float[] values) {
        float t = progress - delay;
        t -= (float) Math.floor(t);
        for (int i = 1; i < keys.length; i++) {
            if (t <= keys[i]) {
                return values[i - 1] + (values[i] - values[i - 1]) * (t - keys[i - 1]) / (keys[i] - keys[i - 1]);
            }
        }
        return values[values.length - 1];
    }

    public void setColor(int color) {
        this.color = color;
        invalidateSelf();
    }

    public int getColor() {
        return color;
    }

    /**
     * Draws in the largest square centred in the bounds.
     */
    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float size = Math.min(bounds.width(), bounds.height());
        paint.setColor(color);
        paint.setAlpha(Color.alpha(color) * alpha / 255);
        draw(canvas, bounds.exactCenterX() - size / 2, bounds.exactCenterY() - size / 2, size, animator.getAnimatedFraction());
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        invalidateSelf();
    }

    @Override
    public void start() {
        if (!animator.isStarted()) {
            animator.start();
        }
    }

    @Override
    public void stop() {
        animator.cancel();
    }

    @Override
    public boolean isRunning() {
        return animator.isRunning();
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
