/*
 * Builds a detail screen for the activity's category: a toolbar with back and share buttons, a
 * collapsing app bar holding an image or video area with a tab strip pinned below it, a four-page
 * ViewPager inside a swipe refresh, and a bottom comment button shown only on the comments page.
 * Pages are built on demand by the pager adapter through create(); the about page wraps a
 * CategoryAbout in a scroll view, and the other three each hold a RecyclerView stored in map under
 * its position. Selecting a page calls fetch once the about page exists; the first fetch fills the
 * title, media and about content, then each call asks the activity for the current page's list
 * unless that list is already tagged as loaded. The activity delivers lists back through the two
 * fetch overloads, which set that tag so the list is not requested again until reset() clears it.
 */
package drarotro.view;

import android.animation.Animator;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import drarotro.R;
import drarotro.activity.CategoryActivity;
import drarotro.adaptor.ItemAdaptor;
import drarotro.lib.BaseView;
import drarotro.lib.params.CoordinatorParams;
import drarotro.lib.params.FrameParams;
import drarotro.lib.params.RelativeParams;
import drarotro.lib.ui.AppHolder;
import drarotro.lib.ui.AppSwipeRefresh;
import drarotro.lib.ui.AppToolbar;
import drarotro.lib.ui.text.AppClickableText;
import drarotro.lib.ui.text.AppText;
import drarotro.model.Comment;
import drarotro.model.Content;
import drarotro.view.custom.AppVideoView;
import drarotro.view.custom.CategoryAbout;
import drarotro.view.custom.dialog.CommentDialog;

public class CategoryView extends BaseView<CategoryActivity> implements ViewPager.OnPageChangeListener {

    /**
     * Arbitrary view ids given to the comment button and the toolbar so the container's
     * relative-layout rules can refer to them.
     */
    private static final int COMMENT  = 541842;
    private static final int HEADER   = 35418490;
    /**
     * Tab constants are pager positions: comments 0, similar 1, steps 2, about 3; getPageTitle and
     * create both switch on them.
     */
    private static final int TAB_SIMILAR = 1;
    private static final int TAB_STEPS   = 2;
    private static final int TAB_ABOUT   = 3;
    private static final int TAB_COMMENT     = 0;
    /**
     * Position-to-list lookup filled by create(); the about page is never stored, so
     * map.get(TAB_ABOUT) is null.
     */
    private HashMap<Integer, RecyclerView> map = new HashMap<>();
    private AppClickableText addComment;
    private AppText title;
    private AppHolder holder;
    private ImageView imageView;
    private AppVideoView playerView;
    private TabLayout tabStrip;
    private ViewPager pager;
    private AppSwipeRefresh refresh;
    /**
     * False until the first onPageSelected has built the custom tab views; later calls reuse them.
     */
    private boolean init;
    /**
     * Holds the previously shown page while onPageSelected runs, which the comment-button
     * animation depends on.
     */
    private int currentPosition = TAB_ABOUT;

    public CategoryView(CategoryActivity context) {
        super(context);
        setBackgroundResource(R.color.white);
        if (isMaterial) addView(statusBar());
        addView(header());
        addView(addComment());
        addView(container());
        // Runs last because tabStrip and pager are only created inside container().
        init();
    }

    private void init() {
        tabStrip.setupWithViewPager(pager);
        // Moving from page 0 to TAB_ABOUT reports a page selection, where the custom tab views are
        // first built.
        pager.setCurrentItem(currentPosition);
    }

