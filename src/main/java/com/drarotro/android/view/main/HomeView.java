/*
 * Builds a home screen: a swipe-to-refresh page under a collapsing banner slider, with a floating
 * downloads button, and loads its content through a chain of requests. The constructor lays out
 * the views and then calls fetch, which runs checkBanners, then checkSteps, then checkCategories.
 * Each of these steps skips its request when its parsed reply is already cached in a field;
 * otherwise it parses the JSON reply with Gson before moving on. fetchTemp and fetchCategories
 * fill the collection sections on a background thread, and checkSummaries appends the summaries
 * section. Every section comes from part, which pairs a header row with a horizontal list.
 */
package com.drarotro.android.view.main;

import android.graphics.Color;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.Toast;

import com.google.gson.Gson;
import com.drarotro.android.R;
import com.drarotro.android.activity.DataListActivity;
import com.drarotro.android.activity.DownloadActivity;
import com.drarotro.android.activity.MainActivity;
import com.drarotro.android.adaptor.HorizontalAdaptor;
import com.drarotro.android.instance.AppInstance;
import com.drarotro.android.instance.UserInstance;
import com.drarotro.android.lib.oracle.ResultInterface;
import com.drarotro.android.lib.params.CoordinatorParams;
import com.drarotro.android.lib.params.FrameParams;
import com.drarotro.android.lib.params.LinearParams;
import com.drarotro.android.lib.params.RelativeParams;
import com.drarotro.android.lib.ui.AppSwipeRefresh;
import com.drarotro.android.lib.ui.text.AppText;
import com.drarotro.android.model.Banner;
import com.drarotro.android.model.BannerList;
import com.drarotro.android.model.Category;
import com.drarotro.android.model.Collection;
import com.drarotro.android.model.Step;
import com.drarotro.android.model.Summary;
import com.drarotro.android.model.SummaryList;
import com.drarotro.android.model.VideoList;
import com.drarotro.android.view.custom.AppSlider;

import java.util.ArrayList;
import java.util.Collections;

import me.relex.circleindicator.CircleIndicator;

/**
 * Every network callback below drives the one spinner held in refresh. The fetchedTemp and
 * fetchedCategories flags decide whether the collection area gets rebuilt.
 */
public class HomeView extends MainPage {

    /**
     * Cached replies. A non-null bannerList makes checkBanners skip its request, and a non-null
     * summaryList keeps fetchCategories from calling checkSummaries.
     */
    private BannerList bannerList;
    private SummaryList summaryList;

    /**
     * Vertical column inside the scroll view: the recent section comes first, then dataContainer,
     * then summaries sections appended at the end.
     */
    private LinearLayout box;
    /**
     * Recent-steps section, built hidden and shown by checkSteps only when at least one video
     * arrives.
     */
    private View stepViews;
    /**
     * Set by fetchTemp so that a later first fetchCategories run does not rebuild the area from
     * collectionArray.
     */
    private boolean fetchedTemp;
    /**
     * Becomes true after the first fetchCategories run that finds collectionArray non-null.
     */
    private boolean fetchedCategories;
    /**
     * Its children are replaced as a whole by each fillWithCollection run.
     */
    private FrameLayout dataContainer;

    /**
     * The views must exist before fetch runs, because its callbacks touch refresh, slider,
     * circleIndicator and stepAdaptor.
     */
    public HomeView(MainActivity context) {
        super(context);
        addView(container());
        // Added after the container, so it comes later in child order and is drawn above the page.
        addView(downloadManager());
        fetch();
    }

