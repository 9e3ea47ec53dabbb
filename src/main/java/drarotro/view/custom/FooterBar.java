/*
 * Builds a bottom tab bar with one equal-width cell per entry of LIST, each holding an icon, a
 * caption, a hidden badge and a hidden underline. The constructor builds the per-item views once
 * through container() and footerItem() and stores them in three maps keyed by FooterItem.
 * select(), setCounter() and setAlert() later look those views up in the maps. A tap on a cell
 * calls select(), which restyles every cell as active or inactive, records the choice in current
 * and then reports it through the CallBack. A badge shows either a formatted number through
 * setCounter() or a shrunken marker through setAlert().
 */
package drarotro.view.custom;

import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.HashMap;

import drarotro.R;
import drarotro.lib.BaseActivity;
import drarotro.lib.params.RelativeParams;
import drarotro.lib.ui.AppToolbar;
import drarotro.lib.ui.text.AppText;

public class FooterBar extends AppToolbar {

    /**
     * The order of this array is the left-to-right order of the cells, and its length divides the
     * bar width in the constructor.
     */
    public static final FooterItem[] LIST = {
            FooterItem.ABOUT,
            FooterItem.PROFILE,
            FooterItem.CATEGORIES,
            FooterItem.MAIN
    };

    /**
     * select() reads the caption as child 1 of each icon column, so it relies on this staying
     * true.
     */
    private static final boolean WITH_TITLE = true;

    private BaseActivity context;
    /**
     * Last selected item, or null until the first select(); select() compares against it to skip
     * reselecting the same item.
     */
    public FooterItem current;

    /**
     * Maps each item to its vertical icon-and-caption column; select() iterates these keys, so
     * every item stored here gets restyled.
     */
    private HashMap<FooterItem, LinearLayout> map = new HashMap<>();
    private HashMap<FooterItem, AppText> alerts = new HashMap<>();
    /**
     * Maps each item to its bottom underline, which is faded in only for the selected item.
     */
    private HashMap<FooterItem, View> subMap = new HashMap<>();

    private CallBack callback;

    /**
     * Pixel width of one cell, shared by every cell, by the icon size and by the badge offset.
     */
    private final int width;

    public FooterBar(BaseActivity context, CallBack callback) {
        super(context);
        this.context = context;
        this.callback = callback;

        // Integer split of dimen[0] among the cells, e.g. 1080 / 4 = 270; any remainder pixels are
        // left unused.
        width = (int) (context.dimen[0] / LIST.length);

        setBackgroundResource(R.color.white);

        if(context.isMaterial) {
            setElevation(context.margin);
        }

        addView(container());
    }

