/*
 * A grey 14dp text view with a fixed message, spaced by the activity's margin on every side.
 */
package drarotro.lib.ui;

import android.graphics.Color;
import android.util.TypedValue;

import drarotro.lib.BaseActivity;
import drarotro.lib.ui.text.AppText;

/**
 * Notice shown in place of an empty list. It starts hidden; the list's owner shows it once a
 * load comes back with nothing.
 */
public class AppHolder extends AppText {

    public AppHolder(BaseActivity context, String message) {
        super(context);
        setTextColor(Color.GRAY);
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        setPadding(context.margin, context.margin, context.margin, context.margin);
        setText(message);
        // GONE rather than INVISIBLE, so the hidden notice takes no space beside the list.
        setVisibility(GONE);
    }
}
