/*
 * Builds a toolbar as a FrameLayout: setText adds or updates a single title view, while setButton
 * and setBackButton each add a new square button whose side is the activity's toolbar_size. Each
 * child is placed only by the gravity passed with it, so callers choose the sides. The activity
 * held in context supplies the sizes, the button background and the back handling.
 */
package drarotro.lib.ui;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import drarotro.R;
import drarotro.lib.BaseActivity;
import drarotro.lib.params.FrameParams;
import drarotro.lib.ui.text.AppText;

/**
 * Bar holding a title and square buttons, each placed by its gravity. Children added directly
 * take FrameLayout params, so their gravity places them too.
 */
public class AppToolbar extends FrameLayout {

    private BaseActivity context;

    private AppText title;

    public AppToolbar(BaseActivity context) {
        super(context);
        this.context = context;
    }

    /**
     * The title is created on the first call and reused after. Its side margins of one toolbar
     * height keep it clear of the buttons.
     */
    public AppText setText(String text, int gravity) {
        // Later calls only change the text and the layout params, so the title never appears
        // twice.
        if (title == null) {
            title = new AppText(context);
            title.setTextColor(Color.WHITE);
            title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            title.setMaxLines(1);
            addView(title);
        }
        // -2 wraps the title's width and -1 fills the bar's height; the params are set again on
        // each call, so a new gravity moves the existing title.
        title.setLayoutParams(FrameParams.get(-2, -1,
                new int[]{context.toolbar_size, 0, context.toolbar_size, 0}, gravity));
        title.setText(text);
        return title;
    }

    /**
     * The back button goes through the activity's back handling. The arrow points left, so on the
     * right side it is turned to point right.
     */
    public AppButton setBackButton(int gravity) {
        AppButton back = setButton(R.mipmap.ic_back_white, gravity, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.onBackPressed();
            }
        });
        // Masking keeps only the horizontal part, so a gravity such as RIGHT combined with
        // CENTER_VERTICAL still turns the arrow.
        if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT)
            back.setRotation(180);
        return back;
    }

    public AppButton setButton(int drawable, int gravity, View.OnClickListener listener) {
        AppButton button = new AppButton(context);
        button.setLayoutParams(FrameParams.get(context.toolbar_size, context.toolbar_size, gravity));
        button.setImageResource(drawable);
        button.setOnClickListener(listener);
        // Each call adds another button; two calls with the same gravity stack two buttons in one
        // spot.
        addView(button);
        return button;
    }

    /**
     * The bar is its own container.
     */
    public ViewGroup getContainer() {
        return this;
    }
}
