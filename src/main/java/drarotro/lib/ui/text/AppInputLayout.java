/*
 * TextInputLayout that builds its own single-line TextInputEditText in the constructor, gives both
 * the ViewManager typeface and returns that child from getEditText.
 */
package drarotro.lib.ui.text;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import drarotro.lib.activity.ViewManager;

public class AppInputLayout extends TextInputLayout{

    private ViewManager context;
    private TextInputEditText editText;

    public AppInputLayout(ViewManager context) {
        super(context);

        this.context = context;

        addView(editText());

        setTypeface(context.getTypeface());

        setGravity(Gravity.CENTER_VERTICAL);
    }

    private View editText(){
        // Full width, content height and vertically centered; setMaxLines(1) limits it to one
        // line.
        editText = new TextInputEditText(context);
        editText.setTypeface(context.getTypeface());
        editText.setMaxLines(1);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        editText.setLayoutParams(params);
        return editText;
    }


    @Override
    public TextInputEditText getEditText() {
        // Returns the field set in the constructor instead of the superclass lookup.
        return editText;
    }
}
