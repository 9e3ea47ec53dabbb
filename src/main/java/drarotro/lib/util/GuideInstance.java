/*
 * Shows one-time guide overlays over views of a ViewManager screen, queued per screen class.
 * runOnView records the target's measured size and window position and queues it, one entry per
 * GuideType. It adds an overlay to context.system only when that queue was empty. Tapping the
 * overlay calls dismiss, which fades it out, removes it after ANIM milliseconds, pops the head and
 * shows the next entry. One template field, shared by all screens, holds the overlay on screen,
 * and the Handler and view calls tie all of this to the UI thread.
 */
package drarotro.lib.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import drarotro.lib.activity.ViewManager;
import drarotro.lib.params.CoordinatorParams;
import drarotro.lib.params.FrameParams;
import drarotro.lib.params.LinearParams;
import drarotro.lib.ui.text.AppText;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressWarnings("unused")
public class GuideInstance {

    /**
     * Title and description are mutable fields on shared enum constants, so a setter call changes
     * the text for every later guide of that type.
     */
    public enum GuideType
    {
        COMMENT_PLACE("Title", "Description"),
        TOUR_SEARCH("Title", "Description"),
        TOUR_GUIDE("Title", "Description"),
        ADD_IMAGE("Title", "Description");

        private String title;
        private String description;

        GuideType(String title, String description) {
            this.title = title;
            this.description = description;
        }

        public String getTitle()
        {
            return title;
        }

        public void setTitle(String title)
        {
            this.title = title;
        }

        public String getDescription()
        {
            return description;
        }

        public void setDescription(String description)
        {
            this.description = description;
        }
    }

    private static final GuideInstance instance = new GuideInstance();

    /**
     * Duration in milliseconds of each animation here and of the delay before a dismissed overlay
     * is removed.
     */
    private static final long ANIM = 500;

    /**
     * Overlay currently attached; null when none is shown or once dismiss has started removing it.
     */
    private ViewGroup template;

    /**
     * Queues are keyed by class simple name, so screen classes with the same simple name share one
     * queue; the head is the entry shown or about to be shown.
     */
    private HashMap<String, ArrayList<Data>> dataBase = new HashMap<>();

    private GuideInstance() {}

    public static GuideInstance getInstance()
    {
        return instance;
    }

    /**
     * Returns false without queuing while the view is unmeasured (zero width or height); the size
     * and window position are packed as {width, height, x, y}.
     */
    public boolean runOnView(View view, final ViewManager context, GuideType type)
    {
        boolean res = false;
        int width = view.getMeasuredWidth();
        int height = view.getMeasuredHeight();

        int[] position = new int[2];
        view.getLocationInWindow(position);

        if(width != 0 && height != 0)
        {
            res = true;

            Data data = new Data(type, view, new int[]{width, height, position[0], position[1]});

            runOnView(data, context, false);
        }
        return res;
    }

    /**
     * force is true only from dismiss, where the entry is already the queue head; otherwise an
     * entry is shown only if the queue was empty and waits behind the current one if not. Types
     * already marked shown, or a context with no system container, are ignored.
     */
    private void runOnView(final Data data, final ViewManager context, boolean force)
    {
        if(context.system != null && !hasShown(data.type, context))
        {
            if(force || getList(context).size() == 0)
            {
                addData(data, context);

                template = guideLine(context, data.view, data);

                context.system.addView(template);
            }
            else addData(data, context);
        }
    }

    /**
     * A second entry of an already queued type is dropped, so each type appears at most once per
     * queue.
     */
    private void addData(Data data, ViewManager context)
    {
        for(Data d : getList(context))
            if(d.type == data.type) return;
        getList(context).add(data);
    }

