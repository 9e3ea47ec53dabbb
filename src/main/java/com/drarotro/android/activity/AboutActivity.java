/*
 * Shows an about screen built from AboutView; createViewObject supplies the view and onCreate
 * calls the no-argument setContentView.
 */
package com.drarotro.android.activity;

import android.view.View;

import com.drarotro.android.lib.BaseActivity;
import com.drarotro.android.view.AboutView;

public class AboutActivity extends BaseActivity {

    @Override
    public void onCreate() {
        setContentView();

    }

    @Override
    public View createViewObject() {
        return new AboutView(this);
    }
}
