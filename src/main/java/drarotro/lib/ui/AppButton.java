/*
 * Wraps an ImageView in a FrameLayout, so the button's background and click handling stay on the
 * frame while the icon is only drawn and scaled inside it.
 */
package drarotro.lib.ui;

import android.widget.FrameLayout;
import android.widget.ImageView;

import drarotro.lib.BaseActivity;

/**
 * Button showing a centred icon with the app's touch feedback. The icon keeps its own size (shrunk
 * only to fit the button), times the scale given to setScale. Being a plain view, not an ImageView,
 * its setAlpha(int) is the view's opacity.
 */
public class AppButton extends FrameLayout {

    private final ImageView image;

    public AppButton(BaseActivity context) {
        super(context);
        setBackgroundResource(context.getBackground());

        image = new ImageView(context);
        // -1 is MATCH_PARENT both ways, so CENTER_INSIDE centres the icon within the whole button.
        image.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        addView(image);
    }

    public void setImageResource(int resId) {
        image.setImageResource(resId);
    }

    /**
     * For example, 0.5 shows a 48px icon at 24px; above 1 the icon grows, cut at the button's edges.
     */
    public void setScale(float scale) {
        // Scaling the view leaves its layout size alone, so the button itself does not resize.
        image.setScaleX(scale);
        image.setScaleY(scale);
    }
}
