/*
 * Builds a screen that shows one scrolling list whose header and contents depend on the list type
 * held by AppInstance: favorites, recent content, user summaries, or a collection's content. The
 * constructor picks the adapter mode, then stacks an optional status-bar strip, a toolbar header
 * and a pull-to-refresh RecyclerView. The owning activity loads data and pushes it in through the
 * fetch overloads, each of which rewrites or appends to the one shared row list and then notifies
 * the adapter. For recent content and summaries, reaching the bottom of the list asks the activity
 * for the next page while haveMore reports that rows remain.
 */
package com.drarotro.android.view;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.drarotro.android.R;
import com.drarotro.android.activity.DataListActivity;
import com.drarotro.android.adaptor.ItemAdaptor;
import com.drarotro.android.adaptor.SpinnerAdaptor;
import com.drarotro.android.instance.AppInstance;
import com.drarotro.android.lib.BaseView;
import com.drarotro.android.lib.params.RelativeParams;
import com.drarotro.android.lib.params.ToolbarParams;
import com.drarotro.android.lib.ui.AppSwipeRefresh;
import com.drarotro.android.lib.ui.AppToolbar;
import com.drarotro.android.lib.ui.text.AppText;
import com.drarotro.android.model.Collection;
import com.drarotro.android.model.FavoriteList;
import com.drarotro.android.model.Session;
import com.drarotro.android.model.Summary;
import com.drarotro.android.model.SummaryList;
import com.drarotro.android.model.VideoList;

import java.util.ArrayList;
import java.util.Collections;

public class DataListView extends BaseView<DataListActivity> {

    /**
     * View id given to the toolbar so the refresh container can be laid out relative to it.
     */
    private static final int HEADER = 491848;

    /**
     * Title text view, kept only for the summary type so fetch(SummaryList) can rewrite it with
     * the total count.
     */
    private AppText tv;
    private AppSwipeRefresh refresh;

    private ItemAdaptor adaptor;
    /**
     * Rows currently shown; the adapter is built on this same instance, so it must be changed in
     * place and never reassigned.
     */
    private ArrayList<Object> list = new ArrayList<>();
    /**
     * Full content of the current collection, the source the filter spinner copies from.
     */
    private ArrayList<Object> all = new ArrayList<>();
    /**
     * Count of non-null summaries received so far over all pages; it is never reset, and haveMore
     * compares it with the activity's total because one summary can add two rows.
     */
    private int size;

    /**
     * The adapter is created before anything else because container() attaches it to the
     * RecyclerView; favorites and recent content share mode 7, summaries use 0 and every other
     * type uses 8.
     */
    public DataListView(DataListActivity context) {
        super(context);
        if (AppInstance.getInstance().getType() == DataListActivity.Type.FAVORITE) {
            adaptor = new ItemAdaptor(context, 7, list);
        } else if (AppInstance.getInstance().getType() == DataListActivity.Type.RECENT_STEPS) {
            adaptor = new ItemAdaptor(context, 7, list);
        } else if (AppInstance.getInstance().getType() == DataListActivity.Type.SUMMARY) {
            adaptor = new ItemAdaptor(context, 0, list);
        } else {
            adaptor = new ItemAdaptor(context, 8, list);
        }
        setBackgroundResource(R.color.lite);

        if (isMaterial) {
            addView(statusBar());
        }

        addView(header());
        addView(container());
    }

    private View statusBar() {
        View view = new View(context);
        view.setId(45334353);
        if (isMaterial) {
            view.setElevation(8.0F);
        }
        view.setBackgroundResource(R.drawable.gradient);
        view.setLayoutParams(RelativeParams.get(-1, context.getStatusBarSize()));
        return view;
    }

    private View header() {
        AppToolbar view = new AppToolbar(context);
        view.setId(HEADER);
        view.setLayoutParams(RelativeParams.get(-1, toolbar_size, new long[]{3L, 45334353L}));
        view.setBackgroundResource(R.drawable.gradient);

        view.setBackButton(21).setRotation(180);
        if (AppInstance.getInstance().getType() == DataListActivity.Type.FAVORITE) {
            view.setText("مورد علاقه", 21);
        } else if (AppInstance.getInstance().getType() == DataListActivity.Type.RECENT_STEPS) {
            view.setText("جدیدترین محتوا", 21);
        } else if (AppInstance.getInstance().getType() == DataListActivity.Type.SUMMARY) {
            // Only this branch keeps the text view, for the count update in fetch(SummaryList).
            tv = view.setText("تجربه های کاربران", 21);
        } else {
            // The filter spinner appears only when a collection is set, since filtering works on
            // the content copied into all from a Collection.
            if (AppInstance.getInstance().getCollection() != null) {
                view.addView(filter());
                view.setText(AppInstance.getInstance().getCollection().getTop_category_name(), 21);
            } else {
                view.setText("دوره های آموزشی مس به طلا", 21);
            }
        }

        return view;
    }

