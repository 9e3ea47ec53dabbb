/*
 * Builds the home page: a coordinator layout whose collapsing app bar holds an auto-advancing
 * banner slider with a circle indicator, a scrolling column of horizontal sections below it, and a
 * floating button that opens the download screen. Data loads as a chain: fetch() starts the first
 * of five steps whose flag is still false. Each step's onResult sets its flag and calls fetch()
 * again, so banners, latest items, categories, summaries and grouped contents arrive in that
 * order. An error or lost connection hides the spinner and hands the callback to the activity,
 * whose retry reruns only the failed step before the chain resumes. Each section is a Data record
 * kept in dataMap and stays hidden until a step fills it.
 */
package drarotro.view.main;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import me.relex.circleindicator.CircleIndicator;
import me.relex.circleindicator.Config;

import drarotro.R;
import drarotro.activity.DataListActivity;
import drarotro.activity.DownloadActivity;
import drarotro.activity.MainActivity;
import drarotro.adaptor.HorizontalAdaptor;
import drarotro.instance.AppInstance;
import drarotro.lib.BaseView;
import drarotro.lib.oracle.interfaces.ResultInterface;
import drarotro.lib.params.CoordinatorParams;
import drarotro.lib.params.FrameParams;
import drarotro.lib.params.LinearParams;
import drarotro.lib.params.RelativeParams;
import drarotro.lib.ui.AppSwipeRefresh;
import drarotro.lib.ui.text.AppText;
import drarotro.model.Banner;
import drarotro.model.Comment;
import drarotro.model.Content;
import drarotro.model.Filter;
import drarotro.view.custom.AppSlider;

public class HomeView extends MainPage {
    
    /**
     * Ids for the three fixed sections. Generated sections use their index in the contents array,
     * which starts at 0, so these negative values cannot clash in dataMap or in the more button's
     * switch.
     */
    private static final int RECENT = -1;
    private static final int PACKS = -2;
    private static final int SUMMARIES = -3;
    
    /**
     * part() registers every section it builds under its id, and the fetch steps look up the fixed
     * sections here to fill and reveal them. A generated section whose id is already present
     * replaces the earlier entry.
     */
    private HashMap<Integer, Data> dataMap = new HashMap<>();
    
    private AppSwipeRefresh refresh;
    
    private AppSlider slider;
    private CircleIndicator circleIndicator;
    
    /**
     * One flag per loading step, checked in this order by fetch(). Each is set on any successful
     * result, even when the data turns out null, so the chain moves past empty responses.
     */
    private boolean fetchedBanner;
    private boolean fetchedLatest;
    private boolean fetchedCategories;
    private boolean fetchedSummaries;
    private boolean fetchedContents;
    
    /**
     * Kept from getCategories so that getContents, which runs later in the chain, can place each
     * category under its parent content; it stays null if that step returned no data.
     */
    private Content[] categories;
    /**
     * Set by getContents and read by its background thread to build the grouped sections.
     */
    private Content[] contents;
    
    /**
     * Holds the box of generated sections; each successful getContents empties it and adds a
     * freshly built box.
     */
    private FrameLayout dataContainer;
    
    /**
     * The download button is added after the main container so it is drawn above the scrolling
     * content. fetch() then starts the loading chain as soon as the view exists.
     */
    public HomeView(MainActivity context) {
        super(context);
    
        // Main container
        addView(container());
    
        // Download manager
        addView(downloadManager());
    
        // Fetch data
        fetch();
    }
    
