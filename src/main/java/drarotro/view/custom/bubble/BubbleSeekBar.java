/*
 * Draws a horizontal seek bar and turns touches into a float progress between config.min and
 * config.max, reporting changes to one listener. A touch sets dragging, maps x to progress through
 * seek and fades in a bubble drawable held on the root view's overlay; placeBubble moves it in
 * window coordinates on each move, and release fades it out and reports the final value. While
 * dragging, setProgress is ignored so outside updates do not fight the finger. The bubble leaves
 * the overlay when the bar leaves the window.
 */
package drarotro.view.custom.bubble;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import drarotro.lib.activity.UtilityManager;

/**
 * Seek bar of the player: a track, the progress track over it and a round thumb. While the user
 * drags, a bubble above the thumb shows the progress; it is drawn on the window's overlay, so it
 * needs no room inside the bar. Options are set through getConfigBuilder() and applied by build().
 */
public class BubbleSeekBar extends View {

    /**
     * Inner-class instance, so its setters write straight into this bar's options; they take
     * effect at build() or the next draw.
     */
    private final ConfigBuilder config = new ConfigBuilder();

    /**
     * Kept as a float so the thumb moves smoothly; getProgress rounds it for listeners and the
     * bubble.
     */
    private float progress;

    /**
     * True from an accepted ACTION_DOWN until ACTION_UP or ACTION_CANCEL.
     */
    private boolean dragging;

    private OnProgressChangedListener listener;

    /**
     * One fade at a time: showBubble cancels the last before starting another, and detaching
     * cancels it too.
     */
    private ValueAnimator bubbleAnimator;

