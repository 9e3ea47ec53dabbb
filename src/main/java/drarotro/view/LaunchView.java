/*
 * Shows the launch screen: an accent background, a full-size primary-colored layer, a logo, a
 * title, a hint line, and a spinner at the bottom. Views refer to each other through fixed ids
 * placed in their layout parameters. When the view is attached on Material, the colored layer and
 * the logo are revealed with a circular animation once they have been measured. fetch fills the
 * hint from the handshake data's welcome text.
 */
package drarotro.view;

import android.animation.Animator;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.github.ybq.android.spinkit.SpinKitView;
import com.github.ybq.android.spinkit.style.CubeGrid;

import drarotro.R;
import drarotro.activity.LaunchActivity;
import drarotro.instance.UserInstance;
import drarotro.lib.BaseView;
import drarotro.lib.params.LinearParams;
import drarotro.lib.params.RelativeParams;
import drarotro.lib.ui.text.AppText;

public class LaunchView extends BaseView<LaunchActivity> {

    private AppCompatImageView back, logo;
    private AppText text;

    public LaunchView(LaunchActivity context) {
        super(context);

        setBackgroundResource(R.color.colorAccent);
        // back is added first so it is drawn beneath every later child.
        addView(back());
        addView(logo());
        addView(title());
        addView(hint());
        addView(spin());

        // The reveal animation runs only on Material, so elsewhere the colored layer is hidden and
        // the accent background shows instead.
        if (!isMaterial) back.setVisibility(INVISIBLE);

        fetch();
    }

    private View hint() {
        // Assigned here, before fetch() is called in the constructor, so fetch can write into it.
        text = new AppText(context);
        text.setLayoutParams(RelativeParams.get(-1, -2,
                new int[]{big, medium, big, 0}, new long[]{3, 65403686, 14}));
        text.setTextColor(Color.WHITE);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        text.setMaxLines(5);
        text.setGravity(Gravity.CENTER);
        text.setShadowLayer(line, line, line, Color.DKGRAY);
        text.setTypeface(context.getTypeface(), Typeface.BOLD);
        return text;
    }

    private View title() {
        AppText name = new AppText(context);
        // This id is referenced by the hint's layout parameters, and the title's own parameters
        // reference the logo holder's id.
        name.setId(65403686);
        name.setLayoutParams(RelativeParams.get(-2, -2,
                new int[]{0, medium, 0, 0}, new long[]{3, 65402636, 14}));
        name.setTextColor(Color.WHITE);
        name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28);
        name.setGravity(Gravity.CENTER);
        name.setShadowLayer(line, line, line, Color.DKGRAY);
        name.setTypeface(context.getTypeface(), Typeface.BOLD);
        name.setText("مس به طلا");
        return name;
    }

    private View version() {
        AppText name = new AppText(context);
        name.setLayoutParams(RelativeParams.get(-2, -2,
                new int[]{0, 0, 0, medium}, new long[]{12, 14}));
        name.setTextColor(Color.WHITE);
        name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        name.setGravity(Gravity.CENTER);
        name.setShadowLayer(line, line, line, Color.DKGRAY);
        name.setText("نسخه 2.2.4.0");
        return name;
    }

    private View spin() {
        SpinKitView spinKitView = new SpinKitView(context);
        if (isMaterial) spinKitView.setElevation(small);
        CubeGrid cubeGrid = new CubeGrid();
        spinKitView.setIndeterminateDrawable(cubeGrid);
        spinKitView.setLayoutParams(RelativeParams.get(-2, -2,
                new int[]{0, 0, 0, big}, new long[]{14, 12}));
        spinKitView.setColor(color(R.color.white));
        return spinKitView;
    }

    private View back() {
        back = new AppCompatImageView(context);
        back.setLayoutParams(RelativeParams.get(-1, -1));
        back.setId(45454888);
        back.setBackgroundResource(R.color.colorPrimary);
        // Scaling by 1.5 enlarges the layer beyond its match-parent bounds around its center.
        back.setScaleX(1.5f);
        back.setScaleY(1.5f);
        return back;
    }

    private View logo() {
        LinearLayout holder = new LinearLayout(context);
        holder.setOrientation(LinearLayout.VERTICAL);
        holder.setLayoutParams(RelativeParams.get(-2, -2,
                new int[]{0, toolbar_size * 2, 0, 0}, new long[]{14}));
        // Referenced from the title's layout parameters.
        holder.setId(65402636);

        logo = new AppCompatImageView(context);
        if (isMaterial) logo.setElevation(medium);

        int radius = toPx(150);
        logo.setImageResource(R.mipmap.web_hi_res_512);
        logo.setLayoutParams(LinearParams.get(radius, radius, new int[]{0, 0, 0, 0}, 1));

        holder.addView(logo);
        return holder;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (isMaterial) {
            animate(back);
            animate(logo);
        }
    }

    /**
     * Width and height are 0 until layout, so the reveal waits for the first global layout and
     * removes the listener at once to run only one time. The end radius is the larger side: a
     * 1080x1920 view gives radius 960 and an end radius of 1920 from center (540, 960), which
     * exceeds the corner distance of about 1101 and uncovers the whole view.
     */
    private void animate(final View imageView) {
        imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                imageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                final int radius = Math.max(imageView.getWidth(), imageView.getHeight()) / 2;
                final int cy = imageView.getMeasuredHeight() / 2, cx = imageView.getMeasuredWidth() / 2;
                // Starting the animation through post defers it to a later message after the
                // current layout pass. Any failure is printed and the view is left as laid out.
                LaunchView.this.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Animator anim = ViewAnimationUtils.createCircularReveal(imageView,
                                    cx, cy, 0, radius * 2);
                            anim.setInterpolator(new AccelerateDecelerateInterpolator());
                            anim.setDuration(700);
                            anim.start();
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void fetch() {
        super.fetch();
        try {
            // If the handshake data or its welcome text cannot be read, the Throwable is swallowed
            // and the hint keeps its previous text.
            text.setText(UserInstance.getHandshake(context).getWelcome_text());
        } catch (Throwable e) {
        }
    }
}
