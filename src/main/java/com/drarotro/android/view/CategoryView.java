/*
 * Builds, entirely in code, the screen for one category. The screen has a gradient header, a
 * collapsing media area, and a four-page tabbed pager, with comment entry and paging on page 0.
 * The constructor stacks the status bar, header, comment bar and coordinator container, then links
 * the tab strip to the pager. Once all four pages exist, create asks the activity to send its
 * request; fetch then binds each page's RecyclerView to an ItemAdaptor built from the activity's
 * category. The comment list, the page counter and the page-to-view maps are shared by getDataSet,
 * the scroll listener and getMoreComments, which rebuild and refresh the page 0 list in place.
 */
package com.drarotro.android.view;

import android.animation.Animator;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.AppBarLayout.ScrollingViewBehavior;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.astuetz.PagerSlidingTabStrip;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.gson.Gson;
import com.drarotro.android.R;
import com.drarotro.android.activity.CategoryActivity;
import com.drarotro.android.adaptor.ItemAdaptor;
import com.drarotro.android.lib.BaseView;
import com.drarotro.android.lib.oracle.ResultInterface;
import com.drarotro.android.lib.params.CoordinatorParams;
import com.drarotro.android.lib.params.FrameParams;
import com.drarotro.android.lib.params.LinearParams;
import com.drarotro.android.lib.params.RelativeParams;
import com.drarotro.android.lib.params.ToolbarParams;
import com.drarotro.android.lib.ui.AppSwipeRefresh;
import com.drarotro.android.lib.ui.AppToolbar;
import com.drarotro.android.lib.ui.dialog.AppAlertDialog;
import com.drarotro.android.lib.ui.text.AppClickableText;
import com.drarotro.android.lib.ui.text.AppEditText;
import com.drarotro.android.lib.ui.text.AppText;
import com.drarotro.android.model.Category;
import com.drarotro.android.model.Comment;
import com.drarotro.android.model.CommentList;
import com.drarotro.android.model.Step;
import com.drarotro.android.view.custom.AppVideoView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import static android.support.design.widget.AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED;
import static android.support.design.widget.AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL;
import static android.util.TypedValue.COMPLEX_UNIT_SP;
import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
import static android.widget.RelativeLayout.ABOVE;
import static android.widget.RelativeLayout.ALIGN_PARENT_BOTTOM;
import static android.widget.RelativeLayout.BELOW;

public class CategoryView extends BaseView<CategoryActivity> implements ViewPager.OnPageChangeListener{

    /**
     * View ids for the comment text field, the bottom comment bar, the rating bar and the header.
     * RelativeParams rules and findViewById in the comment dialog refer to views through them.
     */
    private static final int TXT      = 55184000;
    private static final int COMMENT  = 541842;
    private static final int RATE     = 541840;
    private static final int HEADER   = 35418490;
    /**
     * Height of the app bar in pixels, set from toPx(300) in the constructor.
     */
    private int size;
    /**
     * Height of the pinned tab bar, 90% of toolbar_size. It is also used as the bottom margin of
     * the media frame.
     */
    private int tabSize;
    /**
     * Page shown when the screen opens, here the last tab. onPageSelected later holds the
     * previously selected page here, so it can tell when the user leaves page 0.
     */
    private int currentPosition = 3;

    private ImageView imageView;
    /**
     * False until the first onPageSelected call has styled the tab views. Later calls only change
     * their alpha.
     */
    private boolean init;

    public ViewPager pager;
    private AppVideoView playerView;
    private PagerSlidingTabStrip tabStrip;
    /**
     * Swipe-refresh wrappers keyed by pager position 0 to 3. getMoreComments uses key 0 and
     * refreshing uses key 3.
     */
    private HashMap<Integer, AppSwipeRefresh> refreshMap = new HashMap<>();

    /**
     * RecyclerViews keyed by pager position. Its size reaching 4 signals that every page has been
     * built.
     */
    private HashMap<Integer, RecyclerView> map = new HashMap<>();
    /**
     * Flat list shown on page 0, with each comment followed by its admin reply if it has one. The
     * adapter holds this same list object, so the list is cleared and refilled in place rather
     * than replaced.
     */
    private ArrayList<Comment> commentList = new ArrayList<>();

    private AppText title;
    private AppClickableText addComment;

