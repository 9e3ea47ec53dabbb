/*
 * Edit field with the ViewManager typeface that can be switched off and back on without losing its
 * original interaction flags, and that reports keyboard showing and hiding through focus changes.
 * Every constructor ends in enable(), which records the focusable, clickable and long-clickable
 * flags. disable() clears them, and later enable() calls restore the recorded values. Pressing
 * back while a keyboard listener is set clears focus, which fires keyboardHiding.
 */
package com.drarotro.android.lib.ui.text;

import android.support.annotation.ColorRes;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import com.drarotro.android.lib.activity.UtilityManager;
import com.drarotro.android.lib.activity.ViewManager;

public class AppEditText extends AppCompatEditText {

    /**
     * Set by the first enable() call; after construction it is always true, so later enable()
     * calls only restore.
     */
    private boolean                 init;
    private boolean                 isFocusable;
    private boolean                 isFocusableInTouchMode;
    private boolean                 isLongClickable;
    private boolean                 isClickable;
    private OnKeyboardListener      listener;

    public AppEditText(ViewManager context) {
        super(context);
        setTypeface(context.getTypeface());
        enable();
    }

    public AppEditText(ViewManager context, UtilityManager.TypeFaceOption typeFaceOption) {
        super(context);
        setTypeface(context.getTypeface(typeFaceOption));
        enable();
    }

    public AppEditText(ViewManager context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(context.getTypeface());
        enable();
    }

    public AppEditText(ViewManager context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(context.getTypeface());
        enable();
    }

    public final void setTextColorResource(@ColorRes int color){
        setTextColor(getResources().getColor(color));
    }

    @Override
    public void setError(CharSequence error){
        // Passing a null icon shows the error text without the default error drawable.
        super.setError(error, null);
    }

    public boolean isEmpty(){
        // True for null, empty or whitespace-only text, so "  " gives true.
        return TextUtils.isEmpty(getText()) || getText().toString().trim().length() == 0;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {

        // Acts when the back key is released; focus is cleared only if a keyboard listener is set,
        // and the event still goes on to the default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if(listener != null) {
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    clearFocus();
                }
            }
        }

        return super.onKeyPreIme(keyCode, event);
    }

    public void setOnKeyboardListener(final OnKeyboardListener listener){
        this.listener = listener;
        // Replaces any focus listener set earlier; gaining focus is reported as keyboardShowing
        // and losing it as keyboardHiding.
        this.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(listener != null) {
                    if (hasFocus)
                        listener.keyboardShowing();
                    else listener.keyboardHiding();
                }
            }
        });
    }


    public void enable(){
        if(!init) {
            init = true;
            // Captured after the superclass constructor has applied any XML attributes, so those
            // are the values that enable() later restores.
            isFocusable = isFocusable();
            isFocusableInTouchMode = isFocusableInTouchMode();
            isLongClickable = isLongClickable();
            isClickable = isClickable();
        } else {
            setFocusable(isFocusable);
            setClickable(isClickable);
            setLongClickable(isLongClickable);
            setFocusableInTouchMode(isFocusableInTouchMode);
        }
    }

    public void disable(){
        setFocusable(false);
        setClickable(false);
        setLongClickable(false);
        setFocusableInTouchMode(false);
    }

    public interface OnKeyboardListener {
        void keyboardShowing();
        void keyboardHiding();
    }
}
