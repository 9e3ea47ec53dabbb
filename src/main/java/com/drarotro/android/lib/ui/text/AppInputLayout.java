/*
 * Text input layout that builds its own single-line TextInputEditText, filling the width and
 * centered vertically, and applies the ViewManager typeface to both the layout and the field.
 */
package com.drarotro.android.lib.ui.text;

import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.drarotro.android.lib.activity.ViewManager;

public class AppInputLayout extends TextInputLayout {

    private ViewManager             context;
    private TextInputEditText       editText;

    public AppInputLayout(ViewManager context) {
        super(context);
        this.context = context;
        // The field is created and stored before it is added, so getEditText returns it from
        // construction on.
        addView(editText());
        setTypeface(context.getTypeface());
        setGravity(Gravity.CENTER_VERTICAL);
    }

    private View editText(){
        editText = new TextInputEditText(context);
        editText.setTypeface(context.getTypeface());
        editText.setMaxLines(1);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        editText.setLayoutParams(params);
        return editText;
    }

    @Override
    public TextInputEditText getEditText() {
        // Returns the field made in the constructor rather than looking it up.
        return editText;
    }
}
