/*
 * ScrollView with hidden scrollbars that scrolls only while its scrollable flag is true. The flag
 * starts false, so a new instance stays locked until setScrollable(true) is called.
 */
package com.drarotro.android.lib.ui.lock;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class AppLockScrollView extends ScrollView {

    private boolean     scrollable;

    public AppLockScrollView(Context context) {
        super(context);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
    }

    public AppLockScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
    }

    public AppLockScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
    }

    public boolean isScrollable() {
        return scrollable;
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        boolean result;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning false for ACTION_DOWN while locked means the view does not claim the
                // gesture, so the later move and up events of that gesture are not delivered to
                // it.
                result = scrollable && super.onTouchEvent(ev);
                break;
            default:
                result = super.onTouchEvent(ev);
        }

        return result;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While locked, touches are never intercepted and are left to the child views.
        return scrollable && super.onInterceptTouchEvent(ev);
    }

}
