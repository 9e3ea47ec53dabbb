/*
 * App bar behaviour whose dragging and nested scrolling can be switched on and off at runtime. One
 * flag, false by default, is read by both overrides, so the bar ignores scroll gestures until
 * setScrollBehavior(true) is called.
 */
package drarotro.view.custom;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

public class CustomAppBarBehaviour extends AppBarLayout.Behavior {
    private boolean shouldScroll = false;

    public CustomAppBarBehaviour(Context context) {
        super(context, null);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout parent,
                                       AppBarLayout child,
                                       View directTargetChild,
                                       View target,
                                       int nestedScrollAxes,
                                       int type) {
        // Nested scrolling is accepted only while scrolling is enabled
        return shouldScroll;
    }

    @Override
    public boolean onTouchEvent(CoordinatorLayout parent, AppBarLayout child, MotionEvent event) {
        // Short-circuits while disabled, so the superclass never sees the touch and the event is
        // reported as not handled.
        return shouldScroll && super.onTouchEvent(parent, child, event);
    }

    public void setScrollBehavior(boolean value){
        shouldScroll = value;
    }
    public boolean isShouldScroll(){
        return shouldScroll;
    }
}