    /**
     * Builds a pill-shaped label, toPx(40) high and aligned to the parent's bottom left, that
     * opens DownloadActivity when tapped. Elevation is applied only when isMaterial is true.
     */
    private View downloadManager() {
        AppText appText = new AppText(context);
        if(isMaterial) appText.setElevation(tiny);
        appText.setLayoutParams(RelativeParams.get(
            WRAP_CONTENT,
            toPx(40),
            new int[]{medium + small, medium, margin, medium + small},
            new long[]{RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.ALIGN_PARENT_BOTTOM}));
        appText.setBackgroundResource(R.drawable.shape_circle_freestyle);
        appText.setGravity(Gravity.CENTER);
        appText.setTextColor(Color.WHITE);
        appText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        appText.setMaxLines(1);
        appText.setText("دانلودهای من");
        appText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.redirect(DownloadActivity.class);
            }
        });
        appText.setPadding(margin, 0, margin, 0);
        
        return appText;
    }
    
    /**
     * The body goes into a CoordinatorLayout so that its scrolling behavior can link scrolling to
     * the collapsing app bar.
     */
    private View container() {
        CoordinatorLayout container = new CoordinatorLayout(context);
        container.setLayoutParams(RelativeParams.get(MATCH_PARENT, MATCH_PARENT));
    
        // App bar
        container.addView(appBar());
        
        // Nested
        container.addView(nested());
        
        return container;
    }
    
    private View nested() {
        // Refresh
        refresh = new AppSwipeRefresh(context);
        // ScrollingViewBehavior places this view below the AppBarLayout and lets scrolling in the
        // NestedScrollView inside it collapse and expand the bar.
        refresh.setLayoutParams(CoordinatorParams.get(MATCH_PARENT,
            WRAP_CONTENT,
            new AppBarLayout.ScrollingViewBehavior()));
        // The pull gesture is disabled; the spinner is driven only through setRefreshing while a
        // step loads.
        refresh.setEnabled(false);
        
        // Scroll
        NestedScrollView scroll = new NestedScrollView(context);
        scroll.setLayoutParams(new ViewGroup.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        scroll.setSmoothScrollingEnabled(true);
        scroll.setVerticalScrollBarEnabled(false);
        
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setLayoutParams(new FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        
        // Recent
        container.addView(part(new Data(RECENT, "جدیدترین محتوا")));
        // Packs
        container.addView(part(new Data(PACKS, "دوره‌های آموزشی مس به طلا")));
        // Summaries
        container.addView(part(new Data(SUMMARIES, "تجربه‌های منتخب")));
        
        // The generated sections go below the three fixed ones. part() has already registered the
        // fixed ones in dataMap and hidden them until their data arrives.
        container.addView(dataContainer());
        
        scroll.addView(container);
        refresh.addView(scroll);
        
        return refresh;
    }
    
    private View dataContainer() {
        dataContainer = new FrameLayout(context);
        dataContainer.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT));
        
        return dataContainer;
    }
    
    /**
     * A spacer as tall as toolbar_size; getContents appends it after the last generated section.
     */
    private View space() {
        Space space = new Space(context);
        space.setLayoutParams(LinearParams.get(MATCH_PARENT, toolbar_size));
        
        return space;
    }
    
    private View appBar() {
        AppBarLayout appBar = new AppBarLayout(context);
        // The bar height is nine sixteenths of dimen[0], truncated to an int: with dimen[0] at
        // 1080 this is 1080 * 9 / 16 = 607.5, so 607.
        appBar.setLayoutParams(CoordinatorParams.get(MATCH_PARENT, (int) (dimen[0] * 9 / 16f)));
        
        // Collapsing toolbar
        appBar.addView(collapsing());
        
        return appBar;
    }
    
    private View collapsing() {
        CollapsingToolbarLayout collapsing = new CollapsingToolbarLayout(context);
        AppBarLayout.LayoutParams layoutParams = new AppBarLayout.LayoutParams(MATCH_PARENT,
            MATCH_PARENT);
        // SCROLL lets the bar scroll away with the content, and EXIT_UNTIL_COLLAPSED stops it at
        // its collapsed height instead of letting it leave the screen.
        layoutParams.setScrollFlags(
            AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
                | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
        collapsing.setLayoutParams(layoutParams);
        
        collapsing.addView(slider());
        
        return collapsing;
    }
    
    private View slider() {
        FrameLayout container = new FrameLayout(context);
        CollapsingToolbarLayout.LayoutParams params = new CollapsingToolbarLayout.LayoutParams(
            MATCH_PARENT,
            MATCH_PARENT);
        // In parallax mode the slider frame moves more slowly than the bar while the bar
        // collapses.
        params.setCollapseMode(CollapsingToolbarLayout.LayoutParams.COLLAPSE_MODE_PARALLAX);
        container.setLayoutParams(params);
        
        // Slider
        slider = new AppSlider(context);
        slider.setBackgroundResource(R.color.black);
        slider.setLayoutParams(FrameParams.get(MATCH_PARENT, MATCH_PARENT));
        
        // Indicator
        circleIndicator = new CircleIndicator(context);
        if(isMaterial) circleIndicator.setElevation(tiny);
        circleIndicator.setLayoutParams(FrameParams.get(WRAP_CONTENT,
            WRAP_CONTENT,
            new int[]{0, 0, 0, medium},
            Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM));
        Config.Builder builder = new Config.Builder();
        // Dot size comes from small and spacing from tiny, both read from the activity.
        builder.width(context.small)
            .height(context.small)
            .margin(context.tiny)
            .animator(R.animator.scale_with_alpha)
            .animatorReverse(0);
        // Selected and unselected dots share one drawable, so the current page is marked only by
        // the scale_with_alpha animator.
        builder.drawable(R.drawable.white_radius).drawableUnselected(R.drawable.white_radius);
        circleIndicator.initialize(builder.build());
        
        container.addView(slider);
        container.addView(circleIndicator);
        
        return container;
    }
    
    /**
     * Wraps a header and a horizontal list into one section and starts it as GONE. It records the
     * container in the Data so a fetch step can reveal it later. Registering in dataMap here is
     * what lets the steps find the fixed sections by id.
     */
    private View part(Data data) {
        // Container
        LinearLayout container = new LinearLayout(context);
        container.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT));
        container.setOrientation(LinearLayout.VERTICAL);
        
        // Header
        container.addView(header(data.label, data));
        
        // Data
        container.addView(data(data));
        
        container.setVisibility(View.GONE);
        data.setParent(container);
        
        dataMap.put(data.id, data);
        
        return container;
    }
    
    /**
     * The more button and the title are separate RelativeLayout children pinned to opposite sides,
     * so their add order only decides which one draws on top if they meet.
     */
    private View header(String title, Data data) {
        // Container
        RelativeLayout container = new RelativeLayout(context);
        container.setLayoutParams(LinearParams.get(MATCH_PARENT,
            WRAP_CONTENT,
            new int[]{0, medium, 0, 0}));
        
        // Header more
        container.addView(headerMore(data));
        
        // Header title
        container.addView(headerText(false, title));
        
        return container;
    }
    
    private View headerMore(Data data) {
        LinearLayout more = new LinearLayout(context);
        more.setOrientation(LinearLayout.HORIZONTAL);
        more.setLayoutParams(RelativeParams.get(toPx(50),
            WRAP_CONTENT,
            new int[]{medium, 0, medium, 0},
            new long[]{RelativeLayout.CENTER_VERTICAL, RelativeLayout.ALIGN_PARENT_LEFT}));
        if(isMaterial) {
            more.setBackground(context.getWideRipple());
        }
        else {
            more.setBackgroundResource(context.getBackground());
        }
        
        // The tap stores which list to show in AppInstance before redirecting. The fixed ids map
        // to their own list types, and any other id is a generated section, which also passes its
        // content. Any Throwable is only printed, so a failed tap does nothing further.
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    switch(data.id) {
                        case RECENT:
                            AppInstance.getInstance().setType(DataListActivity.Type.RECENT);
                            break;
                        case PACKS:
                            AppInstance.getInstance().setType(DataListActivity.Type.PACKS);
                            break;
                        case SUMMARIES:
                            AppInstance.getInstance().setType(DataListActivity.Type.SUMMARIES);
                            break;
                        default:
                            AppInstance.getInstance().setType(DataListActivity.Type.CONTENTS);
                            AppInstance.getInstance().setContent(data.content);
                    }
        
                    context.redirect(DataListActivity.class);
                }
                catch(Throwable t) {
                    t.printStackTrace();
                }
            }
        });
        
        more.addView(chevron());
        
        more.addView(spaceH());
        
        more.addView(headerText(true, "بیشتر"));
        
        return more;
    }
    
    private View chevron() {
        View view = new View(context);
        // A margin-sized square, centered vertically beside the label.
        view.setLayoutParams(LinearParams.get(margin, margin, Gravity.CENTER_VERTICAL));
        view.setBackgroundResource(R.drawable.ic_chevron_left);
        
        return view;
    }
    
    /**
     * smallSize selects the style for the more label inside the horizontal LinearLayout; otherwise
     * this builds the bold section title for the RelativeLayout header. Each branch uses the
     * layout params class of the parent that receives the view, so the branch must match where the
     * result is added.
     */
    private View headerText(boolean smallSize, String title) {
        AppText headerTitle = new AppText(context);
        headerTitle.setGravity(Gravity.CENTER);
        headerTitle.setMaxLines(1);
    
        if(smallSize) {
            headerTitle.setLayoutParams(LinearParams.get(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER_VERTICAL));
            headerTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
            headerTitle.setTextColor(Color.GRAY);
        }
        else {
            headerTitle.setLayoutParams(RelativeParams.get(WRAP_CONTENT,
                WRAP_CONTENT,
                new int[]{medium, medium, medium, medium},
                new long[]{RelativeLayout.CENTER_VERTICAL, RelativeLayout.ALIGN_PARENT_RIGHT}));
            headerTitle.setTextColor(Color.DKGRAY);
            headerTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            headerTitle.setTypeface(context.getTypeface(), Typeface.BOLD);
        }
        headerTitle.setText(title);
        
        return headerTitle;
    }
    
    private View data(Data data) {
        RecyclerView list = new RecyclerView(context);
        // Horizontal with reverseLayout set to true, so the first item sits at the right end and
        // the list scrolls toward the left.
        list.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, true));
        list.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT));
        list.setHasFixedSize(true);
        // The adaptor holds the section's own arrayList, which the fetch steps refill in place
        // before notifying it. The third argument is true only for the summaries section.
        list.setAdapter(new HorizontalAdaptor(context, data.arrayList, data.id == SUMMARIES));
        
        data.setRecyclerView(list);
        
        return list;
    }
    
    @Override
    public void setRefreshing(boolean refreshing) {
        // Calls the inherited version as well as toggling this page's spinner.
        super.setRefreshing(refreshing);
        refresh.setRefreshing(refreshing);
    }
    
    @Override
    public void fetch() {
        // Starts the first step whose flag is still false. Trace: on the first call only
        // fetchedBanner is false, so getBanners runs. Its result sets that flag and calls fetch()
        // again, which now reaches getLatest, and so on until the result of getContents lands in
        // the final branch.
        if(!fetchedBanner) {
            getBanners();
        }
        else if(!fetchedLatest) {
            getLatest();
        }
        else if(!fetchedCategories) {
            getCategories();
        }
        else if(!fetchedSummaries) {
            getSummaries();
        }
        else if(!fetchedContents) {
            getContents();
        }
        else {
            // Reached once all five flags are set, including on any later call. It only hides the
            // spinner, one second later.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    setRefreshing(false);
                }
            }, 1000);
        }
    }
    
    private void getBanners() {
        // Full filter
        Filter filter = Filter.full();
        context.oracle().getBanners(new ResultInterface() {
            @Override
            public void onBefore() {
                setRefreshing(true);
            }
            
            @Override
            public void onPermit(int i) {
            }
            
            @Override
            public void onResult(String result) {
                fetchedBanner = true;
                
                // Extract JSON
                final Banner banner = BaseView.GSON.fromJson(result, Banner.class);
                final Banner[] data = banner != null ? banner.getData() : null;
                ArrayList list = new ArrayList<>();
                // An empty body or a missing data array leaves the slider list empty, like the other
                // steps.
                if(data != null) Collections.addAll(list, data);
                
                // Set slider list
                slider.setAuto(true);
                // The listener indexes the parsed array by slide position, which lines up because
                // list was filled from data in the same order. A slide whose content or content id
                // is null does nothing when tapped.
                slider.setListener(new AppSlider.Listener() {
                    @Override
                    public void onClick(int position) {
                        Content content = data[position].getContent();
                        if(content == null || content.getContent_id() == null) return;
                        
                        content.redirect(context);
                    }
                });
                slider.setData(list);
                
                // Set indicator
                circleIndicator.setViewPager(slider);
                
                // Advances the chain to getLatest now that fetchedBanner is set.
                fetch();
            }
            
            @Override
            public void onError(String error) {
                setRefreshing(false);
                
                context.showError(this, error);
            }
            
            @Override
            public void onConnection() {
                setRefreshing(false);
                
                context.showConnection(this);
            }
            
            @Override
            public void onRetry() {
                // Retries only this step; its own success continues the chain.
                getBanners();
            }
        }, filter);
    }
    
    private void getLatest() {
        Filter filter = new Filter();
        filter.setLimit_by(10);
        filter.setContent_type(0);
        filter.setOrder_by("create_at");
        filter.setSort_by("des");
        context.oracle().getContents(new ResultInterface() {
            @Override
            public void onBefore() {
                setRefreshing(true);
            }
            
            @Override
            public void onPermit(int i) {
            }
            
            @Override
            public void onResult(String result) {
                fetchedLatest = true;
                
                Content[] data = BaseView.GSON.fromJson(result, Content.class).getData();
                // When data is null the RECENT section stays hidden, but the flag is already set,
                // so the chain still moves on.
                if(data != null) {
                    Data recent = dataMap.get(RECENT);
                    RecyclerView list = recent.recyclerView;
                    // Cleared and refilled in place because the adaptor holds this very list.
                    // notifyDataSetChanged redraws it, and the section is then made visible.
                    recent.arrayList.clear();
                    Collections.addAll(recent.arrayList, data);
                    list.getAdapter().notifyDataSetChanged();
                    recent.parent.setVisibility(View.VISIBLE);
                }
                
                fetch();
            }
            
            @Override
            public void onError(String error) {
                setRefreshing(false);
                
                context.showError(this, error);
            }
            
            @Override
            public void onConnection() {
                setRefreshing(false);
                
                context.showConnection(this);
            }
            
            @Override
            public void onRetry() {
                getLatest();
            }
        }, filter);
    }
    
    private void getCategories() {
        // Full filter
        Filter filter = Filter.full();
        filter.setContent_type(2);
        filter.setOrder_by("priority");
        filter.setSort_by("des");
        context.oracle().getContents(new ResultInterface() {
            @Override
            public void onBefore() {
                setRefreshing(true);
            }
            
            @Override
            public void onPermit(int i) {
            }
            
            @Override
            public void onResult(String result) {
                fetchedCategories = true;
                
                // Stored in the field rather than a local because getContents later groups these
                // categories under their parent contents.
                categories = BaseView.GSON.fromJson(result, Content.class).getData();
                if(categories != null) {
                    Data packs = dataMap.get(PACKS);
                    RecyclerView list = packs.recyclerView;
                    packs.arrayList.clear();
                    Collections.addAll(packs.arrayList, categories);
                    list.getAdapter().notifyDataSetChanged();
                    packs.parent.setVisibility(View.VISIBLE);
                }
                
                fetch();
            }
            
            @Override
            public void onError(String error) {
                setRefreshing(false);
                
                context.showError(this, error);
            }
            
            @Override
            public void onConnection() {
                setRefreshing(false);
                
                context.showConnection(this);
            }
            
            @Override
            public void onRetry() {
                getCategories();
            }
        }, filter);
    }
    
    private void getSummaries() {
        Filter filter = new Filter();
        filter.setLimit_by(10);
        filter.setOrder_by("create_at");
        filter.setSort_by("des");
        // Summaries come from getPublicSummaries and are parsed as Comment items. The raw
        // arrayList accepts them, and the SUMMARIES adaptor was built with its summaries flag set.
        context.oracle().getPublicSummaries(new ResultInterface() {
            @Override
            public void onBefore() {
                setRefreshing(true);
            }
            
            @Override
            public void onPermit(int i) {
            }
            
            @Override
            public void onResult(String result) {
                fetchedSummaries = true;
                
                Comment[] data = BaseView.GSON.fromJson(result, Comment.class).getData();
                if(data != null) {
                    Data summaries = dataMap.get(SUMMARIES);
                    RecyclerView list = summaries.recyclerView;
                    summaries.arrayList.clear();
                    Collections.addAll(summaries.arrayList, data);
                    list.getAdapter().notifyDataSetChanged();
                    summaries.parent.setVisibility(View.VISIBLE);
                }
                
                fetch();
            }
            
            @Override
            public void onError(String error) {
                setRefreshing(false);
                
                context.showError(this, error);
            }
            
            @Override
            public void onConnection() {
                setRefreshing(false);
                
                context.showConnection(this);
            }
            
            @Override
            public void onRetry() {
                getSummaries();
            }
        }, filter);
    }
    
    private void getContents() {
        // Full filter
        Filter filter = Filter.full();
        filter.setContent_type(3);
        filter.setOrder_by("priority");
        filter.setSort_by("des");
        // Asks for type 3 contents by priority with filter_by CHILDREN; each item's getContents()
        // list is appended to its section below.
        filter.setFilter_by("CHILDREN");
        context.oracle().getContents(new ResultInterface() {
            @Override
            public void onBefore() {
                setRefreshing(true);
            }
            
            @Override
            public void onPermit(int i) {
            }
            
            @Override
            public void onResult(String result) {
                fetchedContents = true;
                
                contents = BaseView.GSON.fromJson(result, Content.class).getData();
                if(contents != null) {
                    // The sections are built on a new thread, and the finished box is handed to
                    // the UI thread. fetch() below runs without waiting for that thread, so the
                    // final spinner hide can be scheduled before the box is attached.
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
    
                            LinearLayout box = new LinearLayout(context);
                            box.setOrientation(LinearLayout.VERTICAL);
                            box.setLayoutParams(FrameParams.get(MATCH_PARENT, WRAP_CONTENT));
                            
                            // counter is the item's index in contents and becomes the section id.
                            // It grows even when an item is skipped, so ids match array positions:
                            // skipping the second of three items leaves ids 0 and 2.
                            int counter = 0;
                            for(Content content : contents) {
                                ArrayList<Content> list = new ArrayList<>();
                                
                                // Categories whose parent is this content
                                if(categories != null) {
                                    // Collects the categories whose parent's content id equals
                                    // this item's id, skipping any category without a parent or
                                    // parent id. Example: with categories A and B under this item
                                    // and C under another, list starts as A, B.
                                    for(Content category : categories) {
                                        if(category.getParent() == null ||
                                            category.getParent().getContent_id() == null) continue;
        
                                        if(!category.getParent()
                                            .getContent_id()
                                            .equals(content.getContent_id())) continue;
        
                                        list.add(category);
                                    }
                                }
                                
                                // The item's own children follow its categories. An item that ends
                                // up with an empty list gets no section.
                                Collections.addAll(list, content.getContents());
                                if(list.size() > 0) {
                                    final View part = part(new Data(content, list, counter));
                                    // Shown at once, unlike the fixed sections, because its list
                                    // is already filled.
                                    part.setVisibility(View.VISIBLE);
                                    box.addView(part);
                                }
                                
                                counter++;
                            }
                            
                            // The spacer goes after the last section.
                            box.addView(space());
                            
                            context.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Old generated sections are removed first, so a rebuild
                                    // replaces the previous box rather than adding to it.
                                    dataContainer.removeAllViews();
                                    dataContainer.addView(box);
                                }
                            });
                        }
                    }.start();
                }
                
                fetch();
            }
            
            @Override
            public void onError(String error) {
                setRefreshing(false);
                
                context.showError(this, error);
            }
            
            @Override
            public void onConnection() {
                setRefreshing(false);
                
                context.showConnection(this);
            }
            
            @Override
            public void onRetry() {
                getContents();
            }
        }, filter);
    }
    
    /**
     * Per-section state: the view that is shown or hidden, its RecyclerView, the list shared with
     * the adaptor, the header label, the id used for dataMap and the more button, and, for
     * generated sections, the content they belong to.
     */
    private class Data {
        
        private View parent;
        private RecyclerView recyclerView;
        private Content content;
        /**
         * Raw type because it holds Content items in most sections and Comment items in the
         * summaries section.
         */
        private ArrayList arrayList;
        private String label;
        private int id;
        
        public View getParent() {
            return parent;
        }
        
        public void setParent(View parent) {
            this.parent = parent;
        }
        
        public RecyclerView getRecyclerView() {
            return recyclerView;
        }
        
        public void setRecyclerView(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }
        
        public int getId() {
            return id;
        }
        
        public void setId(int id) {
            this.id = id;
        }
        
        public Content getContent() {
            return content;
        }
        
        public void setContent(Content content) {
            this.content = content;
        }
        
        public String getLabel() {
            return label;
        }
        
        public void setLabel(String label) {
            this.label = label;
        }
        
        public void setArrayList(ArrayList<Content> arrayList) {
            this.arrayList = arrayList;
        }
        
        public ArrayList getArrayList() {
            return arrayList;
        }
        
        /**
         * Generated section: the label comes from the content's title, and the list is the one
         * already built from its categories and children.
         */
        public Data(Content content, ArrayList arrayList, int id) {
            this.arrayList = arrayList;
            this.content = content;
            this.label = content.getContent_title();
            this.id = id;
        }
        
        /**
         * Fixed section: starts with an empty list that its fetch step fills later. content stays
         * null, and the more button's switch never reaches its default branch for these ids.
         */
        public Data(int id, String label) {
            this.arrayList = new ArrayList<>();
            this.label = label;
            this.id = id;
        }
    }
}
