/*
 * Builds the whole screen for one session in code and keeps it in step with the data held by the
 * SessionActivity. The layout is a status bar, a toolbar with share and favourite buttons, a
 * swipe-refresh wrapper around a CoordinatorLayout (a collapsing media header with pinned tabs
 * over a three-page ViewPager), and a bottom comment button. The last pager page is a scroll view
 * of session cards whose attachment to the window triggers fetch() and the activity's request; the
 * first two pages are comment lists filled through fetchComments(), one page at a time. Page
 * selection updates the tab labels, shows or hides the comment button and starts the first comment
 * load for a list.
 */
package drarotro.view;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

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
import drarotro.activity.SessionActivity;
import drarotro.adaptor.ItemAdaptor;
import drarotro.lib.BaseView;
import drarotro.lib.params.CoordinatorParams;
import drarotro.lib.params.FrameParams;
import drarotro.lib.params.RelativeParams;
import drarotro.lib.params.ToolbarParams;
import drarotro.lib.ui.AppButton;
import drarotro.lib.ui.AppHolder;
import drarotro.lib.ui.AppSwipeRefresh;
import drarotro.lib.ui.AppToolbar;
import drarotro.lib.ui.text.AppClickableText;
import drarotro.lib.ui.text.AppText;
import drarotro.model.Comment;
import drarotro.view.custom.AppVideoView;
import drarotro.view.custom.CustomAppBarBehaviour;
import drarotro.view.custom.dialog.CommentDialog;
import drarotro.view.custom.session.CardAttachment;
import drarotro.view.custom.session.CardBuy;
import drarotro.view.custom.session.CardDetail;

/**
 * Acts as its own ViewPager page listener so that tab styling, the comment button and lazy comment
 * loading all follow the selected page.
 */
public class SessionView extends BaseView<SessionActivity> implements ViewPager.OnPageChangeListener {

    /**
     * Id given to the top toolbar so the refresh container can be laid out relative to it.
     */
    private static final int HEADER = 14784574;

    private CardDetail cardDetail;
    private AppClickableText addComment;
    private CardAttachment cardAttachment;
    private CardBuy cardBuy;
    private AppSwipeRefresh refresh;
    private ViewPager pager;
    private TabLayout tabStrip;
    /**
     * Set after the first onPageSelected call, once each tab has been given its custom text view;
     * later calls reuse those views.
     */
    private boolean init;
    private int currentPosition;
    public NestedScrollView scrollView;
    private CustomAppBarBehaviour behavior;
    public boolean expanded;
    /**
     * RecyclerViews of the comment pages, keyed by pager position; filled by createPage and read
     * by onPageSelected and fetchComments.
     */
    private HashMap<Integer, RecyclerView> recyclerMap = new HashMap<>();
    /**
     * Paging counter per comment list: reset to 0 when the page is created and raised by one each
     * time the list is scrolled to its end, so 0 means a fresh first load.
     */
    public HashMap<Integer, Integer> recyclerMapPage = new HashMap<>();
    /**
     * Empty-state placeholders keyed by the same positions as recyclerMap.
     */
    private HashMap<Integer, AppHolder> holderMap = new HashMap<>();
    /**
     * Tab strip height is 90% of the toolbar height, truncated; with a toolbar_size of 56 this
     * gives 50.
     */
    private int tabSize = (int) (0.9f * toolbar_size);
    private AppButton fave;
    private ImageView imageView;
    private AppVideoView playerView;
    private AppBarLayout appBarLayout;

    public SessionView(SessionActivity context) {
        super(context);
        // The custom app bar behaviour starts with scrolling off, so the header cannot be dragged
        // open until fetch() finds the session accessible.
        behavior = new CustomAppBarBehaviour(context);
        behavior.setScrollBehavior(false);
        setBackgroundResource(R.color.white);
        if (isMaterial) addView(statusBar());
        addView(header());
        // container() must come after header(), since its layout params refer to the HEADER id.
        addView(container());
        // Added last, and hidden until a comment page is selected after the data is fetched.
        addView(sendComment());
        setFocusableInTouchMode(true);
        setFocusable(true);
    }

