/*
 * Builds a bottom tab bar with one equal-width cell per entry of LIST, each holding a centred icon
 * above a label plus a hidden red dot badge. The constructor computes `width` before calling
 * `layout()`, because every cell, icon and badge is sized from it. `map` keeps each cell's inner
 * box, and `select` reads the icon and the label back out of it by child index. `select` restyles
 * every tab, animating the chosen one up and the rest down, then reports the choice through
 * `CallBack` once per change.
 */
package com.drarotro.android.view.custom;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.drarotro.android.R;
import com.drarotro.android.lib.activity.ViewManager;
import com.drarotro.android.lib.params.RelativeParams;
import com.drarotro.android.lib.ui.AppToolbar;
import com.drarotro.android.lib.ui.text.AppText;

import java.util.HashMap;

public class FooterBar extends AppToolbar {

    public static final int ID = 82487428;
    /**
     * Array order is the left-to-right tab order, and its length (4) divides the screen width
     * among the cells.
     */
    public static final FooterItem[] LIST = new FooterItem[]{FooterItem.ABOUT, FooterItem.PROFILE, FooterItem.CATEGORIES, FooterItem.MAIN};

    private ViewManager context;
    /**
     * Holds the inner vertical box of each cell, not the clickable cell. `select` expects the icon
     * at child 0 and the label at child 1.
     */
    private HashMap<FooterItem, LinearLayout> map = new HashMap<>();
    /**
     * One badge view per item, created GONE. Other code can fetch one here and make it visible.
     */
    public HashMap<FooterItem, View> alerts = new HashMap<>();
    private CallBack callback;
    /**
     * Null until the first `select`, so the first call with any item always takes effect.
     */
    public FooterItem current;
    private int width;

    public FooterBar(ViewManager context, CallBack callBack) {
        super(context);
        this.context = context;
        callback = callBack;
        // Integer cell width: for example, 1080 / 4 gives 270 px per tab. This must be set before
        // `layout()`, which reads it for every cell.
        width = (int) (context.dimen[0] / LIST.length);
        setId(ID);
        setBackgroundResource(R.color.white);
        addView(layout());
    }

    @SuppressLint("NewApi")
    private View layout() {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setLayoutParams(new Toolbar.LayoutParams(-1, -1));
        for (final FooterItem i : LIST) {
            // Each cell is built and added in LIST order, filling `map` and `alerts` along the
            // way.
            layout.addView(FooterItem(i));
        }
        return layout;
    }

