/*
 * Shows one category chosen earlier through AppInstance and refreshes it from the server. onCreate
 * quits when no category is selected; otherwise it builds the view and listens locally for reload
 * and exit broadcasts. sendRequest asks the oracle for the category by id, swaps the category
 * field for the parsed reply and asks the view to refetch, toggling the view's refreshing state
 * around the call.
 */
package com.drarotro.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.google.gson.Gson;
import com.drarotro.android.Application;
import com.drarotro.android.instance.AppInstance;
import com.drarotro.android.lib.BaseActivity;
import com.drarotro.android.lib.oracle.ResultInterface;
import com.drarotro.android.model.Category;
import com.drarotro.android.view.CategoryView;

public class CategoryActivity extends BaseActivity {

    /**
     * Replaced wholesale by each successful reply, so any reference to the old object goes stale.
     */
    public Category category;
    private CategoryView categoryView;
    private BroadcastReceiver exitReceiver;
    /**
     * Any "UPDATED" local broadcast reloads the category from the server.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            sendRequest();
        }
    };
    @Override
    public void onCreate() {
        setFullScreenStatus();
        setStatusColor(0);

        category = AppInstance.getInstance().getCategory();
        // Without a selected category sendRequest could not build its request, so the screen
        // closes before any view or receiver is set up.
        if (category == null)
            finish();
        else {

            setContentView();

            // Listening for reload layout
            LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("UPDATED"));

            // This exit receiver is removed in onDestroy along with the reload receiver.
            LocalBroadcastManager.getInstance(this).registerReceiver(exitReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    finish();
                }
            }, new IntentFilter(Application.ACTION_EXIT));
        }
    }

    @Override
    public View createViewObject() {
        categoryView = new CategoryView(this);
        return categoryView;
    }

    public void sendRequest() {
        // The request carries only the category id; it needs category to be non-null, which
        // onCreate ensures before the reload receiver exists.
        Category request = new Category();
        request.setCategory_id(category.getCategory_id());

        oracle().getCategory(new ResultInterface() {
            @Override
            public void onBefore() {
                categoryView.refreshing(true);
            }

            @Override
            public void onResult(String result) {
                hideSnack();
                category = new Gson().fromJson(result, Category.class);
                categoryView.fetch();
                // The indicator stays on for one second after a successful load, while error and
                // connection failures hide it at once.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        categoryView.refreshing(false);
                    }
                }, 1000);
            }

            @Override
            public void onError(String result) {
                showErrorSnack(this, result);
                categoryView.refreshing(false);
            }

            @Override
            public void onConnection() {
                showConnection(this);
                categoryView.refreshing(false);
            }

            @Override
            public void onRetry() {
                // Retries by issuing a fresh request with the same category id.
                sendRequest();
            }
        }, request);
    }

    @Override
    public void onSwitchTab() {
        try {
            // Jumps to the pager's third page (index 2); the null checks cover calls made before
            // the view exists, and any failure is printed and ignored.
            if (categoryView != null && categoryView.pager != null)
                categoryView.pager.setCurrentItem(2);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Both receivers are removed here; if onCreate finished early they were never
        // registered.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        if (exitReceiver != null)
            LocalBroadcastManager.getInstance(this).unregisterReceiver(exitReceiver);
        super.onDestroy();
    }
}