    private View sendComment() {
        //Button
        addComment = new AppClickableText(context);
        if (isMaterial)
            addComment.setElevation(5f);
        addComment.setId(R.id.comment);
        addComment.setLayoutParams(RelativeParams.get(-1, toPx(50), 12));
        addComment.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        addComment.setTextColor(Color.WHITE);
        addComment.setBackgroundResource(R.drawable.gradient);
        addComment.setIcon(margin, R.mipmap.icon_comment);
        addComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button is only shown on pages 0 and 1, so the two-argument dialog serves
                // page 0 and the flagged one serves page 1.
                CommentDialog commentDialog = pager.getCurrentItem() == 0 ? new CommentDialog(context, context.session) : new CommentDialog(context, context.session, true);
                commentDialog.show();
            }
        });
        addComment.setVisibility(View.GONE);
        return addComment;
    }

    private View statusBar() {
        View statusBar = new View(context);
        statusBar.setId(R.id.status_bar);
        if (isMaterial)
            statusBar.setElevation(8);
        statusBar.setBackgroundResource(R.drawable.gradient);
        statusBar.setLayoutParams(RelativeParams.get(-1, context.getStatusBarSize()));
        return statusBar;
    }

    private View header() {
        //Container
        AppToolbar header = new AppToolbar(context);
        header.setId(HEADER);
        // Full width, one toolbar_size high.
        header.setLayoutParams(RelativeParams.get(-1, toolbar_size, 3, R.id.status_bar));
        header.setBackgroundResource(R.drawable.gradient);
        //Buttons
        header.addView(buttons());
        //Back button
        AppButton back = header.setBackButton(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        back.setRotation(180);
        return header;
    }

    private View buttons() {
        //Container
        FrameLayout buttons = new FrameLayout(context);
        // Wraps both action buttons at the left edge of the toolbar, vertically centred.
        buttons.setLayoutParams(FrameParams.get(-2, -2, Gravity.LEFT | Gravity.CENTER_VERTICAL));
        //Buttons
        buttons.addView(appButton(true));
        buttons.addView(appButton(false));
        //Return
        return buttons;
    }

    /**
     * Creates the share button when isShare is true, otherwise the favourite button, which is also
     * kept in fave so fetchFavorite can change its icon.
     */
    private View appButton(final boolean isShare) {
        //Container
        AppButton button = new AppButton(context);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both actions are ignored while the refresh indicator is showing, that is, while
                // a load is running.
                if (refresh.isRefreshing()) return;
                if (isShare)
                    context.share(context.session);
                else
                    context.setState(SessionActivity.StateType.FAVE);
            }
        });
        //Image
        if (isShare) {
            button.setImageResource(R.mipmap.icon_search);
            button.setLayoutParams(FrameParams.get(toolbar_size, toolbar_size, new int[]{0, 0, 0, 0}, Gravity.CENTER_VERTICAL));
            button.setImageResource(R.drawable.icon_share);
        } else {
            // The left margin is one button width minus medium, so the favourite button sits
            // beside the share button and overlaps it by medium.
            button.setLayoutParams(FrameParams.get(toolbar_size, toolbar_size, new int[]{toolbar_size - medium, 0, 0, 0}, Gravity.CENTER_VERTICAL));
            // Starts blank; fetchFavorite sets the real icon once the session is known.
            button.setImageResource(R.color.transparent);
            fave = button;
        }
        //Return
        return button;
    }

    private View container() {
        //Container
        refresh = new AppSwipeRefresh(context);
        refresh.setLayoutParams(RelativeParams.get(-1, -1, 3, HEADER, 2, R.id.comment));
        // Pull-to-refresh gestures are off; the widget is only driven through setRefreshing as a
        // loading indicator.
        refresh.setEnabled(false);
        CoordinatorLayout container = new CoordinatorLayout(context);
        container.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        container.addView(appBar());
        container.addView(pager());
        // The coordinator is wrapped so one indicator covers the header and every pager page.
        refresh.addView(container);
        //Return
        return refresh;
    }

    private View appBar() {
        //Header bar
        appBarLayout = new AppBarLayout(context);
        // Height is a 16:9 area based on dimen[0], plus the tab strip; with dimen[0] of 1080 and
        // tabSize of 50 that is 607 + 50 = 657 pixels.
        appBarLayout.setLayoutParams(CoordinatorParams.get(-1,
                (int) (9f * dimen[0] / 16f) + tabSize,
                behavior));
        //Layout
        appBarLayout.addView(collapsing());
        //Collapsed by default
        appBarLayout.setExpanded(false);
        //Return
        return appBarLayout;
    }

    private View collapsing() {
        //Collapsing
        CollapsingToolbarLayout collapsing = new CollapsingToolbarLayout(context);
        AppBarLayout.LayoutParams parameters = new AppBarLayout.LayoutParams(-1, -1);
        // The media scrolls away with the content but stops at the collapsed height, leaving the
        // pinned tabs on screen.
        parameters.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
        collapsing.setLayoutParams(parameters);
        //Players
        collapsing.addView(player());
        //Tabs
        collapsing.addView(tabs());
        return collapsing;
    }

    private View tabs() {
        //Container
        AppToolbar toolbar = new AppToolbar(context);
        CollapsingToolbarLayout.LayoutParams parameters = new CollapsingToolbarLayout.LayoutParams(-1, tabSize);
        parameters.setCollapseMode(CollapsingToolbarLayout.LayoutParams.COLLAPSE_MODE_PIN);
        // Pinned to the bottom of the collapsing area, so the tabs stay visible when the header is
        // collapsed.
        parameters.gravity = Gravity.BOTTOM;
        toolbar.setLayoutParams(parameters);
        toolbar.setBackgroundResource(R.color.white);
        if (isMaterial)
            toolbar.setElevation(10f);
        //Tabs
        tabStrip = new TabLayout(context);
        tabStrip.setLayoutParams(ToolbarParams.get(-1, -1));
        // Fixed mode spreads the three tabs evenly over the width.
        tabStrip.setTabMode(TabLayout.MODE_FIXED);
        tabStrip.setSelectedTabIndicatorHeight(tiny);
        tabStrip.setSelectedTabIndicatorColor(color(R.color.colorPrimary));
        toolbar.addView(tabStrip);
        //Return
        return toolbar;
    }

    private View player() {
        //Container
        FrameLayout player = new FrameLayout(context);
        CollapsingToolbarLayout.LayoutParams parameters = new CollapsingToolbarLayout.LayoutParams(-1, -1);
        parameters.setCollapseMode(CollapsingToolbarLayout.LayoutParams.COLLAPSE_MODE_PARALLAX);
        // Leaves room for the tab strip so the image and video are not covered by it.
        parameters.bottomMargin = tabSize;
        player.setLayoutParams(parameters);
        //Image
        imageView = new ImageView(context);
        imageView.setLayoutParams(FrameParams.get(-1, -1));
        // Black until fetchMedia loads a picture into it.
        imageView.setImageResource(R.color.black);
        //Player
        playerView = new AppVideoView(context);
        if (isMaterial) playerView.setElevation(5f);
        playerView.setLayoutParams(FrameParams.get(-1, -1));
        // Hidden until fetchMedia finds a playable content format.
        playerView.setVisibility(View.GONE);
        //Add
        player.addView(imageView);
        player.addView(playerView);
        //Return
        return player;
    }

    private View pager() {
        //Container
        pager = new ViewPager(context);
        // Lets the pager scroll under the app bar, which drives the collapse.
        pager.setLayoutParams(CoordinatorParams.get(-1, -1, new AppBarLayout.ScrollingViewBehavior()));
        pager.addOnPageChangeListener(this);
        // A limit of 5 is above the page count of 3, so every page stays alive once built and the
        // recycler and holder maps stay valid.
        pager.setOffscreenPageLimit(5);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = createPage(position);
                container.addView(view, 0);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                switch (position) {
                    default:
                        // Position 2, the session page, falls through to this default title.
                        return "جلسه";
                    case 0:
                        return "نظرات";
                    case 1:
                        return "تجربه کاربران";
                }
            }

            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return object == view;
            }
        });
        // Requires tabs() to have run first; appBar() is added to the coordinator before pager(),
        // so tabStrip already exists.
        tabStrip.setupWithViewPager(pager);
        // Opens on the last page, the session details; with 3 pages that is position 2.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        //Return
        return pager;
    }

    private View nested() {
        //Container
        scrollView = new NestedScrollView(context) {
            @Override
            public void onAttachedToWindow() {
                super.onAttachedToWindow();
                fetch();
                context.sendRequest();
            }
        };
        scrollView.setLayoutParams(CoordinatorParams.get(-1, -1,
                new AppBarLayout.ScrollingViewBehavior()));
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setSmoothScrollingEnabled(true);
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setLayoutParams(new FrameLayout.LayoutParams(-1, -2));
        cardBuy = new CardBuy(context);
        cardDetail = new CardDetail(context);
        cardAttachment = new CardAttachment(context);
        container.addView(cardDetail);
        container.addView(cardBuy);
        container.addView(cardAttachment);
        scrollView.addView(container);
        // Starts invisible; only the cards are created here, the data comes later through fetch().
        scrollView.setVisibility(View.INVISIBLE);
        //Return
        return scrollView;
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        refresh.setRefreshing(refreshing);
    }

    /**
     * The last position returns the session scroll view; every other position builds a comment
     * list with its empty placeholder and registers both in the maps.
     */
    private View createPage(final int postion) {
        if (pager.getAdapter().getCount() - 1 == postion)
            return nested();
        //Container
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setLayoutParams(CoordinatorParams.get(-1, -2, new AppBarLayout.ScrollingViewBehavior()));
        //List
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerMap.put(postion, recyclerView);
        // A newly built list starts at page 0, so the first fetchComments for it replaces the list
        // rather than appending.
        recyclerMapPage.put(postion, 0);
        recyclerView.setLayoutParams(FrameParams.get(-1, -2));
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads the next page only when the list cannot scroll down any further, the
                // session data is fetched, no load is running and the list already has items, so
                // an empty list never pages.
                if (!recyclerView.canScrollVertically(1) && context.isFetched &&
                        !refresh.isRefreshing() && recyclerView.getAdapter().getItemCount() > 0) {
                    // The counter is raised before the request so fetchComments appends the
                    // results instead of clearing.
                    int page = recyclerMapPage.get(postion);
                    recyclerMapPage.put(postion, page + 1);
                    context.getComments(postion);
                }
            }
        });
        //Adapter
        recyclerView.setAdapter(new ItemAdaptor(context, 0, new ArrayList<>()));
        //View
        frameLayout.addView(recyclerView);
        //Empty placeholder
        frameLayout.addView(holder(postion));
        //Return
        return frameLayout;
    }

    private View holder(int postion) {
        //Container
        AppHolder holder = new AppHolder(context, postion == 0 ? "اولین دیدگاه را ثبت کنید!" : "اولین تجربه را ثبت کنید!");
        // Centred horizontally and pushed down by a big top margin.
        holder.setLayoutParams(FrameParams.get(-1, -2, new int[]{0, big, 0, 0}, Gravity.CENTER_HORIZONTAL));
        //Add
        holderMap.put(postion, holder);
        //Return
        return holder;
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        // Gives the selected tab full opacity and every other tab half opacity.
        for (int position = 0; position < tabStrip.getTabCount(); position++) {
            AppText text;
            // The custom text views are built only on the first selection and read back from the
            // tabs later.
            if (!init) {
                text = new AppText(context);
                text.setTextColor(Color.DKGRAY);
                text.setMaxLines(1);
                text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                text.setGravity(Gravity.CENTER);
                text.setText(pager.getAdapter().getPageTitle(position));
                tabStrip.getTabAt(position).setCustomView(text);
                // Padding is cleared after the view is attached to the tab.
                text.setPadding(0, 0, 0, 0);
            } else text = ((AppText) tabStrip.getTabAt(position).getCustomView());
            text.setAlpha(position == i ? 1f : .5f);
        }
        init = true;
        currentPosition = i;
        // Nothing past this point runs before the session data is fetched, so the button stays
        // hidden and no comments load.
        if (context.isFetched) {
            if (currentPosition == 0 || currentPosition == 1) {
                if (currentPosition == 0)
                    addComment.setText("ثبت دیدگاه من");
                else
                    addComment.setText("ثبت خلاصه و تجربه من");
                addComment.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInUp)
                        .duration(200)
                        .playOn(addComment);
            } else
                addComment.setVisibility(View.GONE);
            RecyclerView recyclerView = recyclerMap.get(currentPosition);
            // A null tag means fetchComments has never filled this list, so its first load happens
            // when the page is first selected; the session page has no entry and is skipped.
            if (recyclerView != null && recyclerView.getTag() == null)
                context.getComments(currentPosition);
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void fetch() {
        // Detail card is refreshed in every case; the rest waits until the session data is
        // fetched.
        cardDetail.fetch();
        if (context.isFetched) {
            // A null accessible flag is treated like false.
            if (context.session.getAccessible() != null && context.session.getAccessible()) {
                cardAttachment.fetch();
                cardBuy.fetch(View.GONE);
                // With access, the buy card is hidden, the header is opened with animation and can
                // be scrolled, and the media is loaded.
                appBarLayout.setExpanded(true, true);
                behavior.setScrollBehavior(true);
                fetchMedia();
            } else {
                cardBuy.fetch(View.VISIBLE);
                // Without access, the buy card is shown and the header stays collapsed and locked.
                appBarLayout.setExpanded(false);
                behavior.setScrollBehavior(false);
            }
            fetchFavorite();
        }
    }

    public void fetchFavorite() {
        // The outlined icon is the default; the filled one is used only when stats and the
        // favourite flag are both present and true.
        int favorite = R.drawable.ic_favorite_border;
        if (context.session.getStats() != null && context.session.getStats().getRecord_favorite() != null && context.session.getStats().getRecord_favorite())
            favorite = R.drawable.ic_favorite;
        fave.setImageResource(favorite);
    }

    /**
     * The position must belong to a comment page that has already been built, since both maps are
     * read without null checks.
     */
    public void fetchComments(Comment[] comments, int position) {
        RecyclerView recyclerView = recyclerMap.get(position);
        // Marks the list as loaded so onPageSelected does not request its first page again.
        recyclerView.setTag("View");
        // Page 0 replaces the list contents; higher pages append, for example page 1 adds the next
        // batch after the first.
        if (recyclerMapPage.get(position) == 0)
            ((ItemAdaptor) recyclerView.getAdapter()).getList().clear();
        Collections.addAll(((ItemAdaptor) recyclerView.getAdapter()).getList(), comments);
        recyclerView.getAdapter().notifyDataSetChanged();
        // Placeholder is shown only when the list holds no items after the update.
        holderMap.get(position).setVisibility(((ItemAdaptor) recyclerView.getAdapter()).getList().size() <= 0 ? View.VISIBLE : View.GONE);
    }

    public void fetchMedia() {
        cardDetail.fetchMedia();
        //Formats 0 and 1 are played in the player, the rest show a picture
        if (context.session.getContent_format() == 0 || context.session.getContent_format() == 1) {
            playerView.setVisibility(View.VISIBLE);
            playerView.fetch(context.session);
        } else {
            playerView.setVisibility(View.GONE);
            // Uses the content picture and falls back to the poster when the picture is null.
            context.loadImage(context.session.getContent_picture() != null ? context.session.getContent_picture() : context.session.getContent_poster(), imageView);
            // For picture content, the activity is set to its finished state here, right after the
            // image load is started.
            context.setState(SessionActivity.StateType.FINISH);
        }
    }

    public void release() {
        // Only the detail card is released here.
        cardDetail.release();
    }
}
