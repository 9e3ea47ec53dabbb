/*
 * Base RelativeLayout for screens built in code against a ViewManager host. The constructor copies
 * the host's size and style values into fields. The helpers forward color, string, ripple,
 * background and typeface lookups to the host. It also builds strips that cover the status and
 * navigation bar areas, and Space views weighted inside a linear layout.
 */
package com.drarotro.android.lib;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorRes;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Space;

import com.drarotro.android.R;
import com.drarotro.android.lib.activity.UtilityManager;
import com.drarotro.android.lib.activity.ViewManager;
import com.drarotro.android.lib.params.LinearParams;
import com.drarotro.android.lib.params.RelativeParams;

public class BaseView<T extends ViewManager> extends RelativeLayout implements ViewManager.BackPressed {

    /**
     * Fixed view ids so other code can find these views with findViewById; fadeOnStatus and
     * fadeOnNavigation assign STATUS and NAVIGATION.
     */
    public static final int TV = 456544518;
    public static final int DELETE = 44222;
    public static final int PAGER = 45554222;
    public static final int TABS = 456548411;
    public static final int STATUS = 45334353;
    public static final int LAYOUT = 45454888;
    public static final int HEADER = 45354548;
    public static final int ICON = 45465158;
    public static final int FUNCTION = 45897848;
    public static final int NAVIGATION = 45334355;

    /**
     * The host, typed as T so subclasses can reach its own members without casting.
     */
    public T context;

    public int toolbar_size;
    public boolean isMaterial;
    public int margin;
    public int medium;
    public float[] dimen;
    public int small;
    public int tiny;
    public int line;
    public int big;

    public BaseView(T context) {
        super(context);

        // Copied once at construction; later changes on the host are not seen by this view.
        toolbar_size = context.toolbar_size;
        isMaterial = context.isMaterial;
        margin = context.margin;
        medium = context.medium;
        dimen = context.dimen;
        small = context.small;
        tiny = context.tiny;
        line = context.line;
        big = context.big;
        this.context = context;
    }

    public final int toPx(float value) {
        return context.toPx(value);
    }

    @Override
    public boolean onBackPressed() {
        // Returns false by default; subclasses override it to change how back presses are
        // answered.
        return false;
    }

    public final int color(@ColorRes int id) {
        return context.color(id);
    }

    public final String string(@StringRes int id) {
        return context.getResources().getString(id);
    }

    public final Drawable ripple() {
        return context.getRipple();
    }

    public final Drawable wideRipple() {
        return context.getWideRipple();
    }

    public final int background() {
        return context.getBackground();
    }

    public final Typeface typeface(UtilityManager.TypeFaceOption option) {
        return context.getTypeface(option);
    }

    public final Typeface typeface() {
        return context.getTypeface();
    }

    public final View fadeOnNavigation() {
        return fadeOnNavigation(0);
    }

    /**
     * A zero color uses R.color.fade; any other value is applied as a resource id, not as a color
     * value. The strip's height is the host's navigation bar size, and it is pinned to the
     * parent's bottom.
     */
    public final View fadeOnNavigation(int color) {
        View view = new View(context);
        view.setId(NAVIGATION);
        // Elevation 2 is set only when isMaterial holds.
        if (isMaterial) {
            view.setElevation(2f);
        }
        view.setLayoutParams(RelativeParams.get(RelativeLayout.LayoutParams.MATCH_PARENT, context.getNavigationBarSize(), new long[]{RelativeLayout.ALIGN_PARENT_BOTTOM}));
        if (color == 0) {
            view.setBackgroundResource(R.color.fade);
        } else {
            view.setBackgroundResource(color);
        }
        return view;
    }

    public final View fadeOnStatus() {
        return fadeOnStatus(0);
    }

    public final View fadeOnStatus(int color) {
        View view = new View(context);
        view.setId(STATUS);
        if (isMaterial) {
            view.setElevation(2f);
        }
        view.setLayoutParams(RelativeParams.get(RelativeLayout.LayoutParams.MATCH_PARENT, context.getStatusBarSize(), new long[]{RelativeLayout.ALIGN_PARENT_TOP}));
        // Below API 23 the strip always gets a background, defaulting to R.color.fade. From API 23
        // on it stays transparent unless a color resource is given.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (color == 0) {
                view.setBackgroundResource(R.color.fade);
            } else {
                view.setBackgroundResource(color);
            }
        } else if (color != 0) {
            view.setBackgroundResource(color);
        }
        return view;
    }

    public final View spaceH(float scale) {
        return appSpace(scale, false);
    }

    public final View spaceV() {
        return appSpace(1.0f, true);
    }

    public final View spaceH() {
        return appSpace(1.0f, false);
    }

    public final View spaceV(float scale) {
        return appSpace(scale, true);
    }

    /**
     * The first two LinearParams arguments are swapped between the orientations, with scale passed
     * third; the no-argument variants use scale 1.0.
     */
    private View appSpace(float scale, boolean vertical) {
        Space space = new Space(context);
        if (vertical) {
            space.setLayoutParams(LinearParams.get(1, 0, scale));
        } else {
            space.setLayoutParams(LinearParams.get(0, 1, scale));
        }
        return space;
    }

}
