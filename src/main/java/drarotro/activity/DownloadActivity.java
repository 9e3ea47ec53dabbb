/*
 * Lists content kept in the local download history and offers this screen to other activities
 * through a dialog. onCreate reads the history from Downloader and closes with a toast when it is
 * empty; when playback completes the view moves to its next track. The static isAvailable check
 * lets another BaseActivity show a blocking dialog that opens this screen, retries through the
 * caller's ResultInterface, or closes the caller.
 */
package drarotro.activity;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;

import drarotro.instance.UserInstance;
import drarotro.lib.BaseActivity;
import drarotro.lib.oracle.interfaces.ResultInterface;
import drarotro.lib.ui.dialog.AppAlertDialog;
import drarotro.model.Content;
import drarotro.view.DownloadView;
import drarotro.view.custom.session.Downloader;

public class DownloadActivity extends BaseActivity {

    public ArrayList<Content> list;

    private DownloadView downloadView;

    @Override
    public void onCreate() {
        // The history is read once here; an empty list closes the screen with a short toast before
        // any view is set.
        list = Downloader.getHistory(this);
        if (list.size() == 0) {
            toast("\u062c\u0644\u0633\u0647 \u0627\u06cc \u0630\u062e\u06cc\u0631\u0647 \u0646\u0634\u062f\u0647 \u0627\u0633\u062a.", Toast.LENGTH_SHORT);
            finish();
            return;
        }

        setContentView();
    }

    @Override
    public View createViewObject() {
        downloadView = new DownloadView(this);
        return downloadView;
    }

    @Override
    public void updateList() {
        super.updateList();
        // No null check here, unlike onCompletionPlaying, so this relies on the view having been
        // created.
        downloadView.fetchMedia();
    }

    @Override
    public void onCompletionPlaying() {
        super.onCompletionPlaying();
        if (downloadView != null) {
            downloadView.nextTrack();
        }
    }

    /**
     * Returns false without any dialog when UserInstance reports no user or the history is empty;
     * otherwise it shows the dialog and returns true at once, before any button is chosen, so a
     * true result means the dialog now decides what happens next.
     */
    public static boolean isAvailable(final BaseActivity context, final ResultInterface resultInterface) {
        if (UserInstance.isEmpty(context)) {
            return false;
        }

        // The history is read again from Downloader on every call rather than cached.
        boolean has = Downloader.getHistory(context).size() > 0;

        if (has) {
            //Show dialog and may direct to Download Activity or Refresh page
            AppAlertDialog dialog = new AppAlertDialog(context);
            dialog.setPositiveButton("   \u062c\u0644\u0633\u0627\u062a \u0630\u062e\u06cc\u0631\u0647 \u0634\u062f\u0647   ", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Opens the download screen and closes the calling activity, so going back
                    // does not return to it.
                    context.redirect(DownloadActivity.class);
                    context.finish();
                }
            });
            dialog.setNegativeButton("  \u062a\u0644\u0627\u0634 \u0645\u062c\u062f\u062f  ", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Retry goes back through the caller's listener, so the original request is
                    // repeated by its own onRetry.
                    resultInterface.onRetry();
                }
            });
            dialog.setNeutralButton(" \u062e\u0631\u0648\u062c ", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // This button closes only the calling activity.
                    context.finish();
                }
            });
            dialog.setMessage("\u0627\u062a\u0635\u0627\u0644 \u0627\u06cc\u0646\u062a\u0631\u0646\u062a \u0634\u0645\u0627 \u0642\u0637\u0639 \u0627\u0633\u062a. \u0648\u0644\u06cc \u062d\u062a\u06cc \u0628\u062f\u0648\u0646 \u0627\u06cc\u0646\u062a\u0631\u0646\u062a \u0647\u0645 \u0645\u06cc\u062a\u0648\u0627\u0646\u06cc\u062f \u0628\u0647 \u0641\u0627\u06cc\u0644\u0647\u0627\u06cc\u06cc \u06a9\u0647 \u0642\u0628\u0644\u0627 \u062f\u0627\u0646\u0644\u0648\u062f \u06a9\u0631\u062f\u0647 \u0627\u06cc\u062f \u062f\u0633\u062a\u0631\u0633\u06cc \u062f\u0627\u0634\u062a\u0647 \u0628\u0627\u0634\u06cc\u062f. " +
                    "\u0628\u0631\u0627\u06cc \u0631\u0641\u062a\u0646 \u0628\u0647 \u0628\u062e\u0634 '\u062c\u0644\u0633\u0627\u062a \u0630\u062e\u06cc\u0631\u0647 \u0634\u062f\u0647' \u062f\u06a9\u0645\u0647 \u0645\u0631\u0628\u0648\u0637\u0647 \u062f\u0631 \u0632\u06cc\u0631 \u0631\u0627 \u0644\u0645\u0633 \u06a9\u0646\u06cc\u062f. " +
                    "\u0628\u0631\u0627\u06cc \u062f\u0633\u062a\u0631\u0633\u06cc \u0628\u0647 \u0628\u0642\u06cc\u0647 \u0645\u062d\u062a\u0648\u0627\u06cc \u0627\u067e\u0644\u06cc\u06a9\u06cc\u0634\u0646\u060c \u067e\u0633\u200c\u0627\u0632 \u0627\u062a\u0635\u0627\u0644 \u0628\u0647 \u0627\u06cc\u0646\u062a\u0631\u0646\u062a\u060c '\u062a\u0644\u0627\u0634 \u0645\u062c\u062f\u062f' \u0631\u0627 \u0644\u0645\u0633 \u06a9\u0646\u06cc\u062f.");
            // Not cancelable, so the user has to choose one of the three buttons.
            dialog.setCancelable(false);
            dialog.show();
        }

        return has;
    }
}
