/*
 * Displays ShareView as its whole content, with no data loading or user checks of its own.
 */
package drarotro.activity;

import android.view.View;

import drarotro.lib.BaseActivity;
import drarotro.view.ShareView;

public class ShareActivity extends BaseActivity {

    @Override
    public void onCreate() {
        setContentView();
    }

    @Override
    public View createViewObject() {
        return new ShareView(this);
    }
}
