/*
 * Text view that applies the ViewManager typeface, dark gray color and centered gravity on
 * creation, using the NORMAL typeface unless another option is given.
 */
package com.drarotro.android.lib.ui.text;

import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

import com.drarotro.android.lib.activity.UtilityManager;
import com.drarotro.android.lib.activity.ViewManager;

public class AppText extends AppCompatTextView {

    public AppText(ViewManager context) {
        super(context);
        init(context, UtilityManager.TypeFaceOption.NORMAL);
    }

    public AppText(ViewManager context, UtilityManager.TypeFaceOption typeFaceOption) {
        super(context);
        init(context, typeFaceOption);
    }

    public AppText(ViewManager context, AttributeSet attrs) {
        super(context, attrs);
        init(context, UtilityManager.TypeFaceOption.NORMAL);
    }

    public AppText(ViewManager context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, UtilityManager.TypeFaceOption.NORMAL);
    }

    private void init(ViewManager context, UtilityManager.TypeFaceOption typeFaceOption) {
        // Runs after the superclass constructor, so it overrides any typeface, text color or
        // gravity given in XML attributes.
        setTypeface(context.getTypeface(typeFaceOption));
        setTextColor(Color.DKGRAY);
        setGravity(Gravity.CENTER);
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
    }

    @Override
    public void setTextColor(@ColorInt int color){
        super.setTextColor(color);
    }

    public final void setTextColorResource(@ColorRes int color){
        // Resolves the color resource id to a color value before applying it.
        setTextColor(getResources().getColor(color));
    }

    public void setTypeface(int bold) {
        // Keeps the current typeface family and applies the given style constant, for example
        // Typeface.BOLD.
        setTypeface(getTypeface(),bold);
    }
}
