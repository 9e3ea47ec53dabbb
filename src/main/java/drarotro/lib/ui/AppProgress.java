/*
 * A ProgressBar created with the horizontal style attribute instead of the default circular
 * spinner.
 */
package drarotro.lib.ui;

import android.widget.ProgressBar;

import drarotro.lib.BaseActivity;

/**
 * Horizontal, determinate progress bar; set its range with setMax and its value with setProgress.
 */
public class AppProgress extends ProgressBar {

    public AppProgress(BaseActivity context) {
        super(context, null, android.R.attr.progressBarStyleHorizontal);
    }
}
