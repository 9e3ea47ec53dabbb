package drarotro.view;

import android.content.DialogInterface;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Space;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.HashMap;

import drarotro.R;
import drarotro.activity.DownloadActivity;
import drarotro.lib.BaseView;
import drarotro.lib.params.FrameParams;
import drarotro.lib.params.LinearParams;
import drarotro.lib.params.RelativeParams;
import drarotro.lib.ui.AppButton;
import drarotro.lib.ui.lock.AppLockPager;
import drarotro.lib.ui.text.AppText;
import drarotro.lib.util.Utility;
import drarotro.model.Content;
import drarotro.view.custom.AppVideoView;
import drarotro.view.custom.session.Downloader;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public class DownloadView extends BaseView<DownloadActivity> {

    private static final int ID = 5146668;
    /**
     * Ids of the player frame and of the play icon in each card (the arrow in step headers
     * reuses the icon id).
     */
    private static final int PLAYER = 5146669, PLAY_ICON = 5146670;
    /**
     * Label of the group for sessions without a step, and of the course card for sessions
     * without a parent.
     */
    private static final String SESSIONS = "جلسات";
    private LinearLayout catList, playList;
    private AppVideoView playerView;
    /**
     * stepMap stays null until a course card is tapped and is replaced on every tap. Until then,
     * REPEAT_STEP in nextTrack has no list to read and ends in the catch there.
     */
    private HashMap<String, ArrayList<Content>> stepMap;
    private HashMap<String, LinearLayout> expandMap = new HashMap<>();
    private HashMap<String, Boolean> expandStateMap = new HashMap<>();
    /**
     * Keyed by the Content object. An entry is added each time a card is built and none are ever
     * removed, so a session's entry points at the most recently built card for it.
     */
    private HashMap<Content, CardView> playMap = new HashMap<>();
    private HashMap<String, View> arrowMap = new HashMap<>();
    private HashMap<Type, View> typeMap = new HashMap<>();
    /**
     * The sessions of the course card tapped last; null until a course card is tapped.
     */
    private ArrayList<Content> sessionList;
    private AppLockPager pager;
    /**
     * Compared by reference everywhere, so only the exact Content instance taken from the
     * activity's list counts as playing.
     */
    private Content currentPlaying;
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
        view.setLayoutParams(RelativeParams.get(MATCH_PARENT, margin + margin + medium, new long[]{RelativeLayout.BELOW, PLAYER}));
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
        view.setId(PLAYER);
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
        scrollView.setLayoutParams(RelativeParams.get(MATCH_PARENT, WRAP_CONTENT, new long[]{RelativeLayout.BELOW, PLAYER}));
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
                            if (context.list != null)
                                fetch(context.list);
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

    private View collection(final String collectionName) {
        LinearLayout view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT));
        view.addView(click(collectionName));
        view.addView(expand(collectionName));

        return view;
    }

    /**
     * Lists the sessions of one step, in the order they were saved. A tap on the step's header
     * hides or shows it.
     */
    private View expand(final String collectionName) {
        LinearLayout layout = new LinearLayout(context);
        // All step sections share this one id, so finding them by id returns only the first one.
        // expandMap is the lookup that tells them apart.
        layout.setId(ID);
        layout.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT));
        layout.setOrientation(LinearLayout.VERTICAL);

        for (Content session : stepMap.get(collectionName)) {
            layout.addView(session(session));
        }
        // The trailing space keeps the last card from ending flush at the bottom edge.
        layout.addView(space());
        // Every step starts out expanded, which matches the arrow's starting rotation of 90.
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

    private View session(Content session) {
        FrameLayout view = new FrameLayout(context);
        view.setLayoutParams(LinearParams.get(MATCH_PARENT, toPx(80)));
        view.addView(card(session));

        return view;
    }

    private View card(Content session) {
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
        if (session == currentPlaying) {
            view.setCardBackgroundColor(color(R.color.colorAccent));
            // The card's icon carries PLAY_ICON, so this finds the play icon and not the arrow,
            // which lives in a different parent.
            view.findViewById(PLAY_ICON).startAnimation(createAnimation());
        }
        playMap.put(session, view);

        return view;
    }

    private View click(final Content session) {
        View view = new View(context);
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

    private View function(final Content session) {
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
                // The file is removed only after the user confirms.
                context.showAlertMessage("آیا این فایل را از حافظه حذف میکنید؟", "بله", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        delete(session);
                        dialogInterface.dismiss();
                    }
                });
            }
        });

        return view;
    }

    private View title(Content session) {
        AppText view = new AppText(context);
        // The title sits between the play icon on the right and the delete button on the left.
        view.setLayoutParams(RelativeParams.get(MATCH_PARENT, WRAP_CONTENT, new long[]{RelativeLayout.LEFT_OF, PLAY_ICON, RelativeLayout.RIGHT_OF, 44222, RelativeLayout.CENTER_VERTICAL}));
        view.setTextColor(Color.BLACK);
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13F);
        view.setMaxLines(5);
        view.setEllipsize(TextUtils.TruncateAt.END);
        view.setGravity(Gravity.CENTER | Gravity.RIGHT);

        // The name and the media type are joined by a newline so they render as two lines.
        String title = session.getContent_title() + "\n" + session.getMediaTypeFormat();
        SpannableString string = new SpannableString(title);

        // The span runs from the first newline to the end, so the media type line is 11dp and
        // gray. If the name itself holds a newline, the span starts there instead.
        string.setSpan(new AbsoluteSizeSpan(11, true), title.indexOf("\n"), title.length(), 0);
        string.setSpan(new ForegroundColorSpan(Color.GRAY), title.indexOf("\n"), title.length(), 0);

        view.setText(string);

        return view;
    }

    private View image(Content session) {
        ImageView view = new ImageView(context);
        view.setId(PLAY_ICON);
        view.setImageResource(session.getMediaTypeResource());
        view.setLayoutParams(RelativeParams.get(big, big, new int[]{medium, 0, medium, 0}, new long[]{RelativeLayout.CENTER_VERTICAL, RelativeLayout.ALIGN_PARENT_RIGHT}));

        return view;
    }

    private View click(final String collectionName) {
        FrameLayout view = new FrameLayout(context);
        view.setLayoutParams(LinearParams.get(MATCH_PARENT, toPx(40)));
        if(isMaterial)
            view.setElevation(line);
        view.setBackgroundColor(Color.WHITE);
        view.addView(dot());
        view.addView(clickText(collectionName));
        view.addView(clickTextIcon(collectionName));
        view.addView(clickBackground(collectionName));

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

    private View clickBackground(final String collectionName) {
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
                // along with the section's visibility.
                if(!rotation){
                    arrow.setRotation(90F);
                }else{
                    arrow.setRotation(-90F);
                }
                expandMap.get(collectionName).setVisibility(rotation ? View.GONE : View.VISIBLE);
            }
        });

        return view;
    }

    private View clickTextIcon(String collectionName) {
        ImageView view = new ImageView(context);
        // The arrow reuses PLAY_ICON. It only lives in header rows, so the lookups inside session
        // cards never reach it.
        view.setId(PLAY_ICON);
        view.setLayoutParams(FrameParams.get(big, big, new int[]{medium, 0, medium, 0}, Gravity.LEFT | Gravity.CENTER_VERTICAL));
        view.setScaleX(0.85F);
        view.setScaleY(0.85F);
        view.setImageResource(R.drawable.ic_chevron_dark_left);
        view.setRotation(90F);
        arrowMap.put(collectionName, view);

        return view;
    }

    private View clickText(String collectionName) {
        AppText view = new AppText(context);
        view.setLayoutParams(FrameParams.get(WRAP_CONTENT, WRAP_CONTENT, new int[]{toolbar_size, 0, margin + margin, 0}, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
        view.setTextColor(Color.GRAY);
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13F);
        view.setMaxLines(2);
        view.setGravity(Gravity.RIGHT);
        view.setText(collectionName);

        return view;
    }

    private View category(String key, final ArrayList<Content> sessions) {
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
        // The subtitle shows the session count for this course followed by a fixed label.
        content.addView(categoryTv(String.valueOf(sessions.size()) + " جلسه", false));
        content.setBackgroundResource(context.getBackground());
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping a course rebuilds the second page from just its sessions. That list
                // also becomes the queue REPEAT_ALL walks, and then the pager moves to that page.
                steps(sessions);
                pager.setCurrentItem(1);
            }
        });
        view.addView(content);

        return view;
    }

    /**
     * Rebuilds the second page from sessions, one expanded section per step.
     */
    private void steps(ArrayList<Content> sessions) {
        sessionList = sessions;
        stepMap = getStepMap();
        playList.removeAllViews();
        for (String key : stepMap.keySet()) {
            playList.addView(collection(key));
        }
    }

    /**
     * Groups sessionList by step name, keeping the saved order inside each step. Map order is
     * unspecified.
     */
    private HashMap<String, ArrayList<Content>> getStepMap() {
        HashMap<String, ArrayList<Content>> map = new HashMap<>();
        for (Content session : sessionList) {
            ArrayList<Content> list = map.get(stepName(session));
            if (list == null) {
                list = new ArrayList<>();
            }
            list.add(session);
            map.put(stepName(session), list);
        }

        return map;
    }

    /**
     * A session right under a step (type 1) belongs to that step. Sessions under a course or with
     * no parent go under one fixed label.
     */
    private String stepName(Content session) {
        Content parent = session.getParent();
        if (parent != null && parent.getContent_type() != null && parent.getContent_type() == 1) {
            return parent.getContent_title();
        }
        return SESSIONS;
    }

    /**
     * A session belongs to its topmost parent, the course when the saved session carries it. A
     * session with no parent goes under the fixed label.
     */
    private String courseName(Content session) {
        Content course = session.getParent();
        if (course == null) {
            return SESSIONS;
        }
        while (course.getParent() != null) {
            course = course.getParent();
        }
        return course.getContent_title();
    }

    /**
     * Removes the saved session and its file, and takes it off both pages. If it is playing, the
     * player stops. Removing the last one closes the screen with the message the activity shows
     * for an empty history.
     */
    public void delete(Content session) {
        Downloader.removeSession(session.getContent_id(), context);
        if (currentPlaying == session) {
            try {
                Utility.getPlayerService().setPlayWhenReady(false);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            currentPlaying = null;
        }
        context.list.remove(session);
        if (context.list.size() == 0) {
            context.toast("\u062c\u0644\u0633\u0647 \u0627\u06cc \u0630\u062e\u06cc\u0631\u0647 \u0646\u0634\u062f\u0647 \u0627\u0633\u062a.", Toast.LENGTH_SHORT);
            context.finish();
            return;
        }
        fetch(context.list);
        sessionList.remove(session);
        steps(sessionList);
        if (sessionList.size() == 0) {
            pager.setCurrentItem(0);
        }
    }

    /**
     * Rebuilds the first page from list, one card per course. The order of the cards is
     * unspecified. With nothing playing, the first saved session is loaded without starting
     * playback, so the player's cover always has content behind it.
     */
    public void fetch(ArrayList<Content> list) {
        catList.removeAllViews();
        HashMap<String, ArrayList<Content>> courseMap = new HashMap<>();
        for (Content session : list) {
            ArrayList<Content> sessions = courseMap.get(courseName(session));
            if (sessions == null) {
                sessions = new ArrayList<>();
            }
            sessions.add(session);
            courseMap.put(courseName(session), sessions);
        }
        for (String key : courseMap.keySet()) {
            catList.addView(category(key, courseMap.get(key)));
        }
        if (currentPlaying == null) {
            play(list.get(0), false);
        }
    }

    /**
     * Loads the current session into the player again, for example once the player has been
     * rebuilt after the full screen player returns.
     */
    public void fetchMedia() {
        if (currentPlaying != null) {
            playerView.fetch(currentPlaying);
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
                        // The step name is worked out from the session again, so the step's list
                        // is found.
                        ArrayList<Content> stepList = stepMap.get(stepName(currentPlaying));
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
    private void playNext(ArrayList<Content> list){
        if(list.size() == 1) {
            play(currentPlaying, true);
        }else{
            int index = list.indexOf(currentPlaying);
            if(index >= 0) {
                if ((list.size() - 1) > index) {
                    preparePlay(list.get(index + 1), true);
                } else {
                    preparePlay(list.get(0), true);
                }
            }
        }
    }

    /**
     * Does nothing if the session is already current. It moves the highlight from the old card to
     * the new one and plays only if the new session has a card.
     */
    private void preparePlay(Content session, boolean force){
        if (currentPlaying != session) {
            if (currentPlaying != null) {
                CardView card = playMap.get(currentPlaying);
                if (card != null) {
                    card.setCardBackgroundColor(Color.WHITE);
                    card.findViewById(PLAY_ICON).clearAnimation();
                }
            }
            CardView card = playMap.get(session);
            if (card != null) {
                card.setCardBackgroundColor(color(R.color.colorAccent));
                card.findViewById(PLAY_ICON).startAnimation(createAnimation());

                // force decides whether playback starts or the media is only loaded.
                play(session, force);
            }
        }
    }

    /**
     * currentPlaying is set first, so any later nextTrack sees the new session. The player plays
     * the saved file of the session.
     */
    private void play(Content session, boolean start){
        currentPlaying = session;
        playerView.fetch(session);
        if(start) {
            playerView.forcePlay();
        }
    }

    @Override
    public boolean onBackPressed() {
        // From the session page, back returns to the course page. It reaches the default
        // behaviour only from the first page.
        if(pager.getCurrentItem() == 1)
            pager.setCurrentItem(0);
        else
            return super.onBackPressed();

        return true;
    }
}
