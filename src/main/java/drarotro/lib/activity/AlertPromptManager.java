package drarotro.lib.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;

import java.util.HashMap;

import drarotro.Application;
import drarotro.R;
import drarotro.activity.LaunchActivity;
import drarotro.lib.BaseActivity;
import drarotro.lib.BaseApplication;
import drarotro.lib.Lang;
import drarotro.lib.oracle.interfaces.ResultInterface;
import drarotro.lib.params.LinearParams;
import drarotro.lib.params.RelativeParams;
import drarotro.lib.ui.dialog.AppAlertDialog;
import drarotro.lib.ui.dialog.DialogCompiler;

public class AlertPromptManager extends AppCompatActivity {

    /**
     * Show a wait dialog
     */
    public final void showWait() {
        showCustom(DialogCompiler.Mode.WAITING, null, null, false);
    }

    /**
     * Show a connection Dialog
     *
     * @param back a call back to call onRetry()
     */
    public final void showConnection(final ResultInterface back) {
        showCustom(DialogCompiler.Mode.INTERNET, back, null, true);
    }

    /**
     * Show an error Dialog
     *
     * @param back a call back to call onRetry()
     */
    public final void showError(final ResultInterface back, String message) {
        showCustom(DialogCompiler.Mode.ERROR, back, message, true);
    }

    /**
     * Show a custom Dialog
     *
     * @param mode       dialog mode
     * @param front      a call back to call onRetry()
     * @param message    message will be shown to the user
     * @param cancelable to cancel the dialog by touching outside of the dialog
     */
    public final void showCustom(DialogCompiler.Mode mode, ResultInterface front, String message, boolean cancelable) {
        showCustom(mode, front, message, cancelable, null, null, null);
    }

    /**
     * Show a custom Dialog
     *
     * @param mode       dialog mode
     * @param front      a call back to call onRetry()
     * @param message    message will be shown to the user
     * @param cancelable to cancel the dialog by touching outside of the dialog
     * @param resId      request code passed to onPermit()
     */
    public final void showCustom(DialogCompiler.Mode mode, ResultInterface front, String message, boolean cancelable, Integer resId) {
        showCustom(mode, front, message, cancelable, null, resId, null);
    }

    /**
     * Show a Notification Access permission
     *
     * @param NOTIFICATION_ACCESS_REQUEST any request code
     */
    public final void showNotificationAccess(int NOTIFICATION_ACCESS_REQUEST, ResultInterface front) {
        showCustom(DialogCompiler.Mode.NOTIFICATION_ACCESS, front, null, false, Integer.valueOf(NOTIFICATION_ACCESS_REQUEST));
    }

