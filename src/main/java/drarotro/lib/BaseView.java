/*
 * Base RelativeLayout for screen views. The constructor copies the owning activity's sizing values
 * (toolbar size, margins, text sizes, the dimen array and the material flag) into fields. Helper
 * methods forward colour, string, ripple, typeface and pixel conversions to that activity. The
 * class also builds status-bar and navigation-bar overlay views and weighted Space fillers for
 * LinearLayouts, and it supplies no-op hooks for back press, refresh, fetch and user recheck that
 * subclasses override.
 */
package drarotro.lib;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Space;

import com.google.gson.Gson;

import drarotro.Application;
import drarotro.R;
import drarotro.lib.activity.UtilityManager;
import drarotro.lib.activity.ViewManager;
import drarotro.lib.params.LinearParams;
import drarotro.lib.params.RelativeParams;

public class BaseView<T extends ViewManager> extends RelativeLayout implements ViewManager.BackPressed, ViewInterface {


    /**
     * Fixed ids for views built here and in subclasses, so siblings in a RelativeLayout can refer
     * to them; the overlay builders use NAVIGATION and STATUS.
     */
    public static final int HEADER = 45354548;
    public static final int NAVIGATION = 45334355;
    public static final int STATUS = 45334353;
    public static final int FUNCTION = 45897848;
    public static final int LAYOUT = 45454888;
    public static final int ICON = 45465158;
    public static final int TV = 456544518;
    public static final int DELETE = 44222;
    public static final int PAGER = 45554222;
    public static final int TABS = 456548411;
    public static final int MATCH = LayoutParams.MATCH_PARENT;
    public static final int WRAP = LayoutParams.WRAP_CONTENT;


    public static final Gson GSON = Application.GSON;

    public T context;
    public int toolbar_size;
    public boolean isMaterial;
    public int margin;
    public int medium;
    public float[] dimen;
    public int small;
    public int tiny;
    public int big;
    public int line;

    public BaseView(T context) {
        super(context);
        // Values are copied once, so later changes on the activity are not seen here, except for
        // dimen, which shares the same array. The activity must set these before any view is
        // created.
        this.toolbar_size = context.toolbar_size;
        this.isMaterial = context.isMaterial;
        this.margin = context.margin;
        this.medium = context.medium;
        this.dimen = context.dimen;
        this.small = context.small;
        this.tiny = context.tiny;
        this.line = context.line;
        this.big = context.big;
        this.context = context;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    public final int toPx(float density) {
        return context.toPx(density);
    }

    public final int color(int resource) {
        return context.color(resource);
    }

    public final String string(int resource) {
        return context.getResources().getString(resource);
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

    public final Typeface typeface(UtilityManager.TypeFaceOption flag) {
        return context.getTypeface(flag);
    }

    public final Typeface typeface() {
        return context.getTypeface();
    }

    public final View fadeOnNavigation() {
        return fadeOnNavigation(0);
    }

    /**
     * Creates an overlay view sized to the navigation bar, aligned to the parent bottom.
     */
    public final View fadeOnNavigation(int background) {
        View fadeOnNavigation = new View(context);
        fadeOnNavigation.setId(NAVIGATION);
        if (isMaterial) {
            fadeOnNavigation.setElevation(2);
        }
        // A width of -1 is MATCH_PARENT, and the height equals the navigation bar size.
        fadeOnNavigation.setLayoutParams(RelativeParams.get
                (-1, context.getNavigationBarSize(), RelativeLayout.ALIGN_PARENT_BOTTOM));
        // A background of 0 picks R.color.fade, whereas fadeOnStatus leaves the background unset
        // when given 0.
        if (background == 0) {
            fadeOnNavigation.setBackgroundResource(R.color.fade);
        } else {
            fadeOnNavigation.setBackgroundResource(background);
        }
        return fadeOnNavigation;
    }

    public final View fadeOnStatus() {
        return fadeOnStatus(0);
    }

    /**
     * Creates an overlay view sized to the status bar, aligned to the parent top.
     */
    public final View fadeOnStatus(int background) {
        View fadeOnStatus = new View(context);
        fadeOnStatus.setId(STATUS);
        if (isMaterial) {
            fadeOnStatus.setElevation(2);
        }
        fadeOnStatus.setLayoutParams(RelativeParams.get(-1, context.getStatusBarSize(), RelativeLayout.ALIGN_PARENT_TOP));
        if (background != 0) {
            fadeOnStatus.setBackgroundResource(background);
        }
        return fadeOnStatus;
    }

    public final View spaceH() {
        return appSpace(1f, false);
    }

    public final View spaceH(float weight) {
        return appSpace(weight, false);
    }

    public final View spaceV() {
        return appSpace(1f, true);
    }

    public final View spaceV(float weight) {
        return appSpace(weight, true);
    }

    /**
     * depend true builds a vertical filler and false a horizontal one. The weight splits free
     * space with other weighted children: spaceV(2f) beside spaceV() gets two thirds of it.
     */
    private View appSpace(float weight, boolean depend) {
        Space space = new Space(context);
        if (depend) {
            space.setLayoutParams(LinearParams.get(1, 0, weight));
        } else {
            space.setLayoutParams(LinearParams.get(0, 1, weight));
        }
        return space;
    }

    /**
     * No-op hooks for subclasses to override.
     */
    public void setRefreshing(boolean state) {

    }

    public void fetch() {

    }

    public void reCheckUser() {

    }

}
