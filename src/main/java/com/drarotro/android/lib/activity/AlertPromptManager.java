/*
 * Shows modal alert dialogs, snackbars and toasts for an activity, with Retry, Discard or
 * caller-supplied buttons. Dialogs are kept in a map keyed by DialogCompiler.Mode, and a dismiss
 * listener removes each entry again. checkDialog gates every dialog request: a WAITING request is
 * skipped while a waiting dialog is showing, and any other mode first hides the waiting dialog.
 * Snackbars are built on the `system` layout and kept one at a time in a field, so a new one
 * dismisses the one before. Toasts and snackbars both get the primary-colour background.
 */
package com.drarotro.android.lib.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.design.widget.SnackbarContentLayout;
import android.support.v7.app.AppCompatActivity;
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

import com.drarotro.android.Application;
import com.drarotro.android.R;
import com.drarotro.android.activity.LaunchActivity;
import com.drarotro.android.lib.BaseApplication;
import com.drarotro.android.lib.Lang;
import com.drarotro.android.lib.oracle.ResultInterface;
import com.drarotro.android.lib.params.LinearParams;
import com.drarotro.android.lib.params.RelativeParams;
import com.drarotro.android.lib.ui.dialog.AppAlertDialog;
import com.drarotro.android.lib.ui.dialog.DialogCompiler;

import java.util.HashMap;

public class AlertPromptManager extends AppCompatActivity {

    /**
     * Holds the most recently shown dialog for each mode; an entry disappears when its dialog is
     * dismissed.
     */
    private HashMap<DialogCompiler.Mode, AppAlertDialog> dialogs = new HashMap<>();
    /**
     * Latest snackbar from showCustomSnack; hideSnack dismisses it and the next call overwrites
     * it.
     */
    private Snackbar snackbar;
    /**
     * Parent view for every snackbar; while it is null, no snackbar is shown and the snack methods
     * return null.
     */
    public CoordinatorLayout system;

    /**
     * When true, customizeSnack adds a bottom margin equal to the navigation bar size.
     */
    protected boolean  fullscreenMode;

    /**
     * Not cancelable and without Discard, so it stays until hideDialog or any other dialog mode
     * closes it.
     */
    public final void showWait(){
        showCustom(DialogCompiler.Mode.WAITING, null, null, false);
    }

    public final void showConnection(ResultInterface callBack){
        showCustom(DialogCompiler.Mode.INTERNET, callBack, null, true);
    }

    public final void showError(ResultInterface callBack, String message){
        showCustom(DialogCompiler.Mode.ERROR, callBack, message, true);
    }

    /**
     * Passes no custom button, so outside LaunchActivity every mode but WAITING gets the Discard
     * button.
     */
    public final void showCustom(final DialogCompiler.Mode mode, final ResultInterface callBack, String message, boolean cancelable){
        showCustom(mode, callBack, message, cancelable, null, null);
    }