    /**
     * Returns a single-line rounded label pinned to the bottom-left corner that leads to saved
     * downloads.
     */
    private View downloadManager() {
        AppText managerText = new AppText(context);

        if (isMaterial)
            managerText.setElevation(tiny);

        ViewGroup.LayoutParams managerParams = RelativeParams.get(ViewGroup.LayoutParams.WRAP_CONTENT, toPx(40), new int[]{medium + small, medium, margin, medium + small}, new long[]{RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.ALIGN_PARENT_BOTTOM});
        managerText.setLayoutParams(managerParams);
        managerText.setBackgroundResource(R.drawable.shape_circle_freestyle);
        managerText.setGravity(Gravity.CENTER);
        managerText.setTextColor(Color.WHITE);
        managerText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
        managerText.setMaxLines(1);
        managerText.setText("دانلودهای من");
        managerText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With zero saved collections it shows a short toast instead of opening
                // DownloadActivity.
                if (UserInstance.getCollections(context).size() == 0)
                    context.toast("جلسه ای ذخیره نشده است.", Toast.LENGTH_SHORT);
                else
                    context.redirect(DownloadActivity.class);
            }
        });
        managerText.setPadding(margin, 0, margin, 0);
        return managerText;
    }

    /**
     * Swipe container shared by every request callback. It is assigned in nested, which the
     * constructor reaches before fetch.
     */
    private AppSwipeRefresh refresh;

    private View container() {
        CoordinatorLayout container = new CoordinatorLayout(context);
        container.setLayoutParams(RelativeParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(appBar());
        container.addView(nested());

        return container;
    }

    private View nested() {
        refresh = new AppSwipeRefresh(context);
        // ScrollingViewBehavior places the refresh layout below the app bar and lets its scrolling
        // collapse the app bar.
        ViewGroup.LayoutParams refreshParams = CoordinatorParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, new AppBarLayout.ScrollingViewBehavior());
        refresh.setLayoutParams(refreshParams);
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull reruns the chain, but cached steps are skipped. For example, with
                // bannerList and stepList both set, it goes straight to checkCategories, which
                // only stops the spinner if the activity has already fetched.
                checkBanners();
            }
        });

        // Shows the spinner at once when the activity already has a request in flight.
        if (((MainActivity) context).requesting)
            refresh.setRefreshing(true);

        NestedScrollView scrollView = new NestedScrollView(context);
        ViewGroup.LayoutParams scrollParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        scrollView.setLayoutParams(scrollParams);
        scrollView.setSmoothScrollingEnabled(true);
        scrollView.setVerticalScrollBarEnabled(false);

        box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams boxParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        box.setLayoutParams(boxParams);

        // Recent section: its Data has a null list and isRecent set, so its items come only from
        // checkSteps through stepAdaptor. Because it is the first part built, its adapter becomes
        // stepAdaptor.
        stepViews = part(new Data(null, "جدیدترین محتوا", true), false);
        box.addView(stepViews);
        box.addView(dataContainer());

        scrollView.addView(box);
        refresh.addView(scrollView);

        return refresh;
    }

    private View dataContainer() {
        dataContainer = new FrameLayout(context);
        ViewGroup.LayoutParams dataContainerParams = LinearParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dataContainer.setLayoutParams(dataContainerParams);
        return dataContainer;
    }

    private View space() {
        Space space = new Space(context);
        ViewGroup.LayoutParams spaceParams = LinearParams.get(ViewGroup.LayoutParams.MATCH_PARENT, toolbar_size);
        space.setLayoutParams(spaceParams);

        return space;
    }

    private View appBar() {
        AppBarLayout appBar = new AppBarLayout(context);
        // App bar fixed at 180dp; its only child is the collapsing layout holding the slider.
        ViewGroup.LayoutParams appBarHeight = CoordinatorParams.get(ViewGroup.LayoutParams.MATCH_PARENT, toPx(180));
        appBar.setLayoutParams(appBarHeight);
        appBar.addView(collapsing());

        return appBar;
    }

    private View collapsing() {
        CollapsingToolbarLayout collapsing = new CollapsingToolbarLayout(context);
        AppBarLayout.LayoutParams collapsingParams = new AppBarLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The app bar scrolls away with the content until it is collapsed.
        collapsingParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
        collapsing.setLayoutParams(collapsingParams);
        collapsing.addView(slider());

        return collapsing;
    }

    private AppSlider slider;

    private CircleIndicator circleIndicator;

    /**
     * Returns a slider that fills the collapsing area, with indicator dots overlaid at bottom
     * center. Both are stored in fields so setAdaptor can fill and bind them later.
     */
    private View slider() {
        FrameLayout imageContainer = new FrameLayout(context);
        CollapsingToolbarLayout.LayoutParams imageContainerParams = new CollapsingToolbarLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        imageContainerParams.setCollapseMode(2);
        imageContainer.setLayoutParams(imageContainerParams);

        slider = new AppSlider(context);
        slider.setBackgroundResource(R.color.black);
        slider.setLayoutParams(FrameParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        circleIndicator = new CircleIndicator(context);

        if (isMaterial)
            circleIndicator.setElevation(tiny);

        circleIndicator.setLayoutParams(FrameParams.get(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{0, 0, 0, medium}, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        circleIndicator.configureIndicator(small, small, tiny, R.animator.scale_with_alpha, 0, R.drawable.white_radius, R.drawable.white_radius);

        imageContainer.addView(slider);

        imageContainer.addView(circleIndicator);

        return imageContainer;
    }

    /**
     * Every section is returned hidden. Callers decide visibility: checkSteps and checkSummaries
     * by list size, fillWithCollection always visible.
     */
    private View part(Data data, boolean isSummary) {
        LinearLayout boxPart = new LinearLayout(context);
        ViewGroup.LayoutParams boxPartParams = LinearParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        boxPart.setLayoutParams(boxPartParams);
        boxPart.setOrientation(LinearLayout.VERTICAL);

        boxPart.addView(header(data.label, data));
        boxPart.addView(data(data, isSummary));
        boxPart.setVisibility(View.GONE);
        return boxPart;
    }

    /**
     * Header row: the title is aligned right and the "more" button left.
     */
    private View header(String content, Data data) {
        RelativeLayout head = new RelativeLayout(context);
        ViewGroup.LayoutParams headParams = LinearParams.get(ViewGroup.LayoutParams.MATCH_PARENT, toPx(50));
        head.setLayoutParams(headParams);

        head.addView(headerMore(data));
        head.addView(headerText(false, content));

        return head;
    }

    /**
     * Returns the 50dp tappable "more" button. What a tap opens depends on the section's isRecent
     * flag, label and collection.
     */
    private View headerMore(Data data) {
        int size = toPx(50);
        LinearLayout more = new LinearLayout(context);
        more.setOrientation(LinearLayout.HORIZONTAL);
        ViewGroup.LayoutParams moreParams = RelativeParams.get(size, size, new int[]{medium, 0, medium, 0}, new long[]{RelativeLayout.CENTER_VERTICAL, RelativeLayout.ALIGN_PARENT_LEFT});
        more.setLayoutParams(moreParams);

        if (isMaterial)
            more.setBackground(context.getWideRipple());
        else
            more.setBackgroundResource(context.getBackground());

        // For the category section, its list (or an empty list) is stored on
        // mainView.primaryContents when the header is built, not when it is clicked.
        if (data.label != null && data.label.equals("دوره های آموزشی مس به طلا")) {
            ((MainActivity) context).mainView.primaryContents = data.getArrayList();
        }

        more.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The recent section opens the recent-steps list without touching
                    // AppInstance's collection or category list.
                    if (data.isRecent) {
                        AppInstance.getInstance().setType(DataListActivity.Type.RECENT_STEPS);
                        context.redirect(DataListActivity.class);
                        return;
                    }

                    // Both are cleared first, so a selection made by an earlier tap does not carry
                    // into the list screen.
                    AppInstance.getInstance().setCollection(null);
                    AppInstance.getInstance().setCategoryList(null);

                    if (data.label != null && data.label.equals("تجربه های منتخب")) {
                        AppInstance.getInstance().setType(DataListActivity.Type.SUMMARY);
                        context.redirect(DataListActivity.class);
                    } else if (data.label != null && data.label.equals("دوره های آموزشی مس به طلا")) {
                        ((MainActivity) context).mainView.openContents();
                    } else {
                        // Other sections open a mixed list. A section built with a collection
                        // passes that collection; otherwise it passes its list, which getArrayList
                        // never returns as null.
                        AppInstance.getInstance().setType(DataListActivity.Type.MIX);

                        if (data.getCollection() != null)
                            AppInstance.getInstance().setCollection(data.getCollection());
                        else
                            AppInstance.getInstance().setCategoryList(data.getArrayList());

                        context.redirect(DataListActivity.class);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
        more.addView(chevron());

        more.addView(spaceH());

        more.addView(headerText(true, "بیشتر"));

        return more;
    }

    private View chevron() {
        View chevron = new View(context);
        ViewGroup.LayoutParams chevronParams = LinearParams.get(margin, margin, Gravity.CENTER_VERTICAL);
        chevron.setLayoutParams(chevronParams);
        chevron.setBackgroundResource(R.drawable.ic_chevron_left);

        return chevron;
    }

    /**
     * The params type must match the parent. The "more" label sits in headerMore's LinearLayout
     * and is small and gray; the title sits in the RelativeLayout header and is larger, dark gray
     * and aligned right.
     */
    private View headerText(boolean more, String content) {
        AppText headerText = new AppText(context);
        headerText.setGravity(Gravity.CENTER);
        headerText.setMaxLines(1);

        if (more) {
            ViewGroup.LayoutParams headerTextParams = LinearParams.get(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL);
            headerText.setLayoutParams(headerTextParams);
            headerText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11f);
            headerText.setTextColor(Color.GRAY);
        } else {
            ViewGroup.LayoutParams headerTextParams = RelativeParams.get(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{medium, 0, medium, 0}, new long[]{RelativeLayout.CENTER_VERTICAL, RelativeLayout.ALIGN_PARENT_RIGHT});
            headerText.setLayoutParams(headerTextParams);
            headerText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
            headerText.setTextColor(Color.DKGRAY);
        }

        headerText.setText(content);

        return headerText;
    }

    /**
     * Returns a horizontal list 150dp tall whose adapter starts with its own empty list.
     */
    private View data(Data data, boolean isSummary) {
        int itemSize = toPx(150);

        final ArrayList arrayList = new ArrayList();
        final HorizontalAdaptor adaptor = new HorizontalAdaptor(context, itemSize, arrayList, isSummary);
        // On each attach, the adapter list is reset to a copy of data.arrayList, posted to run
        // after attaching finishes. With a null list, as in the recent section, nothing is copied.
        RecyclerView recyclerView = new RecyclerView(context) {

            @Override
            protected void onAttachedToWindow() {
                super.onAttachedToWindow();

                if (data.arrayList != null)
                    post(new Runnable() {
                        @Override
                        public void run() {
                            arrayList.clear();
                            arrayList.addAll(data.arrayList);
                            adaptor.notifyDataSetChanged();
                        }
                    });
            }
        };

        // reverseLayout true lays items out from the right end of the row.
        RecyclerView.LayoutManager recentStepsManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, true);
        recyclerView.setLayoutManager(recentStepsManager);

        ViewGroup.LayoutParams recyclerViewParams = LinearParams.get(ViewGroup.LayoutParams.MATCH_PARENT, itemSize);
        recyclerView.setLayoutParams(recyclerViewParams);
        // The list's size does not depend on its content, since its height is fixed at itemSize.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adaptor);

        // The first list created belongs to the recent steps section
        if (!init) {
            stepAdaptor = (HorizontalAdaptor) recyclerView.getAdapter();
            init = true;
        }

        return recyclerView;
    }

    /**
     * Stays false until the first data call. This relies on nested building the recent section
     * before any other part.
     */
    private boolean init;
    private HorizontalAdaptor stepAdaptor;

    @Override
    public void fetch() {
        checkBanners();
    }

    private void checkBanners() {
        if (bannerList != null)
            checkSteps();
        else
            context.oracle().getBanners(new ResultInterface() {
                @Override
                public void onBefore() {
                    refresh.setRefreshing(true);
                }

                @Override
                public void onResult(String message) {
                    // Gson yields null for an empty reply. The chain then ends here: the spinner
                    // stops and checkSteps is not reached.
                    bannerList = new Gson().fromJson(message, BannerList.class);
                    if (bannerList == null) {
                        refresh.setRefreshing(false);
                        return;
                    }
                    // The slider is filled before the chain moves on to recent steps.
                    setAdaptor();
                    checkSteps();
                }

                @Override
                public void onError(String message) {
                    // onError and onConnection both stop the spinner and hand this callback to a
                    // snackbar. onRetry restarts this step.
                    refresh.setRefreshing(false);
                    context.showErrorSnack(this, message);
                }

                @Override
                public void onConnection() {
                    refresh.setRefreshing(false);
                    context.showConnectionSnack(this);
                }

                @Override
                public void onRetry() {
                    checkBanners();
                }
            });
    }

    private void checkSteps() {
        if (stepList != null)
            checkCategories();
        else
            context.oracle().getRecent(new ResultInterface() {
                @Override
                public void onBefore() {
                    refresh.setRefreshing(true);
                }

                @Override
                public void onResult(String message) {
                    // Replaces stepAdaptor's items with the videos and shows the section only when
                    // there are any. For example, zero videos keeps it hidden.
                    stepList = new Gson().fromJson(message, VideoList.class);
                    stepAdaptor.getList().clear();
                    Collections.addAll(stepAdaptor.getList(), stepList.getVideos());
                    stepAdaptor.notifyDataSetChanged();
                    stepViews.setVisibility(stepAdaptor.getList().size() > 0 ? View.VISIBLE : View.GONE);
                    // Lets AppInstance match the new recent items against collections before the
                    // chain continues.
                    AppInstance.getInstance().findCollection(stepAdaptor.getList());
                    checkCategories();
                }

                @Override
                public void onError(String message) {
                    refresh.setRefreshing(false);
                    context.showErrorSnack(this, message);
                }

                @Override
                public void onConnection() {
                    refresh.setRefreshing(false);
                    context.showConnectionSnack(this);
                }

                @Override
                public void onRetry() {
                    checkSteps();
                }
            }, new Step(1, 5));
    }

    /**
     * Cached recent-steps reply; a non-null value makes checkSteps skip getRecent.
     */
    private VideoList stepList;

    private void checkCategories() {
        // If the activity reports fetched, the chain ends by stopping the spinner. Otherwise the
        // activity sends its request and the spinner keeps running.
        if (((MainActivity) context).fetched) {
            refresh.setRefreshing(false);
        } else
            ((MainActivity) context).sendRequest();
    }

    private void setAdaptor() {
        // With no banners, the slider stays empty and the indicator stays unbound.
        if (bannerList.getBanners().length == 0)
            return;

        final ArrayList<Banner> list = new ArrayList<>();

        // Banners that are null or have no image are skipped, so click positions index the
        // filtered list. For example, if the second of three banners has no image, position 1
        // opens the third.
        for (Banner banner : bannerList.getBanners())
            if (banner != null && banner.getBanner_image() != null)
                list.add(banner);

        slider.setAuto(true);
        slider.setListener(new AppSlider.Listener() {
            @Override
            public void onClick(int position) {
                try {
                    // A failed redirect is printed and ignored.
                    list.get(position).redirect(context);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });

        slider.setData(list);

        circleIndicator.setViewPager(slider);
    }

    @Override
    public void setRefreshing(boolean state) {
        // refresh is null until container has run, so the guard covers calls that arrive before
        // then.
        if (refresh != null)
            refresh.setRefreshing(state);
    }

    /**
     * Each successful reply appends a new summaries section and a spacer to the end of box. A null
     * parse or null summaries gives an empty list, and the section stays hidden.
     */
    private void checkSummaries() {
        context.oracle().getSummaries(new ResultInterface() {
            @Override
            public void onBefore() {
                refresh.setRefreshing(true);
            }

            @Override
            public void onResult(String message) {
                summaryList = new Gson().fromJson(message, SummaryList.class);
                ArrayList<Summary> list = new ArrayList<Summary>();

                if (summaryList != null && summaryList.getSummaries() != null)
                    Collections.addAll(list, summaryList.getSummaries());

                View componentPart = part(new Data(list, "تجربه های منتخب", false), true);
                componentPart.setVisibility(list.size() > 0 ? View.VISIBLE : View.GONE);
                box.addView(componentPart);
                box.addView(space());

                // The spinner stops 1000 ms after the section is added rather than immediately.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refresh.setRefreshing(false);
                    }
                }, 1000);
            }

            @Override
            public void onError(String message) {
                refresh.setRefreshing(false);
                context.showErrorSnack(this, message);
            }

            @Override
            public void onConnection() {
                refresh.setRefreshing(false);
                context.showConnectionSnack(this);
            }

            @Override
            public void onRetry() {
                checkSummaries();
            }
        }, null);
    }


    @Override
    public void fetchTemp() {
        super.fetchTemp();
        AppInstance.getInstance().findCollection(stepAdaptor.getList());
        fillWithCollection(((MainActivity) context).collectionArrayTemp);
        fetchedTemp = true;
    }

    @Override
    public void fetchCategories() {
        super.fetchCategories();

        // First run with collectionArray ready: fill from it unless fetchTemp already did, load
        // summaries if they are missing, and mark categories as done.
        if (!fetchedCategories && ((MainActivity) context).collectionArray != null) {
            AppInstance.getInstance().findCollection(stepAdaptor.getList());

            if (!fetchedTemp)
                fillWithCollection(((MainActivity) context).collectionArray);

            if (summaryList == null)
                checkSummaries();

            fetchedCategories = true;
        } else if (summaryList == null)
            checkSummaries();
        else {
            // With everything loaded, stop the spinner. The collection lookup is rerun only once
            // categories have been filled.
            setRefreshing(false);

            if (fetchedCategories)
                AppInstance.getInstance().findCollection(stepAdaptor.getList());
        }
    }

    /**
     * Builds the section views on a new thread, then swaps them into dataContainer on the UI
     * thread. Because the old children are removed first, repeated calls do not stack sections.
     */
    private void fillWithCollection(final ArrayList<Collection> collectionArrayTemp) {
        Thread split = new Thread() {
            @Override
            public void run() {
                super.run();
                final LinearLayout linearLayout = new LinearLayout(context);
                ViewGroup.LayoutParams params = FrameParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                linearLayout.setLayoutParams(params);
                linearLayout.setOrientation(LinearLayout.VERTICAL);


                ArrayList<Category> list = new ArrayList<Category>();

                // Merges the categories of all collections into one list, skipping null
                // collections and those with null or empty categories.
                for (Collection collection : collectionArrayTemp)
                    if (collection != null && collection.getCategories() != null && collection.getCategories().length > 0) {
                        Collections.addAll(list, collection.getCategories());
                    }

                // The merged category section is shown even when its list is empty.
                View categoryPart = part(new Data(list, "دوره های آموزشی مس به طلا", false), false);
                categoryPart.setVisibility(View.VISIBLE);
                linearLayout.addView(categoryPart);


                for (Collection collection : collectionArrayTemp) {
                    // Like the loop above, this one skips null collections.
                    ArrayList contentMain = collection == null ? null : collection.getContentMain();

                    if (contentMain != null && contentMain.size() > 0) {
                        // One section per collection with content. Because its Data carries the
                        // collection, its "more" button opens a mixed list for that collection.
                        View part = part(new Data(collection, contentMain, collection.getTop_category_name()), false);
                        part.setVisibility(View.VISIBLE);
                        linearLayout.addView(part);
                    }
                }

                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dataContainer.removeAllViews();
                        dataContainer.addView(linearLayout);
                    }
                });
            }
        };

        split.start();
    }

    /**
     * Holds what one section shows. collection is set only for per-collection sections, and
     * isRecent only for the recent-steps section.
     */
    private class Data {
        private ArrayList arrayList;
        private Collection collection;
        private String label;
        private boolean isRecent;

        public Collection getCollection() {
            return collection;
        }

        public void setCollection(Collection collection) {
            this.collection = collection;
        }

        public void setArrayList(ArrayList arrayList) {
            this.arrayList = arrayList;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        /**
         * Never returns null; when no list is set, it returns a new empty list on each call.
         */
        public ArrayList getArrayList() {
            return arrayList == null ? new ArrayList() : arrayList;
        }

        /**
         * Used for per-collection sections; isRecent stays false.
         */
        public Data(Collection collection, ArrayList arrayList, String label) {
            this.collection = collection;
            this.arrayList = arrayList;
            this.label = label;
        }

        /**
         * Used for the recent, summaries and merged category sections; collection stays null.
         */
        public Data(ArrayList arrayList, String label, boolean isRecent) {
            this.arrayList = arrayList;
            this.isRecent = isRecent;
            this.label = label;
        }
    }
}
