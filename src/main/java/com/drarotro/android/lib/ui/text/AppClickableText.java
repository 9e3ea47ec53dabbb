/*
 * Builds a centered row of an icon and a single-line AppText, with an overlay view on top that
 * takes the clicks. The row is a LinearLayout with id LAYOUT whose child order depends on
 * leftIcon. Icon and text start hidden and get their layout params and visibility on the first
 * setIcon or setText. The overlay is added after the row with a higher elevation, starts at zero
 * size and is stretched over the whole view only in setOnClickListener. showLine adds an optional
 * line pinned under the row through the LAYOUT id.
 */
package com.drarotro.android.lib.ui.text;

import android.graphics.Color;
import android.os.Build;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.drarotro.android.R;
import com.drarotro.android.lib.BaseView;
import com.drarotro.android.lib.activity.ViewManager;
import com.drarotro.android.lib.params.LinearParams;
import com.drarotro.android.lib.params.RelativeParams;

public class AppClickableText extends BaseView {

    /**
     * Id of the inner row; the line view's alignment rules use it as their anchor.
     */
    private final static int LAYOUT = 65292;

    private boolean     setText;
    private boolean     setIcon;

    private View        clickable;
    private ImageView   icon;
    private AppText     text;
    private LinearLayout layout;
    private View        lineView;
    /**
     * Chosen once in the constructor; true puts the icon before the text in the row.
     */
    private boolean     leftIcon;

    public AppClickableText(ViewManager context) {
        this(context, false);
    }

    public AppClickableText(ViewManager context, boolean leftIcon) {
        super(context);
        this.leftIcon = leftIcon;
        // The row is added before the overlay, so the overlay is drawn above it.
        addView(box());
        addView(clickable());
    }

    private View box() {
        layout = new LinearLayout(context);
        layout.setId(LAYOUT);
        layout.setLayoutParams(RelativeParams.get(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, new long[]{RelativeLayout.CENTER_IN_PARENT}));

        if (leftIcon) {
            layout.addView(icon());
            layout.addView(text());
        } else {
            layout.addView(text());
            layout.addView(icon());
        }


        return layout;
    }

    private View icon() {
        icon = new ImageView(context);
        icon.setVisibility(View.GONE);
        return icon;
    }

    private View text() {
        text = new AppText(context);
        text.setMaxLines(1);
        text.setVisibility(View.GONE);
        return text;
    }

    private View clickable() {
        clickable = new View(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            clickable.setElevation(5f);
        }
        clickable.setBackgroundResource(context.getBackground());
        // Zero size keeps the overlay from covering anything until a click listener is set.
        clickable.setLayoutParams(RelativeParams.get(0, 0, new long[]{RelativeLayout.CENTER_IN_PARENT}));

        return clickable;
    }

    /**
     * Replaces the row's layout params, so the CENTER_IN_PARENT from box() is lost unless it is
     * passed again among the verbs.
     */
    public void setRules(int[] margin, long... verbs) {
        layout.setLayoutParams(RelativeParams.get(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, margin, verbs));
    }

    public void setRules(long... verbs) {
        layout.setLayoutParams(RelativeParams.get(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, verbs));
    }

    public void setTextSize(int unit, float size) {
        text.setTextSize(unit, size);
    }

    public void setTextColorResource(int color) {
        text.setTextColorResource(color);
    }

    public void setText(CharSequence data) {
        text.setText(data);
        // Only the first call sets the layout params and visibility; later calls change just the
        // text.
        if (!setText) {
            setText = true;
            text.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{tiny, 0, tiny, 0}, Gravity.CENTER_VERTICAL));
            text.setVisibility(View.VISIBLE);
        }
    }

    public void setTextColor(int color) {
        text.setTextColor(color);
    }

    public void setIconEmpty(int size) {
        setIcon(size, R.color.transparent);
    }

    public void setIcon(int size, int resource) {
        setIcon(size, resource, 1.0F);
    }

    public void setIcon(int size, int resource, float scale) {
        icon.setImageResource(resource);
        icon.setScaleY(scale);
        icon.setScaleX(scale);
        // The size takes effect only on the first call; later calls change the image and scale but
        // keep the first size, so setIcon(24, a) followed by setIcon(48, b) stays at 24.
        if (!setIcon) {
            setIcon = true;
            icon.setLayoutParams(LinearParams.get(size, size, new int[]{tiny, 0, tiny, 0}, Gravity.CENTER_VERTICAL));
            icon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setClickable(boolean flag) {
        // Forwards to the overlay, which handles the clicks, not to this view.
        clickable.setClickable(flag);
    }

    @Override
    public void setOnClickListener(@Nullable final View.OnClickListener l) {
        // Stretching the overlay to MATCH_PARENT makes it cover the row, so the whole view area
        // takes the click.
        clickable.setLayoutParams(RelativeParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        clickable.setOnClickListener(l);
    }

    public String getText() {
        return text.getText().toString();
    }

    public void showLine() {
        // The line is created once and afterwards only shown again. It is added last, white, and
        // aligned to the row's right, left and bottom edges through rule and LAYOUT anchor pairs
        // in the verb list.
        if (lineView != null) {
            lineView.setVisibility(View.VISIBLE);
        } else {
            lineView = new View(context);
            lineView.setBackgroundColor(Color.WHITE);
            lineView.setLayoutParams(RelativeParams.get(ViewGroup.LayoutParams.WRAP_CONTENT, line, new long[]{RelativeLayout.ALIGN_RIGHT, LAYOUT, RelativeLayout.ALIGN_LEFT, LAYOUT, RelativeLayout.ALIGN_BOTTOM, LAYOUT}));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                lineView.setElevation(4F);
            }
            addView(lineView);
        }
    }

    public void hideLine() {
        if (lineView != null) {
            // Uses INVISIBLE rather than GONE, and does nothing if showLine was never called.
            lineView.setVisibility(View.INVISIBLE);
        }
    }

    public void setRippleWide() {
        // Acts only when the context reports material support, and replaces the background set in
        // clickable().
        if (context.isMaterial)
            clickable.setBackground(context.getWideRipple());
    }

    public void setIconResource(int resource) {
        icon.setImageResource(resource);
    }

    public void setMaxLine(int times) {
        text.setMaxLines(times);
    }

    public void setTextGravity(int gravity) {
        text.setGravity(gravity);
    }

    public void setLineSpacing(float add, float mult) {
        text.setLineSpacing(add, mult);
    }

    public LinearLayout getLayout() {
        return layout;
    }

    public AppText getTextView() {
        return text;
    }

    public void setTypeface(int bold) {
        // Keeps the current typeface family and applies the given style constant.
        text.setTypeface(text.getTypeface(), bold);
    }

    public void setIconBackgroundResource(int resId) {
        icon.setBackgroundResource(resId);
    }

    public void setIconPadding(int padding) {
        icon.setPaddingRelative(padding, padding, padding, padding);
    }

    public void setRotationIcon(int rotation){
        if(icon != null) icon.setRotation(rotation);
    }
}