    /**
     * Show a custom Dialog
     *
     * @param mode          dialog mode
     * @param watcher       a call back to call onRetry()
     * @param message       message will be shown to the user
     * @param cancelable    to cancel the dialog by touching outside of the dialog
     * @param buttonText    text of an extra negative button, leave null for none
     * @param resId         request code passed to onPermit()
     * @param onClickLister click event of the extra negative button, leave null for none
     */
    public final void showCustom(DialogCompiler.Mode mode, ResultInterface watcher, String message,
                                 boolean cancelable, String buttonText, final Integer resId, DialogInterface.OnClickListener onClickLister) {
        // A new waiting dialog is skipped while one is still showing. Any other mode first hides
        // the waiting dialog, so a wait and an error never stack.
        if (checkDialog(mode)) return;

        final AppAlertDialog dialog = createAlertDialog(message, mode, buttonText, resId, onClickLister, watcher);

        // LaunchActivity dialogs can never be cancelled, whatever the caller passes, and they get
        // no discard or extra negative button either (see createAlertDialog).
        if (this instanceof LaunchActivity) {
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
        } else {
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelable);
        }
        final DialogCompiler.Mode finalMode = mode;
        // The map keeps one dialog per mode. The listener removes the entry only if this mode is
        // still mapped and this dialog is still a value. The value check looks at any key, not
        // only this mode, so a dismissed dialog can still remove a newer one shown later in the
        // same mode.
        dialog.setOnDismissListener(dialogInterface -> {
            if (dialogs.containsKey(finalMode) && dialogs.containsValue(dialog))
                dialogs.remove(finalMode);
        });
        // This goes in after the dismiss listener is set, and any earlier dialog of the same mode
        // is overwritten without being dismissed.
        dialogs.put(mode, dialog);
        dialog.show();
    }

    private AppAlertDialog createAlertDialog(String message, final DialogCompiler.Mode mode, String buttonText,
                                             final Integer resId, final DialogInterface.OnClickListener onClickLister, final ResultInterface back)
    {
        // A null message falls back to the mode's name, so the dialog is never blank.
        if (message == null) message = mode.toString();

        final AppAlertDialog dialog = new AppAlertDialog((BaseActivity) this);

        if (!(this instanceof LaunchActivity)) {
            // An extra negative button needs both its text and its listener; with either one null,
            // the plain discard button is used instead. The negative button dismisses before the
            // caller's listener runs.
            if (buttonText != null && onClickLister != null) {
                dialog.setNegativeButton(buttonText, (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                    onClickLister.onClick(dialogInterface, i);
                });
            } else if (mode != DialogCompiler.Mode.WAITING && mode != DialogCompiler.Mode.NOTIFICATION_ACCESS)
                dialog.setNeutralButton(Lang.DIALOG_DISCARD.toString(), (dialogInterface, i) -> dialogInterface.dismiss());
        }

        // Retry is added for every mode except CUSTOM, WAITING and NOTIFICATION_ACCESS. A null
        // callback still gets a retry button, which then only dismisses.
        if (mode != DialogCompiler.Mode.CUSTOM && mode != DialogCompiler.Mode.WAITING && mode != DialogCompiler.Mode.NOTIFICATION_ACCESS) {
            dialog.setPositiveButton(Lang.DIALOG_RETRY.toString(), (dialogInterface, i) -> {
                dialogInterface.dismiss();
                if (back != null) back.onRetry();
            });
        }

        // NOTIFICATION_ACCESS has no retry or discard button. OK is its only way out, since the
        // dialog is shown non-cancelable, and it hands the request code to onPermit.
        if (mode == DialogCompiler.Mode.NOTIFICATION_ACCESS) {
            dialog.setPositiveButton(Lang.DIALOG_OK.toString(), (dialogInterface, i) -> {
                dialog.dismiss();
                if (back != null) back.onPermit(resId);
            });
        }

        // A waiting dialog shows a spinner view with the message instead of plain message text.
        if (mode == DialogCompiler.Mode.WAITING) {
            dialog.setView(progressView(message));
            return dialog;
        }

        dialog.setMessage(message);
        return dialog;
    }

    private HashMap<DialogCompiler.Mode, AppAlertDialog> dialogs = new HashMap<>();

    /**
     * Hide the current waiting dialog
     */
    public final void hideDialog() {
        try {
            if (!dialogs.containsKey(DialogCompiler.Mode.WAITING)) return;
            AppAlertDialog dialog = dialogs.get(DialogCompiler.Mode.WAITING);
            if (dialog != null && dialog.isShowing()) dialog.dismiss();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Check the current waiting dialog
     *
     * @return True if it is showing a waiting dialog
     */
    public final boolean checkDialog(DialogCompiler.Mode mode) {
        if (mode == DialogCompiler.Mode.WAITING) {
            if (dialogs.containsKey(mode)) {
                AppAlertDialog dialog = dialogs.get(mode);
                if (dialog != null && dialog.isShowing()) return true;
            }
        } else hideDialog();
        return false;
    }

    public final AppAlertDialog showAlertMessage(String message) {
        return showAlertMessage(message, null, null);
    }

    /**
     * These alerts are not tracked in the dialog map, so hideDialog and checkDialog never see
     * them. The positive button is added only when both the text and the listener are given.
     */
    public final AppAlertDialog showAlertMessage(String message, String buttonText, DialogInterface.OnClickListener onClickLister) {
        final AppAlertDialog dialog = new AppAlertDialog((BaseActivity) this);
        dialog.setMessage(message);
        dialog.setCancelable(true);

        if (buttonText != null && onClickLister != null) dialog.setPositiveButton(buttonText, onClickLister);

        dialog.setNeutralButton(Lang.DIALOG_DISCARD.toString(), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        dialog.show();
        return dialog;
    }

    /**
     * Every snack anchors here; while it is null, the snack methods show nothing and return null.
     */
    public CoordinatorLayout system;

    /**
     * In fullscreen mode, snacks are lifted by the navigation bar height so they are not hidden
     * behind it.
     */
    protected boolean fullscreenMode;

    /**
     * Show a waiting snack
     *
     * @return Snackbar
     */
    public final Snackbar showWaitSnack() {
        return showCustomSnack(DialogCompiler.Mode.WAITING, null, null);
    }

    /**
     * Show a waiting snack
     *
     * @param message Shown message
     * @return Snackbar
     */
    public final Snackbar showWaitSnack(String message) {
        return showCustomSnack(DialogCompiler.Mode.WAITING, null, message);
    }

    /**
     * Show a connection snack
     *
     * @param back a call back to call onRetry()
     * @return Snackbar
     */
    public final Snackbar showConnectionSnack(ResultInterface back) {
        return showCustomSnack(DialogCompiler.Mode.INTERNET, back, null);
    }

    /**
     * Show an error snack
     *
     * @param back    a call back to call onRetry()
     * @param message Shown message
     * @return Snackbar
     */
    public final Snackbar showErrorSnack(ResultInterface back, String message) {
        return showCustomSnack(DialogCompiler.Mode.ERROR, back, message);
    }

    /**
     * Show a custom snack
     *
     * @param message Shown message
     * @return Snackbar
     */
    public final Snackbar showCustomSnack(String message) {
        return showCustomSnack(DialogCompiler.Mode.CUSTOM, null, message, null, null);
    }

    /**
     * Show a custom snack
     *
     * @param message    Shown message
     * @param buttonText Action button text
     * @param click      Action click event
     * @return Snackbar
     */
    public final Snackbar showCustomSnack(String message, String buttonText, View.OnClickListener click) {
        return showCustomSnack(DialogCompiler.Mode.CUSTOM, null, message, buttonText, click);
    }

    /**
     * Show a custom snack
     *
     * @param mode    Shown message type
     * @param back    a call back to call onRetry()
     * @param message Shown message
     * @return Snackbar
     */
    public final Snackbar showCustomSnack(DialogCompiler.Mode mode, ResultInterface back, String message) {
        return showCustomSnack(mode, back, message, null, null);
    }

    private Snackbar snackbar;

    /**
     * Only one snack is kept, and the previous one is dismissed before a new one is made. Returns
     * null when system is unset.
     */
    private Snackbar showCustomSnack(final DialogCompiler.Mode mode, final ResultInterface back, String message, String buttonText, final View.OnClickListener click) {
        if (system == null) return null;
        if (message == null) message = mode.toString();
        int duration;
        switch (mode) {
            // INTERNET and ERROR fall through into WAITING on purpose; all three stay until
            // dismissed.
            case INTERNET:
            case ERROR:
                duration = Snackbar.LENGTH_INDEFINITE;
            case WAITING:
                duration = Snackbar.LENGTH_INDEFINITE;
                break;
            case CUSTOM:
                // A custom snack with an action stays until dismissed; without one it shows for
                // LENGTH_LONG.
                if (buttonText != null && click != null) duration = Snackbar.LENGTH_INDEFINITE;
                else duration = Snackbar.LENGTH_LONG;
                break;
            default:
                duration = Snackbar.LENGTH_SHORT;
                break;
        }

        hideSnack();

        snackbar = Snackbar.make(system, message, duration);
        if (buttonText != null && click != null)

            snackbar.setAction(buttonText, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This dismisses the current field value, which a later snack may have
                    // replaced by the time of the click.
                    snackbar.dismiss();
                    click.onClick(view);
                }
            });
        else if (mode != DialogCompiler.Mode.CUSTOM && mode != DialogCompiler.Mode.WAITING)

            snackbar.setAction(Lang.DIALOG_RETRY.toString(), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    snackbar.dismiss();
                    if (back != null) back.onRetry();
                }
            });

        snackbar.setActionTextColor(Color.WHITE);
        customizeSnack(snackbar, mode);
        snackbar.show();
        return snackbar;
    }


    /**
     * A fixed view id, so the text can be placed relative to the progress bar in the
     * RelativeLayout.
     */
    private static final int PROGRESS = 6556481;

    private View progressView(String message) {
        final int iconSize = 10;
        final int textHeight = 50;
        // The dp values are turned into px: 10dp is the side margin, and 50dp is both the text's
        // minimum height and its vertical padding.
        int paddingPx = ViewManager.toPx(iconSize, this);
        int paddingPx3 = ViewManager.toPx(textHeight, this);
        int[] Margins = new int[]{paddingPx, 0, paddingPx, 0};
        int[] PaddingLast = new int[]{0, paddingPx3, paddingPx, paddingPx3};

        RelativeLayout progressView = new RelativeLayout(this);
        ProgressBar progressBar = new ProgressBar(this);
        progressBar.setId(PROGRESS);

        // rules: align parent left, center vertical
        progressBar.setLayoutParams(RelativeParams.get(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Margins, new long[]{9, 15}));
        TextView textView = new TextView(this);
        textView.setMaxLines(5);
        textView.setTypeface(ViewManager.getTypeface(this));
        textView.setTextColor(Color.DKGRAY);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        textView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        textView.setMinimumHeight(paddingPx3);
        // rules: center vertical, left of the progress bar
        textView.setLayoutParams(RelativeParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, PaddingLast, new long[]{15, 1, PROGRESS}));
        textView.setText(message);
        progressView.addView(progressBar);
        progressView.addView(textView);
        return progressView;
    }


    /**
     * The Material snack layout is changed in place. Casts and child lookups can fail on other
     * layouts, so the whole method is wrapped and a failure only skips the styling.
     */
    private void customizeSnack(Snackbar snackbar, DialogCompiler.Mode mode) {
        try {
            int textColor = Color.WHITE;
            int backgroundColor = R.color.colorPrimary;
            ViewGroup snackBarView = (ViewGroup) snackbar.getView();
            SnackbarContentLayout content = (SnackbarContentLayout) snackBarView.getChildAt(0);

            // Every branch picks colorPrimary, the same as the default.
            switch (mode) {
                case CUSTOM:
                    backgroundColor = R.color.colorPrimary;
                    break;
                case WAITING:
                    backgroundColor = R.color.colorPrimary;
                    break;
            }

            snackBarView.setBackgroundResource(backgroundColor);

            final int Padding = 10;

            int PaddingSmall = ViewManager.toPx(Padding, this);

            int NavigationBar = fullscreenMode ? ViewManager.getNavigationBarSize(this) : 0;

            TextView contentTextView = content.getMessageView();
            contentTextView.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f, new int[]{0, 0, PaddingSmall, 0}, Gravity.CENTER_VERTICAL));
            contentTextView.setTextColor(textColor);
            contentTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            contentTextView.setMaxLines(3);
            contentTextView.setEllipsize(TextUtils.TruncateAt.END);
            if (mode == DialogCompiler.Mode.WAITING) {
                ProgressBar progressBar = new ProgressBar(this);
                // For FA the spinner is added after the text with a start margin, and the text is
                // right-aligned. Otherwise the spinner goes first with an end margin, and the text
                // is left-aligned.
                if (Application.getLanguage() == BaseApplication.Language.FA) {
                    progressBar.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{PaddingSmall, 0, 0, 0}, Gravity.CENTER_VERTICAL));
                    content.addView(progressBar);
                    contentTextView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                } else {
                    progressBar.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{0, 0, PaddingSmall, 0}, Gravity.CENTER_VERTICAL));
                    content.addView(progressBar, 0);
                    contentTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                }
            }
            content.setPadding(PaddingSmall, 0, PaddingSmall, 0);
            snackBarView.setPadding(0, 0, 0, 0);
            contentTextView.setPadding(0, 0, 0, 0);
            // A fallback params object is used if the content has none, so the bottom margin for
            // the navigation bar can still be set.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) content.getLayoutParams();
            if (layoutParams == null) layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, 0, 0, NavigationBar);
            content.setLayoutParams(layoutParams);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Hide the current snack
     */
    public final void hideSnack() {
        try {
            if (snackbar != null) snackbar.dismiss();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void toast(String message) {
        toast(this, message, Toast.LENGTH_SHORT);
    }

    public void toast(String message, int duration) {
        toast(this, message, duration);
    }

    /**
     * The static form lets code without this activity instance show a toast through any activity.
     */
    public static void toast(Activity activity, String message, int duration) {
        Toast.makeText(activity, message, duration).show();
    }


}
