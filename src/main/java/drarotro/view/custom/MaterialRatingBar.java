/*
 * Wraps AppCompatRatingBar with only a context constructor and adds no behavior.
 */
package drarotro.view.custom;

import android.content.Context;

import androidx.appcompat.widget.AppCompatRatingBar;

public class MaterialRatingBar extends AppCompatRatingBar {
    public MaterialRatingBar(Context context) {
        super(context);
    }
}
