/*
 * EditText with the ViewManager's typeface and zero padding. It adds style helpers, an
 * enable/disable pair that restores the interaction flags the view had when built, a focus-based
 * keyboard callback, and digit parsing of its text. filterNumber rewrites the text as a price from
 * ViewManager.formatPrice and uses the view tag to ignore calls its own setText causes;
 * getNumberValue reads the same digits back. When marked as inside an input layout, it fills the
 * IME hint from the nearest TextInputLayout ancestor.
 */
package drarotro.lib.ui.text;

import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.appcompat.widget.AppCompatEditText;

import com.google.android.material.textfield.TextInputLayout;

import drarotro.lib.activity.ViewManager;

public class AppEditText extends AppCompatEditText {

    private ViewManager context;

    /**
     * Captured by the first enable() call, made from init, so they hold the flags left by the
     * superclass constructor and any attributes.
     */
    private boolean isFocusable, init, isFocusableInTouchMode, isLongClickable, isClickable;

    private OnKeyboardListener listener;

    private boolean insideInputLayout;


    public AppEditText(ViewManager context) {
        super(context);
        setTypeface(context.getTypeface());
        init(context);
    }

    public AppEditText(ViewManager context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(context.getTypeface());
        init(context);
    }

    public AppEditText(ViewManager context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(context.getTypeface());
        init(context);
    }

    private void init(ViewManager context){
        this.context = context;
        setPadding(0,0,0,0);
        enable();
    }

    public final void setTextColorResource(int id){
        this.setTextColor(getResources().getColor(id));
    }

    public void bold(){
        this.setTypeface(context.getTypeface(), Typeface.BOLD);
    }

    public void italic(){
        this.setTypeface(context.getTypeface(), Typeface.ITALIC);
    }


    public void regular(){
        this.setTypeface(context.getTypeface());
    }


    @Override
    public void setError(CharSequence error) {
        // Passing a null drawable shows the error text without an icon.
        super.setError(error, null);
    }

    public boolean isEmpty(){
        // True for null, empty or whitespace-only text, such as three spaces.
        return TextUtils.isEmpty(getText()) || getText().toString().trim().length() == 0;
    }


    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event)
    {
        //hide keyboard if back is pressed
        if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && listener != null) {
            if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                clearFocus();
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }


    public void setOnKeyboardListener(final OnKeyboardListener listener) {
        this.listener = listener;
        // Replaces any focus change listener set earlier. The callbacks follow focus, not whether
        // the keyboard is really shown.
        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(listener != null){
                    if(hasFocus){
                        listener.keyboardShowing();
                    }else{
                        listener.keyboardHiding();
                    }
                }
            }
        });
    }

    public void enable(){
        // The first call, from init, only records the current flags; every later call restores
        // them and so undoes disable().
        if(!init){
            init = true;
            isFocusable = isFocusable();
            isFocusableInTouchMode = isFocusableInTouchMode();
            isLongClickable = isLongClickable();
            isClickable = isClickable();
        }else{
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

    public interface OnKeyboardListener

    {
        void keyboardShowing();

        void keyboardHiding();

    }

    public void filterNumber(Editable s){
        // Runs unless the tag is the string "AppEditText". That tag is set around each setText
        // below, so if that setText leads back here through a text listener, the nested call does
        // nothing. Any tag the view had before ends as null.
        if (getTag() == null || (!(getTag() instanceof String)) || (!getTag().equals("AppEditText"))) {
            if (s != null) {
                try {
                    String value = s.toString();
                    if (value.trim().length() > 0) {
                        StringBuilder longVal = new StringBuilder();
                        for (char m : value.toCharArray()) {
                            if (Character.isDigit(m)) {
                                longVal.append(m);
                            }
                        }
                        // Only digits are kept, so "1a2,3" gives 123. Having no digits, or more
                        // digits than an int holds, makes parseInt throw; the exception is caught
                        // and leads to the clearing below.
                        int number = Integer.parseInt(longVal.toString());
                        // Zero, such as from "0,00", falls through and clears the field.
                        if (number > 0) {
                            setTag("AppEditText");
                            setText(context.formatPrice(number));
                            // Moves the cursor to the end of the formatted text.
                            setSelection(length());
                            setTag(null);
                            return;
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            setTag("AppEditText");
            setText("");
            setSelection(length());
            setTag(null);
        }
    }

    public int getNumberValue(){
        return getNumberValue(getText());
    }

    /**
     * Uses the same digit extraction as filterNumber without changing the text. Separators are
     * dropped, so "12.50" gives 1250. Null, blank, digit-free or too-long input gives 0.
     */
    public int getNumberValue(Editable s){
        if (s != null) {
            try {
                String value = s.toString();
                if (value.trim().length() > 0) {
                    StringBuilder longVal = new StringBuilder();
                    for (char m : value.toCharArray()) {
                        if (Character.isDigit(m)) {
                            longVal.append(m);
                        }
                    }
                    int number = Integer.parseInt(longVal.toString());
                    if (number < 0) {
                        return 0;
                    }else{
                        return number;
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return 0;
    }


    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // The hint is looked up only after setInsideInputLayout(true); otherwise the superclass
        // result is returned unchanged.
        if (insideInputLayout) {
            InputConnection connection = super.onCreateInputConnection(outAttrs);
            if (connection != null && outAttrs.hintText == null) {
                // If we don't have a hint and our parent is a TextInputLayout, use its hint for the
                // EditorInfo. This allows us to display a hint in 'extract mode'.
                outAttrs.hintText = getHintFromLayout();
            }
            return connection;
        }
        return super.onCreateInputConnection(outAttrs);
    }

    private TextInputLayout getTextInputLayout() {
        // Walks up while each parent is a View, so it stops at the view root, and returns the
        // nearest TextInputLayout or null.
        for (ViewParent parent = getParent(); parent instanceof View; parent = parent.getParent()){
            if(parent instanceof TextInputLayout){
                return (TextInputLayout)parent;
            }
        }
        return null;
    }

    private CharSequence getHintFromLayout() {
        TextInputLayout layout = getTextInputLayout();
        if (layout != null) {
            return layout.getHint();
        }
        return null;
    }

    public void setInsideInputLayout(boolean insideInputLayout) {
        this.insideInputLayout = insideInputLayout;
    }

    public boolean isInsideInputLayout() {
        return insideInputLayout;
    }
}
