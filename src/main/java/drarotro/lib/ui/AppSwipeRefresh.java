/*
 * Sets the refresh spinner's colours once, from the activity's primary and accent colours.
 */
package drarotro.lib.ui;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import drarotro.R;
import drarotro.lib.BaseActivity;

/**
 * Pull-to-refresh container whose spinner turns in the app colours.
 */
public class AppSwipeRefresh extends SwipeRefreshLayout {

    public AppSwipeRefresh(BaseActivity context) {
        super(context);
        // The spinner cycles through the two colours in the order given.
        setColorSchemeColors(context.color(R.color.colorPrimary), context.color(R.color.colorAccent));
    }
}
