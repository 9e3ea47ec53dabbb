/*
 * Builds each screen's view tree as a DrawerLayout root. The root holds a CoordinatorLayout, the
 * system layout, followed by a placeholder drawer view, and the subclass's content sits inside the
 * coordinator. The content comes from createViewObject, else from the layout given by
 * createViewResource, else it is an empty View. onCreate must run first because it loads the
 * stored screen size into dimen and works out pixel spacings. setContentView then builds the tree,
 * locks the drawer and triggers onAttached once the screen size is known. Back presses pass
 * through the guide, date picker, calendar, drawer and content view before closing the activity,
 * and MainActivity needs a double press.
 */
package drarotro.lib.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.annotation.LayoutRes;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.HashMap;

import drarotro.activity.MainActivity;
import drarotro.lib.model.Date;
import drarotro.lib.params.CoordinatorParams;
import drarotro.lib.ui.date.AppCalendar;
import drarotro.lib.ui.date.AppDatePicker;
import drarotro.lib.ui.date.DateCallBack;
import drarotro.lib.util.GuideInstance;

/**
 * This activity use for handle create view and much other things that use for create view
 */
public abstract class ViewManager
        <T extends View>
        extends UtilityManager
        implements SlidingUpPanelLayout.PanelSlideListener {

    /**
     * Root of the hierarchy, null until setContentView builds it.
     */
    public DrawerLayout drawerLayout;
    /**
     * Taken from the placeholder drawer view's gravity and used by every drawer open, close and
     * isDrawerOpen check.
     */
    private int drawerGravity;

    /**
     * Starts true and is only ever set to true, so the drawer is locked closed both when built and
     * after setContentView.
     */
    private boolean disableDrawer = true;
    /**
     * The subclass content placed in the coordinator; getView, closeSoftKey and onBackPressed read
     * it.
     */
    private View createdView;

    /**
     * Created on first show and reused afterwards, so onBackPressed can dismiss it while it is
     * open.
     */
    private AppCalendar calendar;

    /**
     * Created on first show and reused afterwards, so onBackPressed can dismiss it while it is
     * open.
     */
    private AppDatePicker datePicker;

    public int toolbar_size;

    /**
     * Fixed id given to the content view so it can be looked up by id.
     */
    private static final int VIEW_ID = 400000001;

    /**
     * Loaded in onCreate; when no size is stored it holds zeros until the first measured layout
     * fills it in.
     */
    public float[] dimen;

    /**
     * Pixel spacings from 20, 10, 5, 3, 1 and 30 dp; at density 3, margin is 60 px and line is 3
     * px.
     */
    public int margin, medium, small, tiny, line, big;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 60 dp, for example 180 px at density 3.
        toolbar_size = toPx(60);

        dimen = getDimen();

        margin = toPx(20);
        medium = toPx(10);
        small = toPx(5);
        tiny = toPx(3);
        line = toPx(1);
        big = toPx(30);

    }

    /**
     * Declared for subclasses to implement; nothing in this class calls it.
     */
    public abstract void onCreate();

    /**
     * Must be called after onCreate, because building the tree reads dimen and may call onAttached
     * before returning.
     */
    public void setContentView() {
        setContentView(createContentView());
        disableDrawer();
    }

    public final View getView() {
        return createdView;
    }

    /**
     * The content child is added before the drawer child: DrawerLayout treats views without a
     * drawer gravity as content and views with one as drawers.
     */
    private View createContentView() {
        drawerLayout = new DrawerLayout(this);
        drawerLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        drawerLayout.addView(system());
        drawerLayout.addView(drawer());

        if (disableDrawer) drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        return drawerLayout;
    }

    private View drawer() {
        View drawerView = new View(this);

        // A freshly created View has no layout params, so this branch runs here and sets right
        // gravity, making drawerGravity Gravity.RIGHT.
        DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) drawerView.getLayoutParams();
        if (params == null) {
            params = new DrawerLayout.LayoutParams(DrawerLayout.LayoutParams.MATCH_PARENT, DrawerLayout.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.RIGHT;
            drawerView.setLayoutParams(params);
        }
        drawerGravity = params.gravity;

        return drawerView;
    }

    public final void disableDrawer() {
        disableDrawer = true;
        if (drawerLayout != null)
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    /**
     * Wraps the content in the coordinator and calls onAttached once per build: at once when a
     * screen size is already stored, otherwise from the first layout pass that measures a nonzero
     * size.
     */
    private View system() {
        system = new CoordinatorLayout(this);
        system.setLayoutParams(new DrawerLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        system.addView(createdView());

        if (!hasDimen()) {
            // Store the screen size once the first layout has measured it
            system.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Sizes are zero before measurement, so the listener keeps waiting; once both
                    // are nonzero it copies them into dimen and removes itself, so later layouts
                    // neither store again nor repeat onAttached, and then persists the size.
                    if (system.getWidth() != 0 && system.getHeight() != 0) {

                        dimen[0] = system.getWidth();
                        dimen[1] = system.getHeight();

                        system.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        setDimen(dimen);
                        onAttached();
                    }
                }
            });
        } else {
            onAttached();
        }


        return system;
    }

    /**
     * Ignores a null view or a missing coordinator and prints any removal failure.
     */
    public final void removeOverlay(View view) {
        try {
            if (system != null && view != null)
                system.removeView(view);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Requires setContentView to have built the coordinator first.
     */
    public final void addOverlay(View view, ViewGroup.LayoutParams params) {
        system.addView(view, params);
    }

    /**
     * Tries the object from createViewObject, then the layout id from createViewResource if it is
     * nonzero, then an empty View; in every case it sets the fixed id and match-parent coordinator
     * params.
     */
    private View createdView() {
        createdView = createViewObject();

        if (createdView == null) {
            int resourceId = createViewResource();
            if (resourceId == 0) {
                createdView = new View(this);
            } else {
                createdView = getViewFromResource(resourceId);
            }
        }
        createdView.setId(VIEW_ID);
        createdView.setLayoutParams(CoordinatorParams.get(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return createdView;
    }

    /**
     * Searches only inside the content view; ids not found there are skipped, and nothing happens
     * before the content exists.
     */
    public final void closeSoftKey(int... viewId) {
        if (createdView != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (inputMethodManager != null)
                for (int aViewId : viewId) {
                    View view = createdView.findViewById(aViewId);
                    if (view != null)
                        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
        }
    }

    public final void closeSoftKey(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (view != null && inputMethodManager != null)
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * SHOW_IMPLICIT asks for the keyboard as if the user had not explicitly requested it.
     */
    public final void openSoftKey(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (view != null && inputMethodManager != null)
            inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public final View getRoot() {
        return drawerLayout;
    }

    /**
     * Return null to fall back to createViewResource.
     */
    public abstract T createViewObject();

    @LayoutRes
    public int createViewResource() {
        return 0;
    }

    /**
     * Hook run once the screen size is known; it may be called during setContentView, before the
     * view is attached to a window.
     */
    public void onAttached() {
    }

    /**
     * Requires setContentView first, since drawerLayout is null before it.
     */
    public final void toggleDrawer() {
        if (drawerLayout.isDrawerOpen(drawerGravity)) {
            drawerLayout.closeDrawer(drawerGravity);
        } else {
            //noinspection WrongConstant
            drawerLayout.openDrawer(drawerGravity);
        }
    }


    public final int color(int resourceId) {
        return getResources().getColor(resourceId);
    }

    /**
     * Lets content lay out beneath the status bar while the bar stays visible; the stable flag
     * keeps insets fixed when system bars show or hide.
     */
    @SuppressWarnings("unused")
    public final void setFullScreenStatus() {
        try {
            View decorView = getWindow().getDecorView();

            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen decorations, and the mode is
     * recorded for isFullScreen.
     */
    @SuppressWarnings("unused")
    public final void setFullScreen() {
        try {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            fullscreenMode = true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public final int getNavigationBarSize() {
        return getNavigationBarSize(this);
    }

    /**
     * Compares the usable display size with the real one. A narrower usable width means a side bar
     * and returns the width gap; otherwise a shorter usable height returns the height gap, and 0
     * comes back when neither differs. For example, usable 1080 by 2160 against real 1080 by 2280
     * returns 120.
     */
    public static int getNavigationBarSize(Activity activity) {
        Point appUsableSize = getAppUsableScreenSize(activity);
        Point realScreenSize = getRealScreenSize(activity);

        // navigation bar on the side
        if (appUsableSize.x < realScreenSize.x) {
            // With a side navigation bar this returns the width difference.
            return new Point(realScreenSize.x - appUsableSize.x, appUsableSize.y).x;

        }

        // navigation bar at the bottom
        if (appUsableSize.y < realScreenSize.y) {
            return new Point(appUsableSize.x, realScreenSize.y - appUsableSize.y).y;
        }

        // navigation bar is not present
        return new Point().y;
    }

    /**
     * Reads the framework status_bar_height dimension and returns 0 when the resource id is not
     * found.
     */
    public int getStatusBarSize() {
        int result = 0;
        int resourceId =
                getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    private static Point getAppUsableScreenSize(Activity activity) {
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    private static Point getRealScreenSize(Activity activity) {
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getRealSize(size);
        return size;
    }

    public final void invertStatusBarTextColor() {
        setStatusBarTextColor(false);
    }

    /**
     * LIGHT_STATUS_BAR draws dark icons, so white clears the flag and false sets it; masking keeps
     * the other visibility flags.
     */
    public final void setStatusBarTextColor(boolean white) {
        //noinspection ConstantConditions
        View view = getWindow().getDecorView();
        if (view != null) {
            int visibilityOriflag = view.getSystemUiVisibility();

            if (white) {
                visibilityOriflag &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                visibilityOriflag |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            view.setSystemUiVisibility(visibilityOriflag);
        }
    }
    /**
     * A content view that implements this can consume a back press by returning true.
     */
    public interface BackPressed {
        boolean onBackPressed();
    }

    /**
     * Each step ends the chain: a dismissed guide, then an open date picker, calendar or drawer,
     * then a content view that handles the press; MainActivity needs a second press within 2000
     * ms, and any other activity closes normally.
     */
    @Override
    public void onBackPressed() {
        if (GuideInstance.getInstance().dismiss(this))
            return;

        if (datePicker != null && datePicker.isShowing()) {
            datePicker.dismiss();
        } else if (calendar != null && calendar.isShowing()) {
            calendar.dismiss();
        } else if (drawerLayout != null && drawerLayout.isDrawerOpen(drawerGravity)) {
            drawerLayout.closeDrawer(drawerGravity);
        } else if (createdView != null && createdView instanceof BackPressed && ((BackPressed) createdView).onBackPressed()) {
            // the content view handled the back press itself
        }
        else if (this instanceof MainActivity) {
            if (doubleBackToExitPressedOnce) {
                super.onBackPressed();
                return;
            }
            // The first press on MainActivity only shows a toast and arms the flag; the delayed
            // task clears the flag after 2000 ms, so a later press starts over.
            this.doubleBackToExitPressedOnce = true;
            toast("برای خروج، بازگشت را یکبار دیگر بزنید.", Toast.LENGTH_SHORT);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        } else {
            super.onBackPressed();
        }
    }

    private boolean doubleBackToExitPressedOnce = false;

    public final void showCalendar(DateCallBack callBack) {
        showCalendar(callBack, null);
    }


    /**
     * Does nothing while the calendar is already showing, so repeated taps do not stack dialogs; a
     * null selectList is passed through unchanged.
     */
    public final void showCalendar(DateCallBack callBack, HashMap<AppCalendar.CalendarSelectType, Date> selectList) {

        if (calendar == null || !calendar.isShowing()) {
            if (calendar == null) {
                calendar = new AppCalendar(this,
                        AppCalendar.CalenderViewType.DIALOG);
            }

            calendar.show(callBack, AppCalendar.CalendarSelectType.SELECTED, selectList);
        }
    }

    public final void showDatePicker(DateCallBack callBack, String date) {
        showDatePicker(callBack, date, false);
    }

    /**
     * isMin is forwarded to the picker; while a picker is already showing, the call does nothing
     * and the new callback is not used.
     */
    public final void showDatePicker(DateCallBack callBack, String date, boolean isMin) {

        if (datePicker == null || !datePicker.isShowing()) {
            if (datePicker == null) {
                datePicker = new AppDatePicker(this);
            }
            datePicker.show(callBack, date, isMin);
        }
    }

    public final boolean isFullScreen() {
        return fullscreenMode;
    }

    /**
     * Final and empty, so panel slide progress is always ignored; onPanelStateChanged below can
     * still be overridden.
     */
    @Override
    public final void onPanelSlide(View panel, float slideOffset) {
    }

    @Override
    @SuppressWarnings("NullableProblems")
    public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
    }
}
