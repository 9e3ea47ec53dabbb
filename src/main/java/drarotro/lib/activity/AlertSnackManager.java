/*
 * Shows three preset snackbars on the `system` layout: an indefinite red error, a long prompt in
 * the primary colour, and an indefinite green loading bar with a spinner. All three go through
 * create, which sets white 15-unit message text. The snackbars are neither returned nor stored.
 */
package drarotro.lib.activity;

import android.graphics.Color;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import com.google.android.material.snackbar.Snackbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import drarotro.R;

class AlertSnackManager extends AlertPromptManager {

    /**
     * Must be set before any snack call, since Snackbar.make needs it as the parent.
     */
    public CoordinatorLayout system;

    /**
     * The mode argument is passed to Snackbar.make as the duration.
     */
    private Snackbar create(String message, int mode)
    {
        Snackbar snackbar = Snackbar.make(system, message, mode);

        final TextView textView = (TextView)snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

        return snackbar;
    }

    public final void snackErr(String message)
    {
        Snackbar snackbar = create(message, Snackbar.LENGTH_INDEFINITE);
        snackbar.getView().setBackgroundColor(Color.RED);
        snackbar.show();
    }

    public final void snackPrompt(String message)
    {
        Snackbar snackbar = create(message, Snackbar.LENGTH_LONG);
        snackbar.getView().setBackgroundColor(this.getResources().getColor(R.color.colorPrimary));
        snackbar.show();
    }

    public final void snackLoad(String message)
    {
        Snackbar snackbar = create(message, Snackbar.LENGTH_INDEFINITE);
        snackbar.getView().setBackgroundColor(Color.GREEN);

        // The message view's parent is cast to LinearLayout, and the spinner is appended after the
        // text.
        LinearLayout layout = (LinearLayout)snackbar.getView().findViewById(R.id.snackbar_text).getParent();

        ProgressBar progressBar = new ProgressBar(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        params.gravity = Gravity.CENTER_VERTICAL;

        progressBar.setLayoutParams(params);

        layout.addView(progressBar);
        snackbar.show();
    }

}
