/*
 * Shows an about screen drawn full screen under a transparent status bar; its content is the
 * AboutView built in createViewObject.
 */
package drarotro.activity;

import android.graphics.Color;
import android.view.View;

import drarotro.lib.BaseActivity;
import drarotro.view.AboutView;

public class AboutActivity extends BaseActivity {

    @Override
    public void onCreate() {
        setFullScreenStatus();
        setStatusColor(Color.TRANSPARENT);
        setContentView();
    }

    @Override
    public View createViewObject() {
        return new AboutView(this);
    }
}
