/*
 * A ViewPager whose touch handlers both return false, so it never intercepts a touch or drags.
 */
package drarotro.lib.ui.lock;

import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import drarotro.lib.BaseActivity;

/**
 * Pager that ignores the user's swipes; its pages change only through setCurrentItem.
 */
public class AppLockPager extends ViewPager {

    public AppLockPager(BaseActivity context) {
        super(context);
    }

    /**
     * Never taking the touch stream leaves every touch to the page's own views.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    /**
     * Because the pager does not consume the touch, no drag starts even when the pager itself is
     * touched.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