    private View container() {
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));

        FooterItem[] arr = LIST;
        // Cells are added in LIST order, and footerItem() fills the three maps, so the maps are
        // complete once this loop ends.
        for(FooterItem item : arr) {
            container.addView(footerItem(item));
        }
        return container;
    }

    private View footerItem(final FooterItem item) {
        // A RelativeLayout lets the centered icon column, the badge pinned at the top and the
        // underline pinned at the bottom overlap in one cell.
        RelativeLayout layout = new RelativeLayout(context);
        layout.setLayoutParams(new LinearLayout.LayoutParams(width, -1));

        LinearLayout iconLayout = new LinearLayout(context);
        iconLayout.setOrientation(LinearLayout.VERTICAL);
        iconLayout.setLayoutParams(RelativeParams.get(-2, -2,
                new long[] {RelativeLayout.CENTER_IN_PARENT}));

        iconLayout.addView(icon(item));
        if(WITH_TITLE) iconLayout.addView(text(item));
        layout.addView(iconLayout);

        if(context.isMaterial) {
            layout.setBackground(context.rippleWideBackground(context.color(R.color.colorPrimary)));
        }
        else {
            layout.setBackgroundResource(context.getBackground());
        }
        // The listener captures the item, so tapping an already selected cell still reaches
        // select() but stops at its early return.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                select(item);
            }
        });
        layout.addView(alert(item));
        layout.addView(subLine(item));

        // Only the inner column is stored, which is why select() finds the icon and the caption by
        // child index 0 and 1.
        map.put(item, iconLayout);
        return layout;
    }

    private View subLine(FooterItem type) {
        View line = new View(context);
        line.setLayoutParams(RelativeParams.get(-1, context.tiny,
                new long[] {RelativeLayout.ALIGN_PARENT_BOTTOM}));
        line.setBackgroundResource(R.color.colorPrimary);

        if(context.isMaterial) {
            line.setElevation(context.line);
        }

        // Starts fully transparent; select() animates alpha to 1 for the active item and back to 0
        // for the others.
        line.setAlpha(0);

        subMap.put(type, line);
        return line;
    }

    private View text(FooterItem item) {
        AppText text = new AppText(context);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.topMargin = context.tiny;
        text.setLayoutParams(params);

        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        text.setGravity(Gravity.CENTER);
        text.setMaxLines(2);
        text.setTextColor(Color.LTGRAY);
        text.setText(item.name);

        // The caption and the icon start at the inactive 0.8 scale that select() returns them to;
        // the active caption grows to 0.9 and the active icon to 1.
        text.setScaleY(.8f);
        text.setScaleX(.8f);
        return text;
    }

    private View icon(FooterItem item) {
        // The base is the smaller of cell width and toolbar size, and the icon takes 8.5/30 of it:
        // a 270px cell with a 168px toolbar gives 168 * 8.5 / 30 = 47.6, truncated to 47.
        int size = width > context.toolbar_size ? context.toolbar_size : width;
        int icoSize = (int) ((size * 8.5f) / 30f);

        ImageView image = new ImageView(context);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(icoSize, icoSize);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        image.setLayoutParams(params);

        // Cells start with the off image; only select() swaps in the on image.
        image.setImageResource(item.off);

        image.setScaleY(.8f);
        image.setScaleX(.8f);
        return image;
    }

    private View alert(FooterItem item) {
        AppText alert = new AppText(context);

        if(context.isMaterial) {
            alert.setElevation(5);
        }

        alert.setGravity(Gravity.CENTER);
        alert.setTextColor(Color.WHITE);
        alert.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        alert.setMaxLines(1);
        // The badge is a margin-by-margin square pinned top-left, moved right by half the cell
        // plus small (e.g. 135 + small for a 270px cell) and down by medium, so it sits just right
        // of the cell's center line.
        alert.setLayoutParams(RelativeParams.get(context.margin, context.margin,
                new int[] {(width / 2) + context.small, context.medium, 0, 0},
                new long[] {RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.ALIGN_PARENT_LEFT}));

        // The red oval fill turns the square badge into a circle.
        ShapeDrawable sd = new ShapeDrawable();
        OvalShape shape = new OvalShape();
        sd.getPaint().setColor(Color.RED);
        sd.setShape(shape);
        alert.setBackgroundDrawable(sd);

        // Hidden until setCounter() receives a positive count or setAlert() is called with true.
        alert.setVisibility(View.GONE);
        alerts.put(item, alert);
        return alert;
    }

    public void select(FooterItem type) {
        // Reselecting the current item does nothing, and the callback is not called either.
        if(type == current) return;

        // current is updated before the loop and the callback, so a callback that reads current
        // sees the new item.
        this.current = type;
        // HashMap order is unspecified, but every item is visited once, so the passed item ends
        // active and all others inactive.
        for(FooterItem item : map.keySet()) {
            LinearLayout layout = map.get(item);
            ImageView image = (ImageView) layout.getChildAt(0);
            AppText text = (AppText) layout.getChildAt(1);
            View subLine = subMap.get(item);
            if(item == type) {
                text.setTextColor(context.color(R.color.colorPrimary));
                // Both animate() calls return the view's single ViewPropertyAnimator, so the
                // scaleX and scaleY changes run together over 300 ms.
                text.animate().setDuration(300).setInterpolator(new AccelerateDecelerateInterpolator()).scaleY(.9f);
                text.animate().setDuration(300).setInterpolator(new AccelerateDecelerateInterpolator()).scaleX(.9f);

                image.setImageResource(item.on);
                image.animate().setDuration(300).setInterpolator(new AccelerateInterpolator()).scaleY(1f);
                image.animate().setDuration(300).setInterpolator(new AccelerateInterpolator()).scaleX(1f);

                subLine.animate().setDuration(200).setInterpolator(new AccelerateInterpolator()).alpha(1f);
            }
            else {
                text.setTextColor(Color.LTGRAY);
                text.animate().setDuration(300).setInterpolator(new DecelerateInterpolator()).scaleY(.8f);
                text.animate().setDuration(300).setInterpolator(new DecelerateInterpolator()).scaleX(.8f);

                image.setImageResource(item.off);
                image.animate().setDuration(300).setInterpolator(new AccelerateDecelerateInterpolator()).scaleY(.8f);
                image.animate().setDuration(300).setInterpolator(new AccelerateDecelerateInterpolator()).scaleX(.8f);

                subLine.animate().setDuration(200).setInterpolator(new AccelerateDecelerateInterpolator()).alpha(0f);
            }
        }

        // Runs after the visual update on every change of selection, including the first one from
        // null.
        callback.onSelect(type);
    }

    /**
     * Returns the badge view for direct changes, or null for an item that has no badge.
     */
    public AppText getCounter(FooterItem item) {
        if(alerts != null && alerts.containsKey(item)) {
            return alerts.get(item);
        }
        return null;
    }

    /**
     * Positive counts are formatted with formatPrice and shown; zero or negative hides the badge.
     * Both branches reset scale to 1, undoing the 0.6 that setAlert() applies.
     */
    public void setCounter(FooterItem item, int counter) {
        if(alerts != null && alerts.containsKey(item)) {
            if(counter > 0) {
                alerts.get(item).setText(context.formatPrice(counter));
                alerts.get(item).setVisibility(View.VISIBLE);
            }
            else {
                alerts.get(item).setVisibility(View.GONE);
            }
            alerts.get(item).setScaleX(1);
            alerts.get(item).setScaleY(1);
        }
    }

    /**
     * Shows or hides the badge at 0.6 of full size without touching its text, so any number from
     * an earlier setCounter() stays in it.
     */
    public void setAlert(FooterItem item, boolean visible) {
        if(alerts != null && alerts.containsKey(item)) {
            alerts.get(item).setVisibility(visible ? View.VISIBLE : View.GONE);
            alerts.get(item).setScaleX(.6f);
            alerts.get(item).setScaleY(.6f);
        }
    }

    /**
     * Each tab carries its active image, its inactive image and its caption; the constructor takes
     * them in on, off, name order.
     */
    public enum FooterItem {
        ABOUT(R.mipmap.footer_about_on, R.mipmap.footer_about_off, "درباره ما"),
        PROFILE(R.mipmap.footer_profile_on, R.mipmap.footer_profile_off, "پروفایل"),
        CATEGORIES(R.mipmap.footer_cats_on, R.mipmap.footer_cats_off, "دسته ها"),
        MAIN(R.mipmap.footer_main_on, R.mipmap.footer_main_off, "خانه");

        private int off;
        private int on;
        private String name;

        FooterItem(int on, int off, String name) {
            this.name = name;
            this.off = off;
            this.on = on;
        }
    }

    /**
     * Receives the item after select() has restyled the bar.
     */
    public interface CallBack {
        void onSelect(FooterItem type);
    }
}