    private View filter() {
        final String[] list = new String[]{
                "همه محتوا", "محتوای رایگان", "محتوای غیر رایگان"
        };

        AppCompatSpinner filter = new AppCompatSpinner(context);
        filter.setLayoutParams(ToolbarParams.get(toPx(135), -2, new int[]{0, 0, 0, 0}, 19));
        filter.setAdapter(new SpinnerAdaptor(context, list));
        filter.setSelection(0);
        // Each selection reruns fetch with no collection, so position 0, 1 or 2 shows all items,
        // only Session items, or only non-Session items from all.
        filter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                fetch(null, position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        return filter;
    }

    private View container() {
        refresh = new AppSwipeRefresh(context);
        refresh.setLayoutParams(RelativeParams.get(-1, -1, new long[]{3L, HEADER}));

        // Pull-to-refresh reloads only favorites; for other types the gesture has no listener
        // here.
        if (AppInstance.getInstance().getType() == DataListActivity.Type.FAVORITE) {
            refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    context.getFavorite();
                }
            });
        }

        RecyclerView recycle = new RecyclerView(context);
        recycle.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        recycle.setLayoutManager(new LinearLayoutManager(context));
        recycle.setHasFixedSize(true);
        recycle.setAdapter(adaptor);

        if (AppInstance.getInstance().getType() == DataListActivity.Type.RECENT_STEPS
                || AppInstance.getInstance().getType() == DataListActivity.Type.SUMMARY) {
            recycle.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView rv, int newState) {
                    super.onScrollStateChanged(rv, newState);
                    // canScrollVertically(1) is false once the list is at its bottom; no request
                    // is made while a refresh is showing or when haveMore reports nothing left.
                    if (!rv.canScrollVertically(1) && !refresh.isRefreshing() && haveMore()) {
                        // A positive recent total selects the recent feed; only when it is zero
                        // does a positive summary total select summaries.
                        if (context.size > 0) {
                            context.getRecent();
                        } else if (context.summarySize > 0) {
                            context.getSummaries();
                        }
                    }
                }
            });
        }

        refresh.addView(recycle);
        return refresh;
    }

    /**
     * Recent content compares shown rows with the activity's total, while summaries compare the
     * summary counter; for example size 10 with summarySize 25 gives true, and list.size() 50 with
     * a recent total of 50 gives false.
     */
    private boolean haveMore() {
        return (context.size > 0 && list.size() < context.size)
                || (context.summarySize > 0 && size < context.summarySize);
    }

    /**
     * refresh is null only until container() has run inside the constructor.
     */
    public void setRefreshing(boolean refreshing) {
        if (refresh != null) {
            refresh.setRefreshing(refreshing);
        }
    }

    /**
     * Replaces the rows with favorite sessions followed by favorite videos; each non-null item
     * gets a new Collection whose top category name is the favorites label, while null entries are
     * still added as rows.
     */
    public void fetch(FavoriteList session) {
        list.clear();
        if (session != null && session.getSessions() != null) {
            for (Session item : session.getSessions()) {
                if (item != null) {
                    Collection box = new Collection();
                    box.setTop_category_name("مورد علاقه");
                    item.setCollection_object(box);
                }
            }
            Collections.addAll(list, session.getSessions());
        }
        if (session != null && session.getVideos() != null) {
            for (Session item : session.getVideos()) {
                if (item != null) {
                    Collection box = new Collection();
                    box.setTop_category_name("مورد علاقه");
                    item.setCollection_object(box);
                }
            }
            Collections.addAll(list, session.getVideos());
        }
        adaptor.notifyDataSetChanged();
    }

    /**
     * With a collection, copies its full content into all and shows everything; with null,
     * rebuilds the rows from all by filter[0], and a missing filter or a value other than 0, 1 or
     * 2 leaves the list empty.
     */
    public void fetch(Collection data, int... filter) {
        list.clear();
        if (data != null) {
            all.clear();
            for (Object item : data.getContentFull()) {
                all.add(item);
            }
            list.addAll(all);
        } else {
            if (filter != null && filter.length > 0) {
                switch (filter[0]) {
                    case 0:
                        list.addAll(all);
                        break;
                    case 1:
                        for (Object item : all) {
                            if (item != null && item instanceof Session) {
                                list.add(item);
                            }
                        }
                        break;
                    case 2:
                        for (Object item : all) {
                            if (item != null && !(item instanceof Session)) {
                                list.add(item);
                            }
                        }
                        break;
                }
            }
        }
        adaptor.notifyDataSetChanged();
    }

    /**
     * Replaces the rows with a copy of the given items; null gives an empty list.
     */
    public void fetch(ArrayList data) {
        list.clear();
        if (data != null) {
            for (Object item : data) {
                list.add(item);
            }
        }
        adaptor.notifyDataSetChanged();
    }

    /**
     * Appends without clearing, so successive pages of recent videos accumulate; findCollection
     * receives the new items before they are added.
     */
    public void fetch(VideoList session) {
        if (session != null && session.getVideos() != null) {
            ArrayList<Session> archives = new ArrayList<>();
            Collections.addAll(archives, session.getVideos());
            AppInstance.getInstance().findCollection(archives);
            list.addAll(archives);
        }
        adaptor.notifyDataSetChanged();
    }

    /**
     * Appends one main row per non-null summary plus an answer row when summary_answer is not
     * blank; three summaries with two answers add five rows and raise size by three.
     */
    public void fetch(SummaryList data) {
        if (data != null && data.getSummaries() != null) {
            for (Summary item : data.getSummaries()) {
                if (item != null) {
                    size++;
                    list.add(item.getMain());
                    if (item.getSummary_answer() != null && item.getSummary_answer().trim().length() > 0) {
                        list.add(item.getAnswer());
                    }
                }
            }
        }
        // The header count uses the overall total reported by the response, not the number of rows
        // received.
        if (tv != null && data != null) {
            tv.setText("تجربه های کاربران (" + DataListActivity.format(data.getAll_summaries()) + ")");
        }
        adaptor.notifyDataSetChanged();
    }

}