    /**
     * Shared by the bar and the bubble, so each draw sets colour, alpha, width or text size before
     * use.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Circle with the progress number, placed in window coordinates by placeBubble.
     */
    private final Drawable bubble = new Drawable() {

        // Starts at 0, so the bubble stays invisible until the first fade in.
        private int alpha;

        @Override
        public void draw(Canvas canvas) {
            if (alpha == 0) return;
            Rect bounds = getBounds();
            paint.setColor(config.bubbleColor);
            paint.setAlpha(alpha);
            // Fills the square bounds that placeBubble sets.
            canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), bounds.width() / 2f, paint);
            paint.setColor(config.bubbleTextColor);
            paint.setAlpha(alpha);
            paint.setTextSize(sp(config.bubbleTextSize));
            // Shifting the baseline by half of ascent plus descent centres the digits vertically;
            // the paint's CENTER alignment centres them horizontally.
            canvas.drawText(String.valueOf(getProgress()), bounds.exactCenterX(),
                    bounds.exactCenterY() - (paint.ascent() + paint.descent()) / 2, paint);
        }

        @Override
        public void setAlpha(int alpha) {
            this.alpha = alpha;
            invalidateSelf();
        }

        @Override
        public int getAlpha() {
            return alpha;
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    };

    public BubbleSeekBar(Context context) {
        super(context);
        // Both tracks default to 2dp, which makes the thumb radius 4dp.
        config.trackSize = config.secondTrackSize =
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setTypeface(UtilityManager.getTypeface(context));
    }

    public ConfigBuilder getConfigBuilder() {
        return config;
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.listener = listener;
    }

    public float getMax() {
        return config.max;
    }

    /**
     * The progress rounded to a whole number.
     */
    public int getProgress() {
        return Math.round(progress);
    }

    /**
     * Moves the thumb and reports the change as not from the user. While the user drags, the
     * thumb stays under the finger and the call is ignored.
     */
    public void setProgress(int progress) {
        if (dragging) return;
        // Clamped to the current range; an out-of-range value, such as 150 with max 100, lands on
        // 100.
        this.progress = clamp(progress);
        invalidate();
        if (listener != null) {
            // Both callbacks fire with fromUser false, even when the value did not change.
            listener.onProgressChanged(this, getProgress(), this.progress, false);
            listener.getProgressOnFinally(this, getProgress(), this.progress, false);
        }
    }

    private float clamp(float value) {
        return Math.max(config.min, Math.min(config.max, value));
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }

    private float thumbRadius() {
        // Twice the thicker track, e.g. tracks of 3 and 5 pixels give a radius of 10.
        return Math.max(config.trackSize, config.secondTrackSize) * 2;
    }

    /**
     * The track runs between the thumb's centres at min and at max, one thumb radius in from each
     * side.
     */
    private float thumbX() {
        float radius = thumbRadius(), range = config.max - config.min;
        // Example: radius 8, width 200, min 0, max 100, progress 25 gives 8 + 0.25 * 184 = 54; a
        // zero range puts the thumb at the left end.
        return radius + (range > 0 ? (progress - config.min) / range : 0) * (getWidth() - 2 * radius);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Tall enough for the thumb and a finger-sized touch area.
        int height = (int) Math.max(thumbRadius() * 2,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, getResources().getDisplayMetrics()));
        // Width takes whatever the parent offers; resolveSize lets an exact or smaller parent
        // height win over the wished height.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = thumbRadius(), y = getHeight() / 2f, x = thumbX();
        paint.setColor(config.trackColor);
        paint.setStrokeWidth(config.trackSize);
        // Full track first, then the progress segment and the thumb over it in the thumb colour.
        canvas.drawLine(radius, y, getWidth() - radius, y, paint);
        paint.setColor(config.thumbColor);
        paint.setStrokeWidth(config.secondTrackSize);
        canvas.drawLine(radius, y, x, y, paint);
        canvas.drawCircle(x, y, radius, paint);
    }

    /**
     * Without touchToSeek a drag starts only on the thumb; with it a touch anywhere jumps there.
     * Each change of the whole progress during the drag is reported as from the user.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Example without touchToSeek: radius 8 accepts downs within 16 pixels of the
                // thumb centre; returning false leaves the whole gesture to other views.
                if (!config.touchToSeek && Math.abs(event.getX() - thumbX()) > thumbRadius() * 2)
                    return false;
                dragging = true;
                // Stops a scrolling parent from taking the drag away once it has started.
                getParent().requestDisallowInterceptTouchEvent(true);
                seek(event.getX());
                showBubble(true);
                break;
            case MotionEvent.ACTION_MOVE:
                seek(event.getX());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Cleared before the callbacks, so a listener calling setProgress on release is
                // not ignored.
                dragging = false;
                showBubble(false);
                if (listener != null) {
                    // Release reports the final value through both callbacks, with fromUser true
                    // for the second.
                    listener.getProgressOnActionUp(this, getProgress(), progress);
                    listener.getProgressOnFinally(this, getProgress(), progress, true);
                }
                break;
        }
        return true;
    }

    private void seek(float x) {
        float radius = thumbRadius();
        // Inverse of thumbX, clamped to 0..1, so a finger past either end holds the thumb at min
        // or max; e.g. x 54 on the example bar gives 0.25, progress 25.
        float share = Math.max(0, Math.min(1, (x - radius) / (getWidth() - 2 * radius)));
        int last = getProgress();
        progress = config.min + share * (config.max - config.min);
        invalidate();
        placeBubble();
        // Moves within one whole number, such as 25.2 to 25.4, redraw the thumb but are not
        // reported.
        if (listener != null && getProgress() != last)
            listener.onProgressChanged(this, getProgress(), progress, true);
    }

    /**
     * The bubble is sized to fit the number of max and sits just above the thumb.
     */
    private void placeBubble() {
        int[] location = new int[2];
        getLocationInWindow(location);
        paint.setTextSize(sp(config.bubbleTextSize));
        // Half of the wider of max's digits and the text height, plus the text height; e.g. text
        // 42 pixels and 100 drawn 60 pixels wide give (60 + 42) / 2 = 51.
        int radius = (int) ((Math.max(paint.measureText(String.valueOf((int) config.max)), paint.getTextSize())
                + paint.getTextSize()) / 2);
        int x = location[0] + (int) thumbX();
        // The bubble's lower edge sits two thumb radii above the bar's middle, one thumb radius
        // above the thumb's top.
        int y = location[1] + getHeight() / 2 - (int) thumbRadius() * 2 - radius;
        bubble.setBounds(x - radius, y - radius, x + radius, y + radius);
        bubble.invalidateSelf();
    }

    /**
     * Fades the bubble in or out over animDuration; 0 shows or hides it at once.
     */
    private void showBubble(boolean show) {
        // Adding is a no-op when the overlay already holds the bubble.
        ((ViewGroup) getRootView()).getOverlay().add(bubble);
        if (bubbleAnimator != null) bubbleAnimator.cancel();
        // Starts from the current alpha, so reversing mid-fade continues from where it stands
        // instead of jumping.
        bubbleAnimator = ValueAnimator.ofInt(bubble.getAlpha(), show ? 255 : 0).setDuration(config.animDuration);
        // Each animated int becomes the bubble's alpha, which redraws it through invalidateSelf.
        bubbleAnimator.addUpdateListener(animation -> bubble.setAlpha((int) animation.getAnimatedValue()));
        bubbleAnimator.start();
    }

    /**
     * Takes the bubble off the window's overlay, so the window keeps no reference to the bar; the
     * next drag adds it again.
     */
    @Override
    protected void onDetachedFromWindow() {
        if (bubbleAnimator != null) bubbleAnimator.cancel();
        View root = getRootView();
        // getRootView returns the view itself when it has no parent, and that need not be a
        // ViewGroup.
        if (root instanceof ViewGroup) ((ViewGroup) root).getOverlay().remove(bubble);
        super.onDetachedFromWindow();
    }

    /**
     * Options of the bar. Sizes of tracks are in pixels, the bubble text size is in sp.
     */
    public class ConfigBuilder {

        /**
         * Defaults: range 0 to 100, light grey track, dark grey thumb and bubble with white 14sp
         * text, 200 ms fades.
         */
        private float min = 0, max = 100;
        private int trackColor = Color.LTGRAY, thumbColor = Color.DKGRAY;
        private int bubbleColor = Color.DKGRAY, bubbleTextColor = Color.WHITE, bubbleTextSize = 14;
        /**
         * Set to 2dp in the bar's constructor, since pixels need the display metrics.
         */
        private int trackSize, secondTrackSize;
        private long animDuration = 200;
        /**
         * Off by default, so only touches near the thumb start a drag.
         */
        private boolean touchToSeek;

        public ConfigBuilder min(float min) {
            this.min = min;
            return this;
        }

        public ConfigBuilder max(float max) {
            this.max = max;
            return this;
        }

        public ConfigBuilder trackColor(int color) {
            this.trackColor = color;
            return this;
        }

        public ConfigBuilder trackSize(int size) {
            this.trackSize = size;
            return this;
        }

        /**
         * Thickness of the progress track, which is drawn in the thumb colour.
         */
        public ConfigBuilder secondTrackSize(int size) {
            this.secondTrackSize = size;
            return this;
        }

        public ConfigBuilder thumbColor(int color) {
            this.thumbColor = color;
            return this;
        }

        public ConfigBuilder bubbleColor(int color) {
            this.bubbleColor = color;
            return this;
        }

        public ConfigBuilder bubbleTextColor(int color) {
            this.bubbleTextColor = color;
            return this;
        }

        public ConfigBuilder bubbleTextSize(int size) {
            this.bubbleTextSize = size;
            return this;
        }

        public ConfigBuilder animDuration(long duration) {
            this.animDuration = duration;
            return this;
        }

        public ConfigBuilder touchToSeek() {
            this.touchToSeek = true;
            return this;
        }

        /**
         * Keeps the progress inside the new range and lays the bar out again for the new sizes.
         */
        public void build() {
            // Call after changing options: the setters alone neither clamp progress nor trigger
            // layout or redraw.
            progress = clamp(progress);
            requestLayout();
            invalidate();
        }
    }

    public interface OnProgressChangedListener {

        void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser);

        void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat);

        void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser);
    }
}