    private ViewGroup guideLine(final ViewManager context, View view, final Data data)
    {
        FrameLayout background = new FrameLayout(context);
        background.setLayoutParams(CoordinatorParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        if(context.isMaterial) background.setElevation(150);

        background.addView(detail(context, data));

        // A tap anywhere on the full-screen background dismisses the current guide.
        background.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss(context);
            }
        });
        return background;
    }

    private View detail(final ViewManager context, final Data data)
    {
        float marginBottom;
        // The card goes below the target when its y lies above half of context.dimen[1], otherwise
        // above it. Example: dimen[1]=1920, y=300, height=100, medium=16: 960 > 300, so
        // marginBottom = 300+100+16 = 416 and the margin array gets 432.
        if(context.dimen[1] / 2f > data.params[3])
            marginBottom = data.params[3] + data.params[1] + context.medium;
        else
            marginBottom = data.params[3] - data.params[1] - context.medium;

        FrameLayout.LayoutParams params = FrameParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{context.medium, (int) marginBottom + context.medium, context.medium, 0}, Gravity.CENTER_HORIZONTAL);


        LinearLayout layout = new LinearLayout(context)
        {
            @Override
            protected void onAttachedToWindow()
            {
                super.onAttachedToWindow();
                // The fade-in starts on attach, so it plays only once the overlay is added to
                // context.system.
                YoYo.with(Techniques.FadeInUp).duration(ANIM).playOn(this);
            }
        };

        if(context.isMaterial) layout.setElevation(5);

        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setLayoutParams(params);

        layout.addView(text(context, data));
        layout.addView(icon(context));

        return layout;
    }

    /**
     * A blank view, toolbar_size square and drawn at half scale, placed after the text in the
     * horizontal row.
     */
    private View icon(ViewManager context)
    {
        View view = new View(context);
        view.setLayoutParams(LinearParams.get(context.toolbar_size, context.toolbar_size, Gravity.CENTER_VERTICAL));
        view.setScaleY(0.5f);
        view.setScaleX(0.5f);
        return view;
    }

    private View text(ViewManager context, Data data)
    {
        AppText text = new AppText(context);
        text.setMaxLines(10);
        text.setTextColor(Color.WHITE);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        text.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        text.setLayoutParams(LinearParams.get(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f, Gravity.CENTER_VERTICAL));

        // The 12dip span runs from the first newline to the end, so the description is smaller
        // than the 16dip title; a newline inside the title would shrink part of it too.
        String txt = data.type.getTitle() + "\n" + data.type.getDescription();
        SpannableString span = new SpannableString(txt);
        span.setSpan(new AbsoluteSizeSpan(12, true), txt.indexOf("\n"), txt.length(), 0);
        text.setText(span);
        return text;
    }

    /**
     * Returns true whenever the queue is non-empty, even with no overlay attached, in which case
     * nothing else happens. Clearing template before the delayed removal keeps a second tap from
     * animating the same overlay again.
     */
    public boolean dismiss(final ViewManager context)
    {
        boolean res = false;
        if(getList(context).size() > 0)
        {
            res = true;
            Data data = getList(context).get(0);
            if (template != null)
            {
                for (int i = 0; i < template.getChildCount(); i++)
                {
                    animateView(template.getChildAt(i), false);
                }
                final ViewGroup shown = template;
                template = null;
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // After the exit animation the overlay is removed and the head popped; the
                        // next entry is shown with force because the queue is no longer empty.
                        context.system.removeView(shown);
                        getList(context).remove(0);
                        if (getList(context).size() > 0)
                        {
                            Data data = getList(context).get(0);
                            runOnView(data, context, true);
                        }
                    }
                }, ANIM);
            }
        }
        return res;
    }

    /**
     * Creates and stores an empty queue on first access for a screen class, so callers always get
     * a non-null list.
     */
    private ArrayList<Data> getList(ViewManager context)
    {
        ArrayList<Data> list;
        if(dataBase.containsKey(context.getClass().getSimpleName()))
            list = dataBase.get(context.getClass().getSimpleName());
        else
        {
            list = new ArrayList<>();
            dataBase.put(context.getClass().getSimpleName(), list);
        }
        return list;
    }

    /**
     * Scales around the view's centre between 0 and 1 over ANIM ms; shrinking also fades alpha
     * from 1 to 0, and growing uses an overshoot.
     */
    private void animateView(View view, boolean up)
    {
        AnimationSet set = new AnimationSet(false);
        float smallSize = 0f;
        float standardSize = 1f;

        float startScale;
        float endScale;

        if (up)
        {
            startScale = smallSize;
            endScale = standardSize;
        }
        else
        {
            startScale = standardSize;
            endScale = smallSize;

            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
            alphaAnimation.setDuration(ANIM);
            alphaAnimation.setRepeatCount(0);
            set.addAnimation(alphaAnimation);
        }

        Animation animation = new ScaleAnimation(startScale, endScale, startScale, endScale, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(ANIM);
        if(up) animation.setInterpolator(new OvershootInterpolator());
        else animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.setRepeatCount(0);

        set.addAnimation(animation);

        view.startAnimation(set);
    }

    /**
     * Reads a boolean keyed "GuideType_" plus the constant's name, such as
     * "GuideType_TOUR_SEARCH", defaulting to false.
     */
    private boolean hasShown(GuideType type, Context context)
    {
        SharedPreferences db = ViewManager.db(context);
        return db.getBoolean(GuideType.class.getSimpleName() + "_" + type.name(), false);
    }

    private class Data
    {
        GuideType type;
        View view;
        int[] params;

        private Data(GuideType type, View view, int[] params)
        {
            this.type = type;
            this.view = view;
            this.params = params;
        }
    }
}