    /**
     * Last comment page loaded, starting at 1. getMoreComments asks for the page after it.
     */
    private int commentPage = 1;


    public CategoryView(CategoryActivity activity) {
        super(activity);
        setBackgroundResource(R.color.lite);
        // Example: with a toolbar_size of 100 px, the tab bar is (int) 90.0 = 90 px tall.
        tabSize = (int) (toolbar_size * .9f);
        size = toPx(300);
        // The status bar view is only added on material devices, while the header's BELOW rule
        // always names its id.
        if (isMaterial) {
            addView(statusBar());
        }
        addView(header());
        addView(addComment());
        addView(container());
        // Runs last because it needs the tab strip and the pager that container() has just
        // created.
        init();
    }

    private void init(){
        // Linking first lets the strip build its tab views, which onPageSelected reads from the
        // strip's first child.
        tabStrip.setViewPager(pager);
        pager.setCurrentItem(currentPosition);
    }

    private View addComment() {
        addComment = new AppClickableText(context);
        if (isMaterial)addComment.setElevation(5);
        addComment.setId(COMMENT);
        // Fixed 50-unit bar pinned to the bottom of the screen. It starts GONE and is shown only
        // while page 0 is selected.
        addComment.setLayoutParams(RelativeParams.get(MATCH_PARENT, toPx(50), new long[]{ALIGN_PARENT_BOTTOM}));
        addComment.setText("ثبت دیدگاه");
        addComment.setTextSize(COMPLEX_UNIT_SP, 14);
        addComment.setTextColor(Color.WHITE);
        addComment.setBackgroundResource(R.drawable.gradient);
        addComment.setIcon(margin, R.mipmap.icon_comment);
        addComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCommentPopUp();
            }
        });
        addComment.setVisibility(View.GONE);
        return addComment;
    }

    private View container() {
        CoordinatorLayout layout = new CoordinatorLayout(context);
        // The container fills the space between the header above and the comment bar below.
        layout.setLayoutParams(RelativeParams.get(MATCH_PARENT, MATCH_PARENT, new long[]{BELOW, HEADER, ABOVE, COMMENT}));
        layout.addView(appBar());
        layout.addView(pager());
        return layout;
    }

    private View pager() {
        pager = new ViewPager(context);
        pager.setLayoutParams(CoordinatorParams.get(MATCH_PARENT, WRAP_CONTENT, new ScrollingViewBehavior()));
        pager.addOnPageChangeListener(this);
        // With only four pages, a limit of 5 keeps every page within range of any selected page,
        // so no page is destroyed after it is built.
        pager.setOffscreenPageLimit(5);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // Fixed page count. create, getPageTitle and getDataSet all assume positions 0 to
                // 3.
                return 4;
            }
            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return object == view;
            }
            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                View view = create(position);
                container.addView(view, 0);
                return view;
            }
            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }

            @Nullable
            @Override
            public CharSequence getPageTitle(int position) {
                String title;
                // Each position gets a fixed title: 0 comments, 1 related items, 2 steps, and any
                // other position the about page.
                switch (position){
                    case 0:
                        title = "نظرات"; break;
                    case 1:
                        title = "دوره های مرتبط"; break;
                    case 2:
                        title = "مقام ها"; break;
                    default:
                        title = "درباره دوره"; break;
                }
                return title;
            }
        });
        return pager;
    }


    /**
     * Builds one page: a RecyclerView inside a swipe-refresh wrapper, recorded in both maps under
     * its position.
     */
    private View create(int position){
        AppSwipeRefresh refresh = new AppSwipeRefresh(context);

        refresh.setLayoutParams(CoordinatorParams.get(MATCH_PARENT, WRAP_CONTENT, new ScrollingViewBehavior()));
        if (position == 3){
            // Swipe-to-refresh is disabled on the about page. Its indicator is driven only through
            // refreshing.
            refresh.setEnabled(false);
        }
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setHasFixedSize(true);
        if (position == 0){
            // Load the next page of comments once the list is scrolled to its end
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // canScrollVertically(1) is false once the list is at its bottom. The
                    // isRefreshing check stops a second request while a load is still showing its
                    // indicator.
                    if (!recyclerView.canScrollVertically(1) && !refresh.isRefreshing()) {
                        if (haveMore()){
                            getMoreComments();
                        }
                    }
                }
            });
        }
        refresh.addView(recyclerView);
        map.put(position, recyclerView);
        refreshMap.put(position, refresh);
        // The request is sent only after the fourth page is built, so fetch finds a RecyclerView
        // for every position when it binds adapters.
        if (map.size() == 4){
            this.context.sendRequest();
        }
        return refresh;
    }

    private View statusBar() {
        View view = new View(context);
        // The header's BELOW rule uses this same literal id to sit under the status bar.
        view.setId(45334353);
        if (isMaterial){
            view.setElevation(8f);
        }
        view.setBackgroundResource(R.drawable.gradient);
        view.setLayoutParams(RelativeParams.get(MATCH_PARENT, context.getStatusBarSize()));
        return view;
    }

    private View header() {
        AppToolbar toolbar = new AppToolbar(context);
        toolbar.setId(HEADER);
        toolbar.setLayoutParams(RelativeParams.get(MATCH_PARENT, toolbar_size, new long[]{BELOW, 45334353}));
        toolbar.setBackgroundResource(R.drawable.gradient);
        // The back button sits on the right edge and is rotated 180 degrees. The share button sits
        // on the left and shares the category's share text.
        toolbar.setBackButton(Gravity.CENTER_VERTICAL | Gravity.RIGHT).setRotation(180);
        toolbar.setButton(R.drawable.icon_share, Gravity.CENTER_VERTICAL | Gravity.LEFT, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CategoryView.this.context.share(context.category.getShare_text());
            }
        });
        // Keeps the empty title text view so fetch can set the category name on it later.
        title = toolbar.setText("", Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        return toolbar;
    }

    private View appBar() {
        AppBarLayout layout = new AppBarLayout(context);
        layout.setLayoutParams(CoordinatorParams.get(MATCH_PARENT, size));
        layout.setBackgroundResource(R.color.lite_x);
        layout.addView(collapsing());
        return layout;
    }

    private View collapsing() {
        CollapsingToolbarLayout collapsingToolbarLayout = new CollapsingToolbarLayout(context);
        AppBarLayout.LayoutParams params = new AppBarLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
        // The collapsing layout scrolls away with the page content until only its minimum height
        // is left.
        params.setScrollFlags(SCROLL_FLAG_SCROLL | SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
        collapsingToolbarLayout.setLayoutParams(params);
        collapsingToolbarLayout.addView(player());
        collapsingToolbarLayout.addView(tabs());
        return collapsingToolbarLayout;
    }

    private View tabs() {
        AppToolbar toolbar = new AppToolbar(context);
        CollapsingToolbarLayout.LayoutParams params = new CollapsingToolbarLayout
                .LayoutParams(MATCH_PARENT, tabSize);
        // The tab bar is pinned to the bottom of the collapsing area, so it stays visible after
        // the media above it has collapsed.
        params.setCollapseMode(CollapsingToolbarLayout.LayoutParams.COLLAPSE_MODE_PIN);
        params.gravity = Gravity.BOTTOM;
        toolbar.setLayoutParams(params);
        toolbar.setBackgroundResource(R.color.white);
        if (isMaterial) toolbar.setElevation(10);
        tabStrip = new PagerSlidingTabStrip(context);

        tabStrip.setLayoutParams(ToolbarParams.get(MATCH_PARENT, MATCH_PARENT));
        tabStrip.setShouldExpand(true);
        tabStrip.setDividerColor(Color.TRANSPARENT);
        tabStrip.setIndicatorHeight(tiny);
        tabStrip.setUnderlineColor(Color.TRANSPARENT);
        tabStrip.setIndicatorColorResource(R.color.colorPrimary);
        toolbar.addView(tabStrip);
        return toolbar;
    }



    private View player() {
        FrameLayout frameLayout = new FrameLayout(context);
        CollapsingToolbarLayout.LayoutParams params = new CollapsingToolbarLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
        params.setCollapseMode(CollapsingToolbarLayout.LayoutParams.COLLAPSE_MODE_PARALLAX);
        // The bottom margin keeps the media frame above the pinned tab bar instead of behind it.
        params.bottomMargin = tabSize;
        frameLayout.setLayoutParams(params);

        imageView = new ImageView(context);
        imageView.setLayoutParams(FrameParams.get(MATCH_PARENT, MATCH_PARENT));
        // The ImageView shows a plain color until fetch loads a banner into it.
        imageView.setImageResource(R.color.lite_x);
        playerView = new AppVideoView(context);
        playerView.setLayoutParams(FrameParams.get(MATCH_PARENT, MATCH_PARENT));
        if (isMaterial) playerView.setElevation(5);
        playerView.setBackgroundResource(R.color.black);
        // The video view stays hidden unless fetch finds a non-empty video for the category.
        playerView.setVisibility(View.GONE);
        frameLayout.addView(imageView);
        frameLayout.addView(playerView);
        return frameLayout;
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }
    @Override
    public void onPageScrollStateChanged(int i) {
    }

    /**
     * Dims every tab except the selected one. For example, selecting page 1 gives tab 1 alpha 1.0
     * and the other three 0.5. It also animates the comment bar in or out.
     */
    @Override
    public void onPageSelected(int position) {
        LinearLayout box = (LinearLayout) tabStrip.getChildAt(0);
        for (int x = 0; x < box.getChildCount(); x++) {
            // The cast assumes the strip's tabs are text tabs, which holds because the adapter
            // supplies titles and no icons.
            TextView tab = (TextView) box.getChildAt(x);
            if (init){

            } else {
                tab.setTextColor(Color.DKGRAY);
                tab.setMaxLines(1);
                tab.setTypeface(CategoryView.this.context.getTypeface());
                tab.setBackgroundResource(background());
                tab.setTextSize(COMPLEX_UNIT_SP, 12);
                tab.setGravity(Gravity.CENTER);
                tab.setPadding(0, 0, 0, 0);
            }
            tab.setAlpha(x == position ? 1.0f : 0.5f);
        }
        init = true;
        // Arriving on page 0 shows the bar and fades it up into place.
        if (position == 0){
            addComment.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.FadeInUp).duration(200).playOn(addComment);
        } else {
            // Leaving page 0 plays a fade-out first and only sets GONE when the animation ends.
            // Moving between two other pages just keeps the bar GONE.
            if (currentPosition == 0){
                addComment.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeOutDown).duration(200).onEnd(new YoYo.AnimatorCallback() {
                    @Override
                    public void call(Animator animator) {
                        addComment.setVisibility(View.GONE);
                    }
                }).playOn(addComment);
            } else {
                addComment.setVisibility(View.GONE);
            }
        }
        // Updated last because the branch above needs the previous page.
        currentPosition = position;
    }

    private void showCommentPopUp() {
        // Each dialog gets a fresh rating bar and text field, found later by the RATE and TXT ids
        // inside this view.
        final View view = create();
        final AppAlertDialog dialog = new AppAlertDialog(context);
        dialog.setCancelable(true);
        dialog.setMessage("دیدگاه خود را ثبت کنید.");
        dialog.setView(view);
        dialog.setNeutralButton("بازگشت", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        dialog.setPositiveButton("ثبت دیدگاه", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                MaterialRatingBar bar = (MaterialRatingBar) view.findViewById(RATE);
                AppEditText input = (AppEditText) view.findViewById(TXT);

                // With a step size of 1, a rating of 0 means no star was chosen. This check runs
                // before the text check, so an unrated comment never reaches the text validation.
                if (bar.getRating() == 0){
                    CategoryActivity.toast(context, "امتیازی وارد نشده است", Toast.LENGTH_SHORT);
                } else {
                    if (input.length() == 0){
                        input.setError("متنی وارد نشده است");
                        input.requestFocus();
                    } else {
                        // Clears any earlier error, hides the keyboard, then sends the comment.
                        // The dialog is hidden only once the server replies.
                        input.setError(null);
                        context.closeSoftKey(input);
                        applyComment(dialog, input.getText().toString(), bar.getRating());
                    }
                }
            }
        });
        dialog.show();
    }

    private View create() {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(rate());
        layout.addView(input());
        return layout;
    }

    private View input(){
        final AppEditText input = new AppEditText(context);
        input.setTextColor(Color.DKGRAY);
        input.setId(TXT);
        input.setTextSize(COMPLEX_UNIT_SP, 12);
        input.setMaxLines(5);
        input.setHintTextColor(Color.LTGRAY);
        input.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        input.setHint("متن دیدگاه");
        // The four ints are the left, top, right and bottom margins, going by the order of the
        // names.
        input.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{margin, medium, margin, big}));
        input.setMinHeight(toolbar_size);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Typed text is shown at 14 sp, while the empty field and its hint use 12 sp.
                if (editable.length() == 0){
                    input.setTextSize(COMPLEX_UNIT_SP, 12);
                } else {
                    input.setTextSize(COMPLEX_UNIT_SP, 14);
                }
            }
        });
        input.setPadding(0, 0, 0, 0);
        return input;
    }

    private View rate() {
        MaterialRatingBar bar = new MaterialRatingBar(context);
        bar.setId(RATE);
        bar.setLayoutParams(LinearParams.get(WRAP_CONTENT, WRAP_CONTENT, new int[]{0, small, 0, 0}, Gravity.CENTER_HORIZONTAL));
        bar.setIsIndicator(false);
        // Whole-star steps on five stars, so any chosen rating is 1, 2, 3, 4 or 5.
        bar.setStepSize(1);
        bar.setNumStars(5);
        // Scaled to 70% of its measured size. The layout space it takes is not reduced by this
        // scaling.
        bar.setScaleX(0.7f);
        bar.setScaleY(0.7f);
        return bar;
    }

    /**
     * Posts the comment with its rating and the current category id. Errors and connection loss go
     * to the activity with this callback, so it can call onRetry, which sends the same three
     * values again.
     */
    private void applyComment(final AppAlertDialog dialog, final String comment, final float rate) {
        context.oracle().addComment(new ResultInterface() {
            @Override
            public void onBefore() {
                CategoryView.this.context.showWait();
            }
            @Override
            public void onResult(String response) {
                CategoryView.this.context.hideDialog();
                // Hides the dialog only after a successful response, so after an error the user's
                // text is still in the dialog.
                dialog.hide();
                CategoryActivity.toast(CategoryView.this.context, "نظر شما پس از بررسی و تایید نمایش داده خواهد شد.", Toast.LENGTH_SHORT);
            }

            @Override
            public void onError(String message) {
                CategoryView.this.context.showError(this, message);
            }

            @Override
            public void onConnection() {
                CategoryView.this.context.showConnection(this);
            }

            @Override
            public void onRetry() {
                applyComment(dialog, comment, rate);
            }
        }, new Comment(comment, rate, CategoryView.this.context.category.getCategory_id()));
    }

    /**
     * Binds the loaded category to the screen. It must run after create has filled map, or pages
     * built later get no adapter.
     */
    public void fetch(){
        title.setText(context.category.getCategory_name());
        for (int key : map.keySet()){
            // Each page's adapter gets its position as a type key along with the data set for that
            // position.
            map.get(key).setAdapter(new ItemAdaptor(context, key, getDataSet(key)));
        }
        // A non-empty video takes precedence: the banner then becomes the player's image.
        // Otherwise the banner, if any, is loaded into the plain ImageView.
        if (context.category.getCategory_video() != null && context.category.getCategory_video().length() > 0){
            playerView.setVisibility(View.VISIBLE);
            playerView.setImage(context.category.getCategory_banner());
            playerView.fetch(context.category.getCategory_id(), context.category.getCategory_video(), context.category, false);
        } else {
            if (context.category.getCategory_banner() != null && context.category.getCategory_banner().length() > 0){
                context.loadImage(context.category.getCategory_banner(), imageView);
            }
        }
    }

    /**
     * Returns a different kind of object per page, so ItemAdaptor has to read the data according
     * to the key it was given.
     */
    private Object getDataSet(int key) {
        Object object;
        switch (key){
            case 0:
                commentList.clear();
                // Flattens comments and replies in order. For example, comments A (with a reply)
                // and B give [A, reply of A, B].
                for (Comment comment : context.category.getComments()){
                    commentList.add(comment);
                    if (comment.getAdmin_reply() != null && comment.getAdmin_reply().length() > 0){
                        commentList.add(comment.getReply());
                    }
                }
                object = commentList;
                break;
            case 1:
                object = context.category.getRelated();
                break;
            case 2:
                Step[] steps = context.category.getSteps();
                // Steps are filled in with this category's name and id, and a small Category copy,
                // before sorting; null steps are skipped here and left out of the list.
                for (Step step : steps) {
                    if (step != null) {
                        step.setCategory_name(context.category.getCategory_name());
                        step.setCategory_id(context.category.getCategory_id());
                        Category category = new Category();
                        category.setCategory_name(step.getCategory_name());
                        category.setCategory_id(step.getCategory_id());
                        step.setCategory_object(category);
                    }
                }
                ArrayList<Step> stepList = new ArrayList<>();
                for (Step step : steps) {
                    if (step != null) stepList.add(step);
                }
                Collections.sort(stepList, new Comparator<Step>() {
                    @Override
                    public int compare(Step step, Step t1) {
                        // Sorts ascending by getIndex(); the list holds no null steps.
                        return Double.compare(step.getIndex(), t1.getIndex());
                    }
                });
                object = stepList;
                break;
            case 3:
                // The about page gets the whole category object, not a list.
                object = context.category;
                break;
            default:
                object = new Object();
                break;
        }
        return object;
    }

    // True while fewer comments are loaded than the category reports in total
    private boolean haveMore() {
        int counter = 0;
        // Returns false when there is no category or no comment list. It also returns false when
        // no loaded comment has an id, so paging never starts from an empty list.
        if (context.category == null) return false;
        if (context.category.getComments() == null) return false;
        for (Comment comment : context.category.getComments()){
            if (comment != null) {
                if (comment.getComment_id() != null) {
                    counter += 1;
                }
            }
        }
        // Example: 7 counted comments with a message counter of 20 give true; 20 of 20 give false.
        return counter > 0 && counter < context.category.getMessage_counter();
    }

    private void getMoreComments() {
        // Does nothing if page 0 has not been built yet.
        final AppSwipeRefresh refresh = refreshMap.get(0);
        if (refresh != null) {
            Comment comment = new Comment();
            // Asks for 7 comments on the page after the last loaded one, for example page 2 after
            // the first load.
            comment.setPage(String.valueOf(commentPage + 1));
            comment.setCount(String.valueOf(7));
            comment.setCategory_id(CategoryView.this.context.category.getCategory_id());
            context.oracle().getComments(new ResultInterface() {
                @Override
                public void onBefore() {
                    refresh.setRefreshing(true);
                }

                @Override
                public void onResult(String response) {
                    CategoryView.this.context.hideSnack();
                    // The counter moves only on success, so a retry after an error or lost
                    // connection asks for the same page again.
                    commentPage += 1;
                    RecyclerView recyclerView = map.get(0);
                    if (recyclerView != null && recyclerView.getAdapter() != null) {
                        CommentList list = new Gson().fromJson(response, CommentList.class);
                        if (list != null) {
                            // New comments are added to the category first. The flat list is then
                            // rebuilt from the full category list, with the same reply placement
                            // as getDataSet.
                            CategoryView.this.context.category.add(list.getComments());
                        }
                        commentList.clear();
                        for (Comment comment : CategoryView.this.context.category.getComments()) {
                            commentList.add(comment);
                            if (comment.getAdmin_reply() != null && comment.getAdmin_reply().length() > 0) {
                                commentList.add(comment.getReply());
                            }
                        }
                        // Works because the adapter holds the same commentList object that was
                        // just refilled.
                        recyclerView.getAdapter().notifyDataSetChanged();
                    }
                    // The indicator stays on for another second, and during that time the scroll
                    // listener will not start another load.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refresh.setRefreshing(false);
                        }
                    }, 1000);
                }

                @Override
                public void onError(String message) {
                    CategoryView.this.context.showErrorSnack(this, message);
                    // The indicator is cleared on failure so that reaching the bottom of the list
                    // again can retry.
                    refresh.setRefreshing(false);
                }

                @Override
                public void onConnection() {
                    CategoryView.this.context.showConnectionSnack(this);
                    refresh.setRefreshing(false);
                }

                @Override
                public void onRetry() {
                    getMoreComments();
                }
            }, comment);
        }
    }

    /**
     * Shows or hides the refresh indicator on the about page. It does nothing if that page has not
     * been built yet, and anything thrown is printed rather than passed on.
     */
    public void refreshing(boolean flag){
        try {
            AppSwipeRefresh refresh = refreshMap.get(3);
            if (refresh != null) {
                refresh.setRefreshing(flag);
            }
        } catch (Throwable t){
            t.printStackTrace();
        }
    }

}