    private View addComment() {
        addComment = new AppClickableText(context);
        if (isMaterial) addComment.setElevation(5);
        addComment.setId(COMMENT);
        // Full width, 50 dp high, pinned to the parent's bottom.
        addComment.setLayoutParams(RelativeParams.get(-1, toPx(50), new long[]{RelativeLayout.ALIGN_PARENT_BOTTOM}));
        addComment.setText("ثبت دیدگاه");
        addComment.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        addComment.setTextColor(Color.WHITE);
        addComment.setBackgroundResource(R.drawable.gradient);
        addComment.setIcon(margin, R.mipmap.icon_comment);
        addComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new CommentDialog(context, context.category).show();
            }
        });
        // Starts hidden because the initial page is the about tab; onPageSelected shows it on the
        // comments tab.
        addComment.setVisibility(GONE);
        return addComment;
    }

    private View container() {
        CoordinatorLayout mainLayout = new CoordinatorLayout(context);
        // -1 is MATCH_PARENT; 3 and 2 equal RelativeLayout.BELOW and ABOVE, so the content sits
        // below the header and above the comment button.
        mainLayout.setLayoutParams(RelativeParams.get(-1, -1, new long[]{3, HEADER, 2, COMMENT}));
        mainLayout.addView(appBar());
        mainLayout.addView(pager());
        return mainLayout;
    }

    private View pager() {
        refresh = new AppSwipeRefresh(context);
        // The scrolling behaviour makes the coordinator place this below the app bar and forward
        // scrolls so the bar collapses.
        refresh.setLayoutParams(CoordinatorParams.get(-1, -1, new AppBarLayout.ScrollingViewBehavior()));
        pager = new ViewPager(context);
        pager.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        pager.addOnPageChangeListener(this);
        // Five is more than the three neighbours four pages can have, so once built no page is
        // destroyed and the views held in map and about stay in use.
        pager.setOffscreenPageLimit(5);
        pager.setAdapter(new PagerAdapter() {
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

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
                return o == view;
            }

            @Override
            public int getCount() {
                // Four pages, one for each tab constant 0 to 3.
                return 4;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                switch (position) {
                    case TAB_COMMENT:
                        return "نظرات";
                    case TAB_SIMILAR:
                        return "دوره مرتبط";
                    case TAB_STEPS:
                        return "مقام ها";
                    // Position 3, TAB_ABOUT, and any other value get the about title.
                    default:
                        return "درباره دوره";
                }
            }
        });
        refresh.addView(pager);
        return refresh;
    }

    private View create(int position) {
        if (position == TAB_ABOUT) {
            // Each time this page is attached to the window the activity's sendRequest runs.
            NestedScrollView scrollView = new NestedScrollView(context) {
                @Override
                public void onAttachedToWindow() {
                    super.onAttachedToWindow();
                    context.sendRequest();
                }
            };
            scrollView.setLayoutParams(CoordinatorParams.get(-1, -2, new AppBarLayout.ScrollingViewBehavior()));
            // Stored for fetch, which calls about.fetch without a null check; onPageSelected
            // therefore only calls fetch once this is set.
            about = new CategoryAbout(context);
            about.setLayoutParams(new FrameLayout.LayoutParams(-1, -2));
            scrollView.addView(about);
            return scrollView;
        }

        FrameLayout frame = new FrameLayout(context);
        frame.setLayoutParams(CoordinatorParams.get(-1, -2, new AppBarLayout.ScrollingViewBehavior()));

        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutParams(FrameParams.get(-1, -2));
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(new ItemAdaptor(context, position, new ArrayList<>()));
        recyclerView.setHasFixedSize(true);

        // Comments paging: when the list cannot scroll further down, no refresh is running and it
        // already holds items, the next page number is requested. The non-empty check keeps page 1
        // from being asked for before page 0 has arrived.
        if (position == TAB_COMMENT) recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (!recyclerView.canScrollVertically(1) && !refresh.isRefreshing() && recyclerView.getAdapter().getItemCount() > 0) {
                    context.commentPage++;
                    context.getComments();
                }
            }
        });

        frame.addView(recyclerView);

        // Placeholder for an empty comments list; fetch(Comment[]) toggles it.
        if (position == TAB_COMMENT) {
            holder = new AppHolder(context, "اولین دیدگاه را ثبت کنید!");
            holder.setLayoutParams(FrameParams.get(-1, -2, new int[]{0, big, 0, 0}, Gravity.CENTER_HORIZONTAL));
            frame.addView(holder);
        }

        map.put(position, recyclerView);

        return frame;
    }

    private View statusBar() {
        View view = new View(context);
        view.setId(R.id.statusBar);
        if (isMaterial) view.setElevation(8);
        view.setBackgroundResource(R.drawable.gradient);
        view.setLayoutParams(RelativeParams.get(-1, context.getStatusBarSize()));
        return view;
    }

    private View header() {
        AppToolbar toolbar = new AppToolbar(context);
        toolbar.setId(HEADER);
        toolbar.setLayoutParams(RelativeParams.get(-1, toolbar_size, new long[]{3, R.id.statusBar}));
        toolbar.setBackgroundResource(R.drawable.gradient);
        toolbar.setBackButton(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        toolbar.setButton(R.drawable.icon_share, Gravity.CENTER_VERTICAL | Gravity.LEFT, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.share(context.category);
            }
        });
        title = toolbar.setText("", Gravity.CENTER);
        return toolbar;
    }

    private View appBar() {
        AppBarLayout bar = new AppBarLayout(context);
        // Height is the media area (dimen[0] * 9 / 16) plus the tab bar (0.9 toolbar heights);
        // with dimen[0] 1080 and toolbar_size 160 this gives 607 + 144 = 751 px.
        bar.setLayoutParams(CoordinatorParams.get(-1, (int) (dimen[0] * 9 / 16) + (int) (toolbar_size * 0.9f)));
        bar.setBackgroundResource(R.color.lite_x);
        bar.addView(collapsing());
        return bar;
    }

    private View collapsing() {
        CollapsingToolbarLayout mainLayout = new CollapsingToolbarLayout(context);
        AppBarLayout.LayoutParams params = new AppBarLayout.LayoutParams(-1, -1);
        // The bar scrolls away with content but stops at its minimum height instead of leaving
        // entirely.
        params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
        mainLayout.setLayoutParams(params);
        mainLayout.addView(player());
        mainLayout.addView(tabs());
        return mainLayout;
    }

    private View tabs() {
        AppToolbar toolbar = new AppToolbar(context);
        CollapsingToolbarLayout.LayoutParams params = new CollapsingToolbarLayout.LayoutParams(-1, (int) (toolbar_size * 0.9f));
        // Pinned so the tab strip stays in place while the media area above it moves with
        // parallax.
        params.setCollapseMode(CollapsingToolbarLayout.LayoutParams.COLLAPSE_MODE_PIN);
        params.gravity = Gravity.BOTTOM;
        toolbar.setLayoutParams(params);
        toolbar.setBackgroundResource(R.color.white);
        if (isMaterial) toolbar.setElevation(10);

        tabStrip = new TabLayout(context);
        tabStrip.setLayoutParams(FrameParams.get(-1, -1));
        tabStrip.setTabMode(TabLayout.MODE_FIXED);
        tabStrip.setSelectedTabIndicatorHeight(tiny);
        tabStrip.setSelectedTabIndicatorColor(color(R.color.colorPrimary));
        tabStrip.setPadding(0, 0, 0, 0);

        toolbar.addView(tabStrip);

        return toolbar;
    }

    private View player() {
        FrameLayout frame = new FrameLayout(context);
        CollapsingToolbarLayout.LayoutParams params = new CollapsingToolbarLayout.LayoutParams(-1, -1);
        params.setCollapseMode(CollapsingToolbarLayout.LayoutParams.COLLAPSE_MODE_PARALLAX);
        // Leaves the bottom 0.9 toolbar heights free for the pinned tab bar.
        params.bottomMargin = (int) (toolbar_size * 0.9f);
        frame.setLayoutParams(params);

        imageView = new ImageView(context);
        imageView.setLayoutParams(FrameParams.get(-1, -1));
        // A plain colour acts as the placeholder until fetchMedia loads an image.
        imageView.setImageResource(R.color.lite_x);

        playerView = new AppVideoView(context);
        playerView.setLayoutParams(FrameParams.get(-1, -1));
        if (isMaterial) playerView.setElevation(5);
        playerView.setBackgroundResource(R.color.black);
        // Hidden until fetchMedia finds the category has a link.
        playerView.setVisibility(GONE);

        frame.addView(imageView);
        frame.addView(playerView);

        return frame;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int position) {
        // Custom AppText tab views are created once, with each page title, and later only their
        // alpha changes: 1 for the selected tab, 0.5 for the rest.
        for (int i = 0; i < tabStrip.getTabCount(); i++) {
            AppText tabView;
            if (!init) {
                tabView = new AppText(context);
                tabView.setTextColor(Color.DKGRAY);
                tabView.setMaxLines(1);
                tabView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                tabView.setGravity(Gravity.CENTER);
                tabView.setText(pager.getAdapter().getPageTitle(i));
                tabView.setPadding(0, 0, 0, 0);
                tabStrip.getTabAt(i).setCustomView(tabView);
            } else tabView = (AppText) tabStrip.getTabAt(i).getCustomView();
            tabView.setAlpha(i == position ? 1 : .5f);
        }
        init = true;


        // Entering comments fades the button in; leaving comments (currentPosition still holds the
        // old page here) fades it out and hides it when the animation ends; any other change keeps
        // it hidden.
        if (position == TAB_COMMENT) {
            addComment.setVisibility(VISIBLE);
            YoYo.with(Techniques.FadeInUp).duration(200).playOn(addComment);
        } else if (currentPosition == TAB_COMMENT) {
            addComment.setVisibility(VISIBLE);
            YoYo.with(Techniques.FadeOutDown).duration(200).onEnd(new YoYo.AnimatorCallback() {
                @Override
                public void call(Animator animator) {
                    addComment.setVisibility(GONE);
                }
            }).playOn(addComment);
        } else addComment.setVisibility(GONE);
        // Updated only after the animation choice above, which needs the previous page.
        currentPosition = position;
        // Skipped until create() has built the about page, because fetch calls about.fetch on its
        // first run.
        if (about != null) fetch();
    }

    private CategoryAbout about;

    @Override
    public void setRefreshing(boolean refreshing) {
        super.setRefreshing(refreshing);
        refresh.setRefreshing(refreshing);
    }

    /**
     * Jumps to the steps page; any Throwable is printed and swallowed.
     */
    public void onSwitchTab() {
        try {
            if (pager != null) {
                pager.setCurrentItem(TAB_STEPS);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void fetch() {
        // A null tag marks the first fetch since construction or reset; setting it makes title,
        // media and about load only once.
        if (getTag() == null) {
            setTag("View");
            title.setText(context.category.getContent_title());
            fetchMedia();
            about.fetch();
        }
        // The about page has no entry and returns here, as does any list already tagged as loaded.
        RecyclerView view = map.get(currentPosition);
        if (view == null || view.getTag() != null) return;
        switch (currentPosition) {
            case TAB_COMMENT:
                context.getComments();
                break;
            case TAB_SIMILAR:
                context.getRelated();
                break;
            case TAB_STEPS:
                context.getContents();
                break;
        }
    }

    /**
     * Clears the view tag and the similar and steps tags so the next fetch reloads them; the
     * comments tag is kept. If the similar list has not been created yet, the NullPointerException
     * is caught before the steps tag is cleared.
     */
    public void reset() {
        try {
            setTag(null);
            map.get(TAB_SIMILAR).setTag(null);
            map.get(TAB_STEPS).setTag(null);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void fetchMedia() {
        // A linked category shows the video player; otherwise the picture is loaded, falling back
        // to the poster when the picture is null.
        if (context.category.hasLink()) {
            playerView.setVisibility(VISIBLE);
            playerView.fetch(context.category);
        } else {
            context.loadImage(context.category.getContent_picture() != null ? context.category.getContent_picture() : context.category.getContent_poster(), imageView);
        }
    }

    /**
     * Page 0 replaces the comment list and later pages append: 10 comments on page 0, then 5 on
     * page 1, leave 15 rows. The holder shows only while the list is empty.
     */
    public void fetch(Comment[] list) {
        RecyclerView view = map.get(TAB_COMMENT);
        if (view == null) return;

        view.setTag("View");

        if (context.commentPage == 0) ((ItemAdaptor) view.getAdapter()).getList().clear();

        Collections.addAll(((ItemAdaptor) view.getAdapter()).getList(), list);

        view.getAdapter().notifyDataSetChanged();
        if (holder != null) holder.setVisibility(((ItemAdaptor) view.getAdapter()).getList().size() > 0 ? GONE : VISIBLE);
    }

    /**
     * steps selects the steps list, otherwise the similar list; it is rebuilt from scratch on
     * every call.
     */
    public void fetch(Content[] list, boolean steps) {
        RecyclerView view = map.get(steps ? TAB_STEPS : TAB_SIMILAR);
        if (view == null) return;

        view.setTag("View");

        ((ItemAdaptor) view.getAdapter()).getList().clear();

        for (Content content : list) {
            // Drops the category itself, so 5 results that include it show 4; each content id must
            // be non-null for this equals call.
            if (!content.getContent_id().equals(context.category.getContent_id())) {
                ((ItemAdaptor) view.getAdapter()).getList().add(content);
            }
        }

        view.getAdapter().notifyDataSetChanged();
    }
}
