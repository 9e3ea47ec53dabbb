/*
 * Base for main-activity pages: subclasses must implement fetch, while setRefreshing,
 * fetchCategories and fetchTemp do nothing unless overridden.
 */
package com.drarotro.android.view.main;

import com.drarotro.android.activity.MainActivity;
import com.drarotro.android.lib.BaseView;

public abstract class MainPage extends BaseView<MainActivity> {

    public MainPage(MainActivity context) {
        super(context);
    }

    public abstract void fetch();

    public void setRefreshing(boolean state) {
    }

    public void fetchCategories() {
    }

    public void fetchTemp() {
    }
}
