/*
 * Shows one list chosen by the shared AppInstance state: favorites, recent items, summaries, a
 * collection's first top category, or a ready-made category list. onCreate picks the source once,
 * and each loader asks the oracle for its data, parses the reply with Gson and hands it to the
 * view's fetch, toggling the view's refreshing state around the call. Recent items and summaries
 * are paged ten at a time with separate counters, while favorites reload on a local broadcast.
 */
package com.drarotro.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.google.gson.Gson;
import com.drarotro.android.instance.AppInstance;
import com.drarotro.android.lib.BaseActivity;
import com.drarotro.android.lib.oracle.ResultInterface;
import com.drarotro.android.model.Collection;
import com.drarotro.android.model.FavoriteList;
import com.drarotro.android.model.Step;
import com.drarotro.android.model.Summary;
import com.drarotro.android.model.SummaryList;
import com.drarotro.android.model.VideoList;
import com.drarotro.android.view.DataListView;

public class DataListActivity extends BaseActivity {

    private DataListView dataListView;

    /**
     * Reloads favorites on an "UPDATE_" local broadcast; it is registered only when the list type
     * is FAVORITE.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getFavorite();
        }
    };

    /**
     * page and summaryPage count the pages already loaded; each request asks for the next one and
     * the counter rises only on success, so a failed load retries the same page.
     */
    private int page = 0;
    /**
     * size and summarySize hold the totals the server reports through getAll_videos and
     * getAll_summaries, and keep their last value when a reply parses to null.
     */
    public int size = 0;
    private int summaryPage = 0;
    public int summarySize = 0;

    @Override
    public void onCreate() {
        setFullScreenStatus();
        setStatusColor(0);

        setContentView();

        // The checks run in this order, so FAVORITE, RECENT_STEPS or SUMMARY wins over any stored
        // collection; other types fall to the collection, then the category list, and with neither
        // no load starts.
        if (AppInstance.getInstance().getType() == Type.FAVORITE) {
            LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("UPDATE_"));
            getFavorite();
        } else if (AppInstance.getInstance().getType() == Type.RECENT_STEPS) {
            getRecent();
        } else if (AppInstance.getInstance().getType() == Type.SUMMARY) {
            getSummaries();
        } else if (AppInstance.getInstance().getCollection() != null) {
            getCollection(AppInstance.getInstance().getCollection());
        } else if (AppInstance.getInstance().getCategoryList() != null) {
            // A category list already held in AppInstance is shown directly, with no server
            // request.
            dataListView.fetch(AppInstance.getInstance().getCategoryList());
        }
    }

    @Override
    protected void onDestroy() {
        // Called for every type, though only FAVORITE registers the receiver;
        // LocalBroadcastManager ignores a receiver it does not hold.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public View createViewObject() {
        dataListView = new DataListView(this);
        return dataListView;
    }

    public void getSummaries() {
        Summary request = new Summary();
        // With summaryPage at 0 the first request asks for page 1 with count 10; after it succeeds
        // summaryPage is 1 and the next call asks for page 2.
        request.setPage(summaryPage + 1);
        request.setCount(10);
        oracle().getSummaries(new ResultInterface() {
            @Override
            public void onBefore() {
                dataListView.setRefreshing(true);
            }

            @Override
            public void onResult(String result) {
                summaryPage++;
                SummaryList list = new Gson().fromJson(result, SummaryList.class);
                if (list != null)
                    summarySize = list.getAll_summaries();
                // fetch is called even when the reply parses to null.
                dataListView.fetch(list);
                // Successful loads keep the refresh indicator for 1000 ms; error and connection
                // callbacks hide it immediately.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dataListView.setRefreshing(false);
                    }
                }, 1000);
            }

            @Override
            public void onError(String result) {
                dataListView.setRefreshing(false);
                showError(this, result);
            }

            @Override
            public void onConnection() {
                dataListView.setRefreshing(false);
                showConnection(this);
            }

            @Override
            public void onRetry() {
                getSummaries();
            }
        }, request);
    }

    public void getRecent() {
        Step request = new Step();
        request.setPage(page + 1);
        request.setCount(10);
        oracle().getRecent(new ResultInterface() {
            @Override
            public void onBefore() {
                dataListView.setRefreshing(true);
            }

            @Override
            public void onResult(String result) {
                page++;
                VideoList list = new Gson().fromJson(result, VideoList.class);
                if (list != null)
                    size = list.getAll_videos();
                dataListView.fetch(list);
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dataListView.setRefreshing(false);
                    }
                }, 1000);
            }

            @Override
            public void onError(String result) {
                dataListView.setRefreshing(false);
                showError(this, result);
            }

            @Override
            public void onConnection() {
                dataListView.setRefreshing(false);
                showConnection(this);
            }

            @Override
            public void onRetry() {
                getRecent();
            }
        }, request);
    }

    public void getFavorite() {
        // Favorites are requested without paging or a request model.
        oracle().getFavorites(new ResultInterface() {
            @Override
            public void onBefore() {
                dataListView.setRefreshing(true);
            }

            @Override
            public void onResult(String result) {
                FavoriteList list = new Gson().fromJson(result, FavoriteList.class);
                dataListView.fetch(list);
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dataListView.setRefreshing(false);
                    }
                }, 1000);
            }

            @Override
            public void onError(String result) {
                dataListView.setRefreshing(false);
                showError(this, result);
            }

            @Override
            public void onConnection() {
                dataListView.setRefreshing(false);
                showConnection(this);
            }

            @Override
            public void onRetry() {
                getFavorite();
            }
        });
    }

    private void getCollection(Collection collection) {
        Collection request = new Collection();
        // Only the top category id is sent.
        request.setTop_category_id(collection.getTop_category_id());
        oracle().getCollection(new ResultInterface() {
            @Override
            public void onBefore() {
                dataListView.setRefreshing(true);
            }

            @Override
            public void onResult(String result) {
                Collection collection = new Gson().fromJson(result, Collection.class);
                // Only the first top category of the reply is shown; a null reply or an empty or
                // missing array goes through onError with a null message.
                if (collection != null && collection.getTop_categories() != null && collection.getTop_categories().length > 0) {
                    dataListView.fetch(collection.getTop_categories()[0]);
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dataListView.setRefreshing(false);
                        }
                    }, 1000);
                } else
                    onError(null);
            }

            @Override
            public void onError(String result) {
                dataListView.setRefreshing(false);
                showError(this, result);
            }

            @Override
            public void onConnection() {
                dataListView.setRefreshing(false);
                showConnection(this);
            }

            @Override
            public void onRetry() {
                // collection here is the method's parameter, not the parsed reply inside onResult,
                // so a retry repeats the original request.
                getCollection(collection);
            }
        }, request);
    }

    /**
     * MIX has no branch of its own in onCreate, so it is handled by the collection and
     * category-list checks.
     */
    public enum Type {
        FAVORITE, RECENT_STEPS, MIX, SUMMARY
    }
}