    @SuppressLint("NewApi")
    private View FooterItem(final FooterItem i) {
        final RelativeLayout layout = new RelativeLayout(context);
        // Fixed width of one share of the screen, with the height taken from `toolbar_size`.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, context.toolbar_size);
        layout.setLayoutParams(params);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setLayoutParams(RelativeParams.get(-2, -2, new long[]{RelativeLayout.CENTER_IN_PARENT}));
        // Icon is added before the text, giving the child order that `select` depends on.
        box.addView(icon(i));
        box.addView(text(i));
        layout.addView(box);
        // Ripple background from API 21 on; older versions fall back to a plain background
        // resource.
        if (Build.VERSION.SDK_INT >= 21) layout.setBackground(context.getWideRipple());
        else
            layout.setBackgroundResource(context.getBackground());
        layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                select(i);
            }
        });
        // The badge is added after the box, so the RelativeLayout draws it on top of the icon.
        layout.addView(alert(i));
        map.put(i, box);
        return layout;
    }

    private View alert(FooterItem i) {
        final View view = new View(context);
        if (context.isMaterial) view.setElevation(5);
        // Square dot of size `medium`. Its left margin of width/2 + small places it just right of
        // the cell centre, e.g. 270/2 + 8 = 143 px.
        view.setLayoutParams(RelativeParams.get(context.medium, context.medium,
                new int[]{width / 2 + context.small, context.medium, 0, 0}, new long[]{RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.ALIGN_PARENT_LEFT}));
        ShapeDrawable shapeDrawable = new ShapeDrawable();
        OvalShape ovalShape = new OvalShape();
        shapeDrawable.getPaint().setColor(Color.RED);
        shapeDrawable.setShape(ovalShape);
        //noinspection deprecation
        view.setBackgroundDrawable(shapeDrawable);
        // Stays hidden until made visible through `alerts`.
        view.setVisibility(GONE);
        alerts.put(i, view);
        return view;
    }

    private View text(FooterItem i) {
        AppText view = new AppText(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.topMargin = context.tiny;
        view.setLayoutParams(params);
        // Starts in the unselected style (light grey, 0.8 scale), matching what `select` applies
        // to non-current tabs.
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        view.setGravity(Gravity.CENTER);
        view.setMaxLines(2);
        view.setTextColor(Color.LTGRAY);
        // Each of the four items has its own label, so no default case is reached.
        switch (i) {
            case MAIN:
                view.setText("\u062e\u0627\u0646\u0647");
                break;
            case ABOUT:
                view.setText("\u062f\u0631\u0628\u0627\u0631\u0647 \u0645\u0627");
                break;
            case CATEGORIES:
                view.setText("\u062f\u0633\u062a\u0647 \u0647\u0627");
                break;
            case PROFILE:
                view.setText("\u067e\u0631\u0648\u0641\u0627\u06cc\u0644");
                break;
        }
        view.setScaleY(0.8f);
        view.setScaleX(0.8f);
        return view;
    }

    private View icon(FooterItem i) {
        float div = 30f;
        // Icon side is 8.5/30 of the smaller of the cell width and bar height, e.g. min(270, 168)
        // = 168 gives 168 × 8.5 / 30 ≈ 47 px.
        float size = width > context.toolbar_size ? context.toolbar_size : width;
        size = 8.5f * size / div;
        View view = new View(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) size, (int) size);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        view.setLayoutParams(params);
        // Starts with the "off" drawable; `select` swaps in `on` for the current item.
        view.setBackgroundResource(i.off);
        view.setScaleY(0.8f);
        view.setScaleX(0.8f);
        return view;
    }

    public void select(FooterItem i) {
        // Selecting the item that is already current does nothing and does not call the callback.
        if (i != current) {
            current = i;
            for (FooterItem key : map.keySet()) {
                LinearLayout layout = map.get(key);
                View view = layout.getChildAt(0);
                AppText tv = (AppText) layout.getChildAt(1);
                // A failure while restyling one tab is printed and the loop moves on to the
                // remaining tabs.
                try {
                    if (key == i) {
                        tv.setTextColor(Color.BLACK);
                        view.setBackgroundResource(key.on);
                        // Both `animate()` calls return the same ViewPropertyAnimator for the
                        // view, so the X and Y scale run together over 300 ms.
                        tv.animate().setDuration(300).setInterpolator(new AccelerateDecelerateInterpolator()).scaleY(0.9f);
                        tv.animate().setDuration(300).setInterpolator(new AccelerateDecelerateInterpolator()).scaleX(0.9f);
                        view.animate().setDuration(300).setInterpolator(new AccelerateInterpolator()).scaleY(1f);
                        view.animate().setDuration(300).setInterpolator(new AccelerateInterpolator()).scaleX(1f);
                    } else {
                        tv.setTextColor(Color.LTGRAY);
                        view.setBackgroundResource(key.off);
                        view.animate().setDuration(300).setInterpolator(new AccelerateDecelerateInterpolator()).scaleY(0.8f);
                        view.animate().setDuration(300).setInterpolator(new AccelerateDecelerateInterpolator()).scaleX(0.8f);
                        tv.animate().setDuration(300).setInterpolator(new DecelerateInterpolator()).scaleY(0.8f);
                        tv.animate().setDuration(300).setInterpolator(new DecelerateInterpolator()).scaleX(0.8f);
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
            // The callback runs only after every tab has been restyled.
            callback.onSelect(i);
        }
    }

    /**
     * Each constant carries the drawable ids for its selected (`on`) and unselected (`off`) icon.
     */
    public enum FooterItem {
        ABOUT(R.mipmap.footer_about_on, R.mipmap.footer_about_off),
        PROFILE(R.mipmap.footer_profile_on, R.mipmap.footer_profile_off),
        CATEGORIES(R.mipmap.footer_cats_on, R.mipmap.footer_cats_off),
        MAIN(R.mipmap.footer_main_on, R.mipmap.footer_main_off);

        private int on, off;

        FooterItem(int on, int off) {
            this.on = on;
            this.off = off;
        }
    }

    public interface CallBack {
        void onSelect(FooterItem item);
    }
}
