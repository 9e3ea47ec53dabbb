/*
 * Shows the activity's collections in a RecyclerView inside a swipe-refresh container whose pull
 * gesture is turned off, so the spinner only reflects requests the activity makes. The list field
 * backs the adapter, and fetchTemp and fetchCategories refill it in place from the activity's
 * arrays and then notify the adapter. fetch asks the activity to send a request only while the
 * activity reports that nothing has been fetched.
 */
package com.drarotro.android.view.main;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.drarotro.android.activity.MainActivity;
import com.drarotro.android.adaptor.VerticalAdaptor;
import com.drarotro.android.lib.params.RelativeParams;
import com.drarotro.android.lib.ui.AppSwipeRefresh;
import com.drarotro.android.model.Collection;

import java.util.ArrayList;

public class CategoryListView extends MainPage {

    /**
     * Handed to the adapter once, then cleared and refilled in place and never replaced, so the
     * adapter always sees the current data.
     */
    private ArrayList<Collection> list = new ArrayList<>();
    private VerticalAdaptor adaptor;
    private AppSwipeRefresh refresh;


    public CategoryListView(final MainActivity context) {
        super(context);


        adaptor = new VerticalAdaptor(context, list);
        addView(list());

    }


    private View list() {
        refresh = new AppSwipeRefresh(context);
        refresh.setLayoutParams(RelativeParams.get(-1, -1));
        refresh.setEnabled(false);

        // Starts the spinner at once if the activity's request is already running when this page
        // is built.
        if (((MainActivity) context).requesting)
            refresh.setRefreshing(true);

        RecyclerView list = new RecyclerView(context);
        list.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setHasFixedSize(true);
        list.setAdapter(adaptor);
        refresh.addView(list);
        return refresh;
    }


    @Override
    public void fetch() {
        if (!((MainActivity) context).fetched)
            context.sendRequest();

    }


    @Override
    public void setRefreshing(boolean refreshing) {
        if (refresh != null)
            refresh.setRefreshing(refreshing);
    }

    @Override
    public void fetchTemp() {
        super.fetchTemp();
        list.clear();
        list.addAll(((MainActivity) context).collectionArrayTemp);
        if (adaptor != null)
            adaptor.notifyDataSetChanged();
    }

    @Override
    public void fetchCategories() {
        super.fetchCategories();
        list.clear();
        list.addAll(((MainActivity) context).collectionArray);
        if (adaptor != null)
            adaptor.notifyDataSetChanged();
        // The spinner stops one second after the category data arrives rather than right away.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                setRefreshing(false);
            }
        }, 1000);
    }
}
