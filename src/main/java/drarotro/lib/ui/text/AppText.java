/*
 * TextView styled from a ViewManager typeface option, dark gray, centered and ellipsized at the
 * end when its lines are limited.
 */
package drarotro.lib.ui.text;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import drarotro.lib.activity.UtilityManager;
import drarotro.lib.activity.ViewManager;

public class AppText extends AppCompatTextView {

    private ViewManager context;

    public AppText(ViewManager context) {
        super(context);
        init(context, UtilityManager.TypeFaceOption.NORMAL);
    }

    public AppText(ViewManager context, UtilityManager.TypeFaceOption type) {
        super(context);
        init(context, type);
    }


    public AppText(ViewManager context, AttributeSet attrs) {
        super(context, attrs);
        init(context, UtilityManager.TypeFaceOption.NORMAL);
    }


    public AppText(ViewManager context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, UtilityManager.TypeFaceOption.NORMAL);
    }


    /**
     * Every constructor ends here; the TypeFaceOption picks the starting typeface and is NORMAL
     * unless the option constructor is used.
     */
    private void init(ViewManager context, UtilityManager.TypeFaceOption type){
        this.context = context;
        setTypeface(context.getTypeface(type));
        setTextColor(Color.DKGRAY);
        setGravity(Gravity.CENTER);
        setEllipsize(TextUtils.TruncateAt.END);
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
    }

    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
    }

    public final void setTextColorResource(int id){
        // Resolves the color resource through Resources.getColor before applying it.
        this.setTextColor(getResources().getColor(id));
    }

    /**
     * These style helpers start from context.getTypeface() with no option. A view built with
     * another TypeFaceOption therefore switches to that default typeface when bold(), italic(),
     * regular() or this method runs.
     */
    public final void setTypeface(int style){
        this.setTypeface(context.getTypeface(), style);
    }

    public final void bold(){
        this.setTypeface(context.getTypeface(), Typeface.BOLD);
    }

    public final void italic(){
        this.setTypeface(context.getTypeface(), Typeface.ITALIC);
    }


    public void regular(){
        this.setTypeface(context.getTypeface());
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
    }
}