    /**
     * View id given to the spinner in progressView so the text view can be laid out relative to
     * it.
     */
    private static final int PROGRESS = 6556481;
    public final void showCustom(final DialogCompiler.Mode mode, final ResultInterface callBack, String message, boolean cancelable, String buttonText, final DialogInterface.OnClickListener listener){
        if(!checkDialog(mode)){
            final AppAlertDialog dialog = createAlertDialog(message, mode, buttonText, listener, callBack);
            // In LaunchActivity the cancelable flag is ignored, and createAlertDialog adds no
            // Discard or custom button, so only Retry or code can close the dialog.
            if(this instanceof LaunchActivity){
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
            }
            else {
                dialog.setCancelable(cancelable);
                dialog.setCanceledOnTouchOutside(cancelable);
            }
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // containsValue protects a newer dialog: if a second ERROR dialog replaced the
                    // first in the map, dismissing the first leaves the second's entry in place.
                    if (dialogs.containsKey(mode) && dialogs.containsValue(dialog)) {
                        dialogs.remove(mode);
                    }
                }
            });

            // Replaces any earlier entry for the same mode; the earlier dialog is not dismissed
            // here.
            dialogs.put(mode, dialog);
            dialog.show();
        }
    }

    private AppAlertDialog createAlertDialog(String message, DialogCompiler.Mode mode, String buttonText, final DialogInterface.OnClickListener listener, final ResultInterface callBack){
        // With no message, the mode's toString() is shown instead.
        if(message == null)
            message = mode.toString();
        AppAlertDialog dialog = new AppAlertDialog(this);
        if(!(this instanceof LaunchActivity)) {
            // A custom button needs both text and listener; with only one of them, the Discard
            // button is used.
            if(buttonText != null && listener != null){
                dialog.setNegativeButton(buttonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Closes the dialog before the caller's listener runs, so the map entry is
                        // gone before that code can open another dialog.
                        dialog.dismiss();
                        listener.onClick(dialog, which);
                    }
                });
            }
            else if(mode != DialogCompiler.Mode.WAITING){
                dialog.setNeutralButton(Lang.DIALOG_DISCARD.toString(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            }
        }
        // Every mode except CUSTOM and WAITING gets Retry, including in LaunchActivity, where it
        // may be the only button.
        if(mode != DialogCompiler.Mode.CUSTOM && mode != DialogCompiler.Mode.WAITING){
            dialog.setPositiveButton(Lang.DIALOG_RETRY.toString(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // A null callback makes Retry just close the dialog.
                    if(callBack != null)
                        callBack.onRetry();
                }
            });
        }
        if(mode == DialogCompiler.Mode.WAITING){
            // A waiting dialog shows a spinner next to the text instead of a plain message.
            dialog.setView(progressView(message));
        }
        else
            dialog.setMessage(message);

        return dialog;
    }


    /**
     * Only the WAITING dialog is closed; dialogs of other modes stay open, and the dismiss
     * listener clears the map entry.
     */
    public final void hideDialog(){
        if(dialogs.containsKey(DialogCompiler.Mode.WAITING)){
            AppAlertDialog dialog = dialogs.get(DialogCompiler.Mode.WAITING);
            if(dialog != null && dialog.isShowing())
                dialog.dismiss();
        }
    }

    /**
     * Returns true only when a WAITING dialog is requested while one is already showing. For any
     * other mode it hides the waiting dialog and returns false, so for example showError during a
     * wait swaps the spinner for the error.
     */
    public final boolean checkDialog(DialogCompiler.Mode mode){
        if(mode == DialogCompiler.Mode.WAITING){

            if(dialogs.containsKey(mode)){
                AppAlertDialog dialog = dialogs.get(mode);
                if(dialog != null && dialog.isShowing()){
                    return true;
                }
            }
        }
        else
            hideDialog();

        return false;
    }

    public final AppAlertDialog showAlertMessage(String message){
        return showAlertMessage(message, null, null);
    }

    /**
     * The dialog is not put in the dialogs map, so hideDialog and checkDialog never affect it. The
     * positive button appears only when both text and listener are given; Discard is always added.
     */
    public final AppAlertDialog showAlertMessage(String message, String buttonText, DialogInterface.OnClickListener listener){
        final AppAlertDialog dialog = new AppAlertDialog(this);
        dialog.setMessage(message);
        dialog.setCancelable(true);
        if(buttonText != null && listener != null) {
            dialog.setPositiveButton(buttonText, listener);
        }
        dialog.setNeutralButton(Lang.DIALOG_DISCARD.toString(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
        return dialog;
    }


    public final Snackbar showWaitSnack(){
        return showCustomSnack(DialogCompiler.Mode.WAITING, null, null);
    }
    public final Snackbar showWaitSnack(String message){
        return showCustomSnack(DialogCompiler.Mode.WAITING, null, message);
    }

    public final Snackbar showConnectionSnack(ResultInterface callBack){
        return showCustomSnack(DialogCompiler.Mode.INTERNET, callBack, null);
    }

    public final Snackbar showErrorSnack(ResultInterface callBack, String message){
        return showCustomSnack(DialogCompiler.Mode.ERROR, callBack, message);
    }

    public final Snackbar showCustomSnack(String message){
        return showCustomSnack(DialogCompiler.Mode.CUSTOM, null, message, null, null);
    }
    public final Snackbar showCustomSnack(String message, String buttonText, View.OnClickListener listener){
        return showCustomSnack(DialogCompiler.Mode.CUSTOM, null, message, buttonText, listener);
    }

    public final Snackbar showCustomSnack(final DialogCompiler.Mode mode, final ResultInterface callBack, String message){
        return showCustomSnack(mode, callBack, message, null, null);
    }
    /**
     * Shared by every snack helper. The duration depends on the mode, and the action is either the
     * caller's button or Retry.
     */
    private Snackbar showCustomSnack(final DialogCompiler.Mode mode, final ResultInterface callBack, String message, String buttonText, final View.OnClickListener listener){
        // Callers get null here and must handle it.
        if (system == null)
            return null;

        if(message == null)
            message = mode.toString();

        // CUSTOM stays until its action is pressed if it has one, and otherwise shows for the long
        // duration. INTERNET, ERROR and WAITING stay until dismissed. Any other mode keeps the
        // short default.
        int duration = Snackbar.LENGTH_SHORT;
        switch (mode){
            case CUSTOM:
                if(buttonText != null && listener != null) {
                    duration = Snackbar.LENGTH_INDEFINITE;
                }
                else
                    duration = Snackbar.LENGTH_LONG;
                break;
            case INTERNET:
                duration = Snackbar.LENGTH_INDEFINITE;
                break;
            case ERROR:
                duration = Snackbar.LENGTH_INDEFINITE;
                break;
            case WAITING:
                duration = Snackbar.LENGTH_INDEFINITE;
                break;
        }

        // Dismisses the previous snackbar before the field is overwritten, so at most one snackbar
        // from this manager is shown.
        hideSnack();
        snackbar = Snackbar.make(system, message, duration);

        // Without a custom action, WAITING and CUSTOM get no button; a waiting snackbar then stays
        // until hideSnack or the next snackbar.
        if(buttonText != null && listener != null) {
            snackbar.setAction(buttonText, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    snackbar.dismiss();
                    listener.onClick(v);
                }
            });
        }
        else if(mode != DialogCompiler.Mode.CUSTOM && mode != DialogCompiler.Mode.WAITING){
            snackbar.setAction(Lang.DIALOG_RETRY.toString(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    snackbar.dismiss();
                    // A null callback makes Retry only dismiss the snackbar.
                    if(callBack != null)
                        callBack.onRetry();
                }
            });
        }

        snackbar.setActionTextColor(Color.WHITE);
        customizeSnack(snackbar, mode);
        snackbar.show();
        return snackbar;
    }

    /**
     * Builds the body of a waiting dialog: a spinner on the left, then up to five lines of
     * right-aligned text beside it.
     */
    private View progressView(String text){

        // Spacing and minimum height are converted with ViewManager.toPx for this context.
        int paddingValue = ViewManager.toPx(10, this);
        int minHeight = ViewManager.toPx(50, this);

        final RelativeLayout relativeLayout = new RelativeLayout(this);

        ProgressBar progressBar = new ProgressBar(this);
        progressBar.setId(PROGRESS);
        progressBar.setLayoutParams(RelativeParams.get(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{paddingValue,0,paddingValue,0}, new long[]{RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.CENTER_VERTICAL}));

        TextView textView = new TextView(this);
        textView.setMaxLines(5);
        textView.setTypeface(ViewManager.getTypeface(this));
        textView.setTextColor(Color.DKGRAY);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        textView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        // The minimum height keeps the text area at least as tall as the given value even for a
        // one-line message.
        textView.setMinimumHeight(minHeight);
        // rule 1 is RIGHT_OF, anchored to the progress bar
        textView.setLayoutParams(RelativeParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{0, minHeight, paddingValue, minHeight},new long[]{RelativeLayout.CENTER_VERTICAL, 1, PROGRESS}));
        textView.setText(text);

        relativeLayout.addView(progressBar);
        relativeLayout.addView(textView);
        return relativeLayout;
    }

    /**
     * Restyles the snackbar's built-in views. Any Throwable is caught and logged, so if the first
     * child is not a SnackbarContentLayout the snackbar still shows with its default style.
     */
    private void customizeSnack(Snackbar snackbar, DialogCompiler.Mode mode){
        try {
            ViewGroup layout = (ViewGroup) snackbar.getView();
            SnackbarContentLayout content = (SnackbarContentLayout)layout.getChildAt(0);

            layout.setBackgroundResource(R.color.colorPrimary);

            int padding = ViewManager.toPx(10, this);
            int navigationSize = 0;

            // The bottom margin stays 0 unless fullscreenMode is set.
            if(fullscreenMode)
                navigationSize = ViewManager.getNavigationBarSize(this);

            TextView tv = content.getMessageView();
            tv.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1, new int[]{0,0,padding,0}, Gravity.CENTER_VERTICAL));
            tv.setTextColor(Color.WHITE);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            tv.setMaxLines(3);
            tv.setEllipsize(TextUtils.TruncateAt.END);

            if(mode == DialogCompiler.Mode.WAITING){
                ProgressBar progressBar = new ProgressBar(this);
                // For FA the spinner is appended after the text and the text is right-aligned;
                // otherwise it is inserted before the text and the text is left-aligned. Its
                // padding faces the text in both cases.
                if(Application.getLanguage() == BaseApplication.Language.FA){
                    progressBar.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{padding,0,0,0}, Gravity.CENTER_VERTICAL));
                    content.addView(progressBar);
                    tv.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                }
                else {
                    progressBar.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{0,0,padding,0}, Gravity.CENTER_VERTICAL));
                    content.addView(progressBar, 0);
                    tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                }
            }

            // Horizontal padding sits on the content only; the outer snackbar view and the message
            // text have theirs cleared.
            content.setPadding(padding,0,padding,0);
            layout.setPadding(0,0,0,0);
            tv.setPadding(0,0,0,0);

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) content.getLayoutParams();

            // Without existing params, a full-width, wrap-height FrameLayout set is created so the
            // margin can still be applied.
            if (params == null) {
                params = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            // Lifts the content above the navigation bar when navigationSize is non-zero.
            params.setMargins(0,0,0, navigationSize);
            content.setLayoutParams(params);
        }
        catch (Throwable e){e.printStackTrace();}
    }

    /**
     * Errors while dismissing are only logged. The field is not cleared, so a later call dismisses
     * the same snackbar again.
     */
    public final void hideSnack(){
        try{
            if(snackbar != null)
                snackbar.dismiss();
        }
        catch (Throwable e){e.printStackTrace();}

    }

    public void toast(String message, int duration){
        toast(this, message, duration);
    }

    /**
     * The background is set before the try block. Only the text styling depends on the toast's
     * first child being a TextView, and the toast is shown even when that styling fails.
     */
    public static void toast(Activity context, String text, int duration){
        Toast toast = Toast.makeText(context, text, duration);
        toast.getView().setBackgroundResource(R.color.colorPrimary);
        try {
            TextView tv = (TextView)(((ViewGroup) toast.getView()).getChildAt(0));
            tv.setTextColor(context.getResources().getColor(R.color.white));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        }
        catch (Throwable throwable){
            throwable.printStackTrace();
        }
        toast.show();
    }
}
