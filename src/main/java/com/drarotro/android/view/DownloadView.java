package com.drarotro.android.view;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Space;

import com.github.aakira.expandablelayout.ExpandableLinearLayout;
import com.drarotro.android.R;
import com.drarotro.android.activity.DownloadActivity;
import com.drarotro.android.instance.AppInstance;
import com.drarotro.android.instance.PlayerInstance;
import com.drarotro.android.lib.BaseView;
import com.drarotro.android.lib.params.FrameParams;
import com.drarotro.android.lib.params.LinearParams;
import com.drarotro.android.lib.params.RelativeParams;
import com.drarotro.android.lib.ui.AppButton;
import com.drarotro.android.lib.ui.lock.AppLockPager;
import com.drarotro.android.lib.ui.text.AppText;
import com.drarotro.android.model.Category;
import com.drarotro.android.model.Session;
import com.drarotro.android.view.custom.AppVideoView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public class DownloadView extends BaseView<DownloadActivity> {

    private static final int ID = 5146668;
    private LinearLayout catList, playList;
    private AppVideoView playerView;
    /**
     * stepMap stays null until a category card is tapped and is replaced on every tap. Until then,
     * REPEAT_STEP in nextTrack has no list to read and ends in the catch there.
     */
    private HashMap<String, ArrayList<Session>> collectionMap = new HashMap<>(), stepMap;
    private HashMap<String, ExpandableLinearLayout> expandMap = new HashMap<>();
    private HashMap<String, Boolean> expandStateMap = new HashMap<>();
    /**
     * Keyed by the Session object. An entry is added each time a card is built and none are ever
     * removed, so a session's entry points at the most recently built card for it.
     */
    private HashMap<Session, CardView> playMap = new HashMap<>();
    private HashMap<String, View> arrowMap = new HashMap<>();
    private HashMap<Type, View> typeMap = new HashMap<>();
    private ArrayList<Session> sessionList;
    private AppLockPager pager;
    /**
     * Compared by reference everywhere, so only the exact Session instance taken from the lists
     * counts as playing.
     */
    private Session currentPlaying;
    /**
     * Set once by the first attached, non-deleted session card. It never resets, so only one
     * session is ever loaded automatically.
     */
    private boolean played;
    /**
     * Starts as REPEAT_ALL, which matches the first button setStateView highlights.
     */
    private Type type = Type.REPEAT_ALL;

    public DownloadView(DownloadActivity context) {
        super(context);

        setBackgroundResource(R.color.lite);
        addView(player());
        addView(types());
        addView(list());
        // Must run after types() so typeMap already holds every button to dim or highlight.
        setStateView();
    }

    private View types() {
        LinearLayout view = new LinearLayout(context);
        view.setOrientation(LinearLayout.HORIZONTAL);
        // The id given below must equal the one pager uses in its BELOW rule, or the list slides
        // under this bar.
        view.setLayoutParams(RelativeParams.get(MATCH_PARENT, margin + margin + medium, new long[]{RelativeLayout.BELOW, R.id.playerView}));
        view.setId(456548411);
        view.setBackgroundColor(Color.WHITE);
        if(isMaterial)
            view.setElevation(tiny);
        view.addView(type(Type.REPEAT_ALL));
        view.addView(type(Type.REPEAT_STEP));
        view.addView(type(Type.REPEAT_ONE));
        view.addView(type(Type.REPEAT_NONE));


        return view;
    }

    private View type(final Type type){
        FrameLayout view = new FrameLayout(context);
        // A width of 0 with weight 1 gives the four buttons equal shares of the row.
        view.setLayoutParams(LinearParams.get(0, MATCH_PARENT, 1.0F, Gravity.CENTER_VERTICAL));
        LinearLayout content = new LinearLayout(context);
        content.setLayoutParams(FrameParams.get(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER));
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(typeIcon(type));
        content.addView(typeTv(type));
        view.addView(content);
        view.setBackgroundResource(context.getBackground());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This only changes what nextTrack does when the current track ends. The track
                // playing now is left alone.
                DownloadView.this.type = type;
                setStateView();
            }
        });
        typeMap.put(type, view);

        return view;
    }

    private View typeTv(Type type) {
        AppText view = new AppText(context);
        view.setLayoutParams(LinearParams.get(WRAP_CONTENT, WRAP_CONTENT, 1));
        view.setMaxLines(2);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.DKGRAY);
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11F);
        view.setEllipsize(TextUtils.TruncateAt.END);

        switch (type) {

            case REPEAT_ALL:
                view.setText("تکرار همه");
                break;
            case REPEAT_ONE:
                view.setText("تکرار جلسه");
                break;
            case REPEAT_STEP:
                view.setText("تکرار مقام");
                break;
            case REPEAT_NONE:
                view.setText("بدون تکرار");
                break;
        }

        return view;
    }

    private View typeIcon(Type type) {
        int size = margin;
        ImageView view = new ImageView(context);
        view.setLayoutParams(LinearParams.get(size, size, 1));

        switch (type) {

            case REPEAT_ALL:
                view.setImageResource(R.drawable.ic_repeat_all);
                break;
            case REPEAT_ONE:
                view.setImageResource(R.drawable.ic_repeat_one);
                break;
            case REPEAT_STEP:
                view.setImageResource(R.drawable.ic_repeat_step);
                break;
            case REPEAT_NONE:
                view.setImageResource(R.drawable.ic_repeat_none);
                break;
        }

        return view;
    }

    private enum Type {
        REPEAT_ALL,
        REPEAT_ONE,
        REPEAT_STEP,
        REPEAT_NONE
    }

    private View player() {
        FrameLayout view = new FrameLayout(context);
        view.setId(R.id.playerView);
        view.setLayoutParams(RelativeParams.get(MATCH_PARENT, toPx(280)));
        view.setBackgroundColor(Color.BLACK);
        if(isMaterial)
            view.setElevation(tiny);

        playerView = new AppVideoView(context);
        if(isMaterial)
            playerView.setElevation(5F);
        playerView.setLayoutParams(FrameParams.get(MATCH_PARENT, MATCH_PARENT));
        playerView.setBackgroundResource(R.color.black);
        playerView.setVisibility(View.VISIBLE);
        playerView.hideFullScreen();
        view.addView(playerView);

        return view;
    }

    private View list() {
        pager = new AppLockPager(context);
        pager.setLayoutParams(RelativeParams.get(MATCH_PARENT, WRAP_CONTENT, new long[]{RelativeLayout.BELOW, 456548411}));
        // There are only two pages, so a limit of 5 keeps both pages alive. catList and playList
        // keep pointing at attached layouts.
        pager.setOffscreenPageLimit(5);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return object == view;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // Building the view also stores its layout in catList (position 0) or playList
                // (position 1).
                View view = createView(position);
                container.addView(view, 0);

                return view;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }

        });
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        return pager;
    }

    private View createView(final int position) {
        ScrollView scrollView = new ScrollView(context);
        // This ScrollView is the page inside the pager, so the BELOW rule here has no effect on
        // placement.
        scrollView.setLayoutParams(RelativeParams.get(MATCH_PARENT, WRAP_CONTENT, new long[]{RelativeLayout.BELOW, R.id.playerView}));
        LinearLayout layout = new LinearLayout(context) {
            @Override
            protected void onAttachedToWindow() {
                super.onAttachedToWindow();
                // the first page fills itself with the activity's sessions once attached
                if (position == 0) {
                    // The fetch is posted, so the rows are added after the attach pass rather than
                    // during it.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (((DownloadActivity) context).list != null)
                                fetch(((DownloadActivity) context).list);
                        }
                    });
                }
            }
        };
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT));
        if (position == 0) {
            catList = layout;
        } else {
            playList = layout;
        }

        scrollView.addView(layout);
        return scrollView;
    }

    private View line(boolean isCategory) {
        View view = new View(context);
        if(isCategory)
            view.setLayoutParams(LinearParams.get(MATCH_PARENT, ((DownloadActivity) context).line));
        else
            view.setLayoutParams(LinearParams.get(MATCH_PARENT, 1));

        return view;
    }

    private View collection(final String collectionName, final boolean isCategory) {
        LinearLayout view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT));
        view.addView(click(collectionName, isCategory));
        view.addView(expand(collectionName, isCategory));

        return view;
    }

    private View expand(final String collectionName, final boolean isCategory) {
        ExpandableLinearLayout layout = new ExpandableLinearLayout(context) {
            @Override
            protected void onAttachedToWindow() {
                super.onAttachedToWindow();
                // Every collection starts out marked as expanded, which matches the arrow's
                // starting rotation of 90.
                expandStateMap.put(collectionName, true);
                // The expand is posted so it runs once the layout is attached. Category sections
                // open over 700 ms and step sections over 250 ms.
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (isCategory) {
                            AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
                            expand(700, interpolator);
                        } else {
                            AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
                            expand(250, interpolator);
                        }
                    }
                });
            }
        };
        // All expandable sections share this one id, so finding them by id returns only the first
        // one. expandMap is the lookup that tells them apart.
        layout.setId(ID);
        if (isCategory) {
            layout.setInterpolator(new AccelerateDecelerateInterpolator());
            layout.setDuration(350);
        } else {
            layout.setInterpolator(new AccelerateDecelerateInterpolator());
            layout.setDuration(350);
        }
        layout.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT));
        layout.setOrientation(LinearLayout.VERTICAL);


        if (isCategory) {
            // Category sections list one card per category name. Step sections list the sessions
            // of a step directly.
            HashMap<String, ArrayList<Session>> map = getCategoryMap(collectionName);
            for (String key : map.keySet()) {
                layout.addView(category(key, map.get(key)));
            }
        } else {
            final ArrayList<Session> sessionArrayList = stepMap.get(collectionName);
            // This sorts the list stored in stepMap in place, so REPEAT_STEP also follows this
            // ascending session_index order.
            Collections.sort(sessionArrayList, new Comparator<Session>() {
                @Override
                public int compare(Session o1, Session o2) {
                    return Double.compare(o1.getSession_index(), o2.getSession_index());
                }
            });
            for (Session session : sessionArrayList) {
                layout.addView(session(session));
            }
            // The trailing space keeps the last card from ending flush at the bottom edge.
            layout.addView(space());
        }
        expandStateMap.put(collectionName, true);
        expandMap.put(collectionName, layout);

        return layout;
    }

    private View space() {
        Space space = new Space(context);
        space.setLayoutParams(LinearParams.get(MATCH_PARENT, toolbar_size));

        return space;
    }

    private View categoryTv(String text, boolean isBig) {
        AppText view = new AppText(context);
        view.setGravity(Gravity.RIGHT);
        view.setMaxLines(5);
        view.setEllipsize(TextUtils.TruncateAt.END);
        if (isBig) {
            view.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{medium, medium, medium, 0}));
            view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15F);
            view.setTextColor(Color.DKGRAY);
        } else {
            view.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{medium, 0, medium, medium}));
            view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13F);
            view.setTextColor(Color.GRAY);
        }
        view.setText(text);

        return view;
    }

    private View session(Session session) {
        FrameLayout view = new FrameLayout(context);
        view.setLayoutParams(LinearParams.get(MATCH_PARENT, toPx(80)));
        view.addView(card(session));

        return view;
    }

    private View card(Session session) {
        CardView view = new CardView(context);
        view.setCardBackgroundColor(Color.WHITE);
        view.setRadius(small);
        view.setCardElevation(line);
        view.setLayoutParams(FrameParams.get(MATCH_PARENT, MATCH_PARENT, new int[]{medium, small + tiny, medium, small + tiny}));

        RelativeLayout content = new RelativeLayout(context);
        content.setLayoutParams(FrameParams.get(MATCH_PARENT, MATCH_PARENT));
        content.addView(image(session));
        content.addView(title(session));
        content.addView(click(session));
        content.addView(function(session));
        view.addView(content);

        // A rebuilt card for the playing session gets the highlight and pulsing icon again.
        // Deleted sessions are shown faded instead.
        if (session == currentPlaying && !session.isDeleted()) {
            view.setCardBackgroundColor(color(R.color.colorAccent));
            // The card's icon carries view_play_icon, so this finds the play icon and not the
            // arrow, which lives in a different parent.
            view.findViewById(R.id.view_play_icon).startAnimation(createAnimation());
        } else if (session.isDeleted()) {
            view.setAlpha(0.5F);
            view.setCardBackgroundColor(Color.WHITE);
        }
        playMap.put(session, view);

        return view;
    }

    private View click(final Session session) {
        View view = new View(context) {
            @Override
            protected void onAttachedToWindow() {
                super.onAttachedToWindow();
                // the first shown session that is not deleted is loaded without starting playback
                if (!played) {
                    if (!session.isDeleted()) {
                        played = true;
                        preparePlay(session, false);
                    }
                }
            }
        };
        if(isMaterial)
            view.setElevation(small);
        view.setLayoutParams(RelativeParams.get(MATCH_PARENT, MATCH_PARENT));
        view.setBackgroundResource(context.getBackground());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preparePlay(session, true);
            }
        });

        return view;
    }

    /**
     * The icon scales between 1.0 and 1.1 around its centre. Each pass lasts 750 ms and reverses,
     * repeating until clearAnimation is called.
     */
    private Animation createAnimation() {
        float scale = 1.1F;
        ScaleAnimation animation = new ScaleAnimation(1F, scale, 1F, scale,
                Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setDuration(750);

        return animation;
    }

    private View function(final Session session) {
        AppButton view = new AppButton(context);
        // The title's RIGHT_OF rule refers to this id, so the two must stay equal.
        view.setId(44222);
        if(isMaterial)
            view.setElevation(medium);
        view.setLayoutParams(RelativeParams.get(big + medium, big + medium, new long[]{RelativeLayout.CENTER_VERTICAL, RelativeLayout.ALIGN_PARENT_LEFT}));
        view.setImageResource(R.drawable.ic_delete);
        view.setScale(1.3F);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.deleteSession(session);
            }
        });

        return view;
    }

    private View title(Session session) {
        AppText view = new AppText(context);
        // The title sits between the play icon on the right and the delete button on the left.
        view.setLayoutParams(RelativeParams.get(MATCH_PARENT, WRAP_CONTENT, new long[]{RelativeLayout.LEFT_OF, R.id.view_play_icon, RelativeLayout.RIGHT_OF, 44222, RelativeLayout.CENTER_VERTICAL}));
        view.setTextColor(Color.BLACK);
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13F);
        view.setMaxLines(5);
        view.setEllipsize(TextUtils.TruncateAt.END);
        view.setGravity(Gravity.CENTER | Gravity.RIGHT);

        // The name and the media type are joined by a newline so they render as two lines.
        String title = session.getSession_name() + "\n" + session.getMediaTypeFormat();
        SpannableString string = new SpannableString(title);

        // The span runs from the first newline to the end, so the media type line is 11dp and
        // gray. If the name itself holds a newline, the span starts there instead.
        string.setSpan(new AbsoluteSizeSpan(11, true), title.indexOf("\n"), title.length(), 0);
        string.setSpan(new ForegroundColorSpan(Color.GRAY), title.indexOf("\n"), title.length(), 0);

        view.setText(string);

        return view;
    }

    private View image(Session session) {
        ImageView view = new ImageView(context);
        view.setId(R.id.view_play_icon);
        if(session.isAudio()) {
            view.setImageResource(R.mipmap.icon_play_voice);
        }else{
            view.setImageResource(R.mipmap.icon_play);
        }
        view.setLayoutParams(RelativeParams.get(big, big, new int[]{medium, 0, medium, 0}, new long[]{RelativeLayout.CENTER_VERTICAL, RelativeLayout.ALIGN_PARENT_RIGHT}));

        return view;
    }

    private View click(final String collectionName, final boolean isCategory) {
        FrameLayout view = new FrameLayout(context);
        if (isCategory) {
            view.setLayoutParams(LinearParams.get(MATCH_PARENT, toPx(45)));
            if(isMaterial)
                view.setElevation(tiny);
            view.setBackgroundColor(color(R.color.colorPrimary));
        } else {
            view.setLayoutParams(LinearParams.get(MATCH_PARENT, toPx(40)));
            if(isMaterial)
                view.setElevation(line);
            view.setBackgroundColor(Color.WHITE);
        }
        if(!isCategory)
            view.addView(dot());
        view.addView(clickText(collectionName, isCategory));
        view.addView(clickTextIcon(collectionName, isCategory));
        view.addView(clickBackground(collectionName, isCategory));

        return view;
    }

    private View dot(){
        ImageView view = new ImageView(context);
        view.setLayoutParams(FrameParams.get(medium, medium, new int[]{0, 0, margin, 0}, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
        if(isMaterial)
            view.setElevation(line);
        view.setBackgroundResource(R.drawable.shape_circle_accent);

        return view;
    }

    private View clickBackground(final String collectionName, final boolean isCategory) {
        View view = new View(context);
        view.setLayoutParams(FrameParams.get(MATCH_PARENT, MATCH_PARENT));
        view.setBackgroundResource(context.getBackground());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An unboxing of the stored state. Every name shown has an entry, since expand()
                // puts true for it.
                boolean rotation = expandStateMap.get(collectionName);
                expandStateMap.put(collectionName, !rotation);

                View arrow = arrowMap.get(collectionName);
                // 90 marks expanded and -90 marks collapsed. The rotation is set to the new state
                // before the layout toggles.
                if(!rotation){
                    arrow.setRotation(90F);
                }else{
                    arrow.setRotation(-90F);
                }
                ExpandableLinearLayout expand = expandMap.get(collectionName);
                expand.toggle();
            }
        });

        return view;
    }

    private View clickTextIcon(String collectionName, boolean isCategory) {
        ImageView view = new ImageView(context);
        // The arrow reuses view_play_icon. It only lives in header rows, so the lookups inside
        // session cards never reach it.
        view.setId(R.id.view_play_icon);
        if (isCategory) {
            view.setLayoutParams(FrameParams.get(big, big, new int[]{medium, 0, medium, 0}, Gravity.LEFT | Gravity.CENTER_VERTICAL));
            view.setImageResource(R.drawable.ic_chevron_left_white);
        } else {
            view.setLayoutParams(FrameParams.get(big, big, new int[]{medium, 0, medium, 0}, Gravity.LEFT | Gravity.CENTER_VERTICAL));
            view.setScaleX(0.85F);
            view.setScaleY(0.85F);
            view.setImageResource(R.drawable.ic_chevron_dark_left);
        }
        view.setRotation(90F);
        arrowMap.put(collectionName, view);

        return view;
    }

    private View clickText(String collectionName, boolean isCategory) {
        AppText view = new AppText(context);
        if (isCategory) {
            view.setLayoutParams(FrameParams.get(WRAP_CONTENT, WRAP_CONTENT, new int[]{toolbar_size, 0, medium, 0}, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
            view.setTextColor(Color.WHITE);
            view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14F);
            view.setMaxLines(2);
            view.setShadowLayer(line, line, line, Color.DKGRAY);
        } else {
            view.setLayoutParams(FrameParams.get(WRAP_CONTENT, WRAP_CONTENT, new int[]{toolbar_size, 0, margin + margin, 0}, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
            view.setTextColor(Color.GRAY);
            view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13F);
            view.setMaxLines(2);
        }
        view.setGravity(Gravity.RIGHT);
        view.setText(collectionName);

        return view;
    }

    private View category(String key, final ArrayList<Session> sessions) {
        CardView view = new CardView(context);
        view.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{0, 0, 0, medium}));
        view.setCardBackgroundColor(Color.WHITE);
        view.setRadius(0F);
        if(isMaterial)
            view.setElevation(tiny);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setLayoutParams(FrameParams.get(MATCH_PARENT, WRAP_CONTENT, Gravity.CENTER_VERTICAL));
        content.addView(categoryTv(key, true));
        // The subtitle shows the session count for this category followed by a fixed label.
        content.addView(categoryTv(String.valueOf(sessions.size()) + " جلسه", false));
        content.setBackgroundResource(context.getBackground());
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping a category rebuilds the second page from just its sessions. That list
                // also becomes the queue REPEAT_ALL walks, and then the pager moves to that page.
                sessionList = sessions;
                stepMap = getStepMap();
                playList.removeAllViews();
                for (String key : stepMap.keySet()) {
                    playList.addView(collection(key, false));
                }
                pager.setCurrentItem(1);
            }
        });
        view.addView(content);

        return view;
    }

    /**
     * Groups sessionList by step name. Sessions without a step object go under one fixed label,
     * and each session records its group name so nextTrack can find its list again. Map order is
     * unspecified.
     */
    private HashMap<String, ArrayList<Session>> getStepMap() {
        HashMap<String, ArrayList<Session>> map = new HashMap<>();
        ArrayList<Session> freeStep = new ArrayList<>();
        for (Session session : sessionList) {
            if (session.getStep_object() != null) {
                ArrayList<Session> list = map.get(session.getStep_object().getStep_name());
                if (list == null) {
                    list = new ArrayList<>();
                }
                session.setStep_name(session.getStep_object().getStep_name());
                list.add(session);
                map.put(session.getStep_object().getStep_name(), list);
            } else {
                session.setStep_name("جلسات");
                freeStep.add(session);
            }
        }
        // The fixed group is added only when at least one session has no step.
        if (freeStep.size() > 0) {
            map.put("جلسات", freeStep);
        }

        return map;
    }

    /**
     * key must be a key of collectionMap. Sessions are grouped by category name. Those without a
     * category get a new Category named with a fixed prefix plus key, and they are stored under
     * that same name.
     */
    private HashMap<String, ArrayList<Session>> getCategoryMap(String key) {
        ArrayList<Session> sessionArrayList = collectionMap.get(key);
        HashMap<String, ArrayList<Session>> categoryMap = new HashMap<>();
        ArrayList<Session> freeList = new ArrayList<>();
        for (Session session : sessionArrayList) {
            if (session.getCategory_object() == null) {
                freeList.add(session);
            } else {
                ArrayList<Session> list = categoryMap.get(session.getCategory_object().getCategory_name());
                if (list == null) {
                    list = new ArrayList<>();
                }
                list.add(session);
                categoryMap.put(session.getCategory_object().getCategory_name(), list);
            }
        }
        // sessions without a category are grouped under a free-content category of the collection
        if (freeList.size() > 0) {
            for (Session session : freeList) {
                if (session != null) {
                    Category category = new Category();
                    category.setCategory_name("محتوای رایگان " + key);
                    session.setCategory_object(category);
                }
            }
            categoryMap.put("محتوای رایگان " + key, freeList);
        }

        return categoryMap;
    }

    /**
     * Acts only on sessions that have a card. If the session is playing, the player stops, but
     * currentPlaying keeps pointing at it, so preparePlay on it does nothing later.
     */
    public void delete(Session session) {
        try {
            CardView view = playMap.get(session);
            if (view != null) {
                if(currentPlaying == session) {
                    PlayerInstance.getInstance().stop(context);
                }
                view.setAlpha(0.5F);
                view.setCardBackgroundColor(Color.WHITE);
                session.setDeleted(true);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the first page from list. Sessions with no collection are first resolved against
     * context.collections, and any still unresolved are left out. Grouping is by top category
     * name, and the order of the groups is unspecified.
     */
    public void fetch(ArrayList<Session> list) {
        catList.removeAllViews();
        collectionMap.clear();
        for (Session session : list) {
            if (session.getCollection_object() == null) {
                AppInstance.getInstance().findCollection(session, context.collections);
            }
            // Checked again because findCollection may leave the collection unset.
            if (session.getCollection_object() != null) {
                ArrayList<Session> sessions = collectionMap.get(session.getCollection_object().getTop_category_name());
                if (sessions == null) {
                    sessions = new ArrayList<>();
                }
                sessions.add(session);
                collectionMap.put(session.getCollection_object().getTop_category_name(), sessions);
            }
        }
        for (String key : collectionMap.keySet()) {
            catList.addView(collection(key, true));
            catList.addView(line(true));
        }
    }

    private void setStateView() {
        for (Type type : typeMap.keySet()) {
            View view = typeMap.get(type);
            if(type == this.type) {
                view.setAlpha(1F);
            }else {
                view.setAlpha(0.3F);
            }
        }
    }

    /**
     * Called when a track ends. REPEAT_NONE has no case, so playback stops. With nothing playing,
     * no call is made.
     */
    public void nextTrack() {
        if(currentPlaying != null) {
            try {
                switch (type) {
                    case REPEAT_ALL:
                        playNext(sessionList);
                        break;
                    case REPEAT_ONE:
                        play(currentPlaying, true);
                        break;
                    case REPEAT_STEP:
                        // Uses the step name getStepMap stored on the session, so the step's
                        // sorted list is found.
                        ArrayList<Session> stepList = stepMap.get(currentPlaying.getStep_name());
                        playNext(stepList);
                        break;
                }
            }catch (Throwable e){
                e.printStackTrace();
            }
        }
    }

    /**
     * One item: replay the current session. Otherwise move to the next item, wrapping from the
     * last to the first; for example, with size 3 and index 2 playback goes to index 0. If the
     * current session is not in the list, including an empty one, nothing happens.
     */
    private void playNext(ArrayList<Session> list){
        if(list.size() == 1) {
            play(currentPlaying, true);
        }else{
            int index = list.indexOf(currentPlaying);
            if(index >= 0) {
                if ((list.size() - 1) > index) {
                    // If the next session is deleted, preparePlay ignores it and playback stops
                    // here rather than skipping ahead.
                    preparePlay(list.get(index + 1), true);
                } else {
                    preparePlay(list.get(0), true);
                }
            }
        }
    }

    /**
     * Does nothing if the session is already current or deleted. It moves the highlight from the
     * old card to the new one and plays only if the new session has a card.
     */
    private void preparePlay(Session session, boolean force){
        if (currentPlaying != session) {
            if(!session.isDeleted()) {
                if (currentPlaying != null) {
                    if (!currentPlaying.isDeleted()) {
                        CardView card = playMap.get(currentPlaying);
                        if (card != null) {
                            card.setCardBackgroundColor(Color.WHITE);
                            card.findViewById(R.id.view_play_icon).clearAnimation();
                        }
                    }
                }
                CardView card = playMap.get(session);
                if (card != null) {
                    card.setCardBackgroundColor(color(R.color.colorAccent));
                    card.findViewById(R.id.view_play_icon).startAnimation(createAnimation());

                    // force decides whether playback starts or the media is only loaded.
                    play(session, force);
                }
            }
        }
    }

    /**
     * currentPlaying is set first, so the notification and any later nextTrack see the new
     * session.
     */
    private void play(Session session, boolean start){
        currentPlaying = session;
        playerView.setImage(session.getSession_banner());
        playerView.fetch(session.getSession_id(), session.getMedia_link(), session, false);
        PlayerInstance.getInstance().checkNotifications(context, session);
        if(start) {
            playerView.forcePlay();
        }
    }

    @Override
    public boolean onBackPressed() {
        // From the session page, back returns to the category page. It reaches the default
        // behaviour only from the first page.
        if(pager.getCurrentItem() == 1)
            pager.setCurrentItem(0);
        else
            return super.onBackPressed();

        return true;
    }
}
