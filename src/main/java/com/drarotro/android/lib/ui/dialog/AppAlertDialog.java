/*
 * Shows an app-styled alert whose buttons, message text and optional top image are set up when the
 * dialog appears, not when it is built. Button listeners and the message are kept in fields. The
 * show listener installed in the constructor passes them to DialogCompiler.setDialogConfig, which
 * styles the buttons, routes their clicks and calls back into setImageView. checkImage then
 * decides whether the message is padded or an image is shown, so the image and message setters may
 * be called before or after show.
 */
package com.drarotro.android.lib.ui.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;

import com.drarotro.android.R;

public class AppAlertDialog extends AlertDialog {

    private Activity                context;
    private int                     imageResource;
    private ImageView               imageView;
    private CharSequence            message;
    private OnClickListener         negativeListener;
    private OnClickListener         positiveListener;
    private OnClickListener         neutralListener;

    public AppAlertDialog(@NonNull Activity context) {
        super(context, R.style.Dialog);
        this.context = context;
        // Installs the wrapping show listener even with no caller listener, so the styling runs on
        // every show; a later setOnShowListener call replaces it with a new wrapper.
        setOnShowListener(null);
    }

    private void init() {
        setTitle(context.getResources().getString(R.string.app_name));
        setIcon(R.mipmap.ic_launcher);
    }

    @Override
    public void setMessage(CharSequence message) {
        this.message = message;
        checkImage();
    }

    @Override
    public void setOnShowListener(@Nullable OnShowListener listener) {
        // The caller's listener runs after the dialog has been configured, so it sees the styled
        // buttons and any inserted image.
        super.setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                DialogCompiler.setDialogConfig(context, AppAlertDialog.this, negativeListener, positiveListener, neutralListener);
                if(listener != null) {
                    listener.onShow(dialog);
                }
            }
        });
    }

    @Nullable
    /**
     * Finds a view that was identified by the id attribute from the XML that was processed in {
     * {@link #onCreate(Bundle)}}.
     *
     * @param id the view's id
     *
     * @return The view if found or null otherwise
     */
    @Override
    public <T extends View> T findViewById(@IdRes int id) {
        return super.findViewById(id);
    }

    public void setNegativeButton(String input, OnClickListener listener) {
        this.negativeListener = listener;
        // Registers the button with no listener so that AlertDialog creates it. Clicks reach the
        // stored listener through the View listener that DialogCompiler puts on the button at show
        // time. That listener replaces AlertDialog's own handler, so the dialog is not dismissed
        // automatically, and 0 is passed as the which argument.
        this.setButton(DialogInterface.BUTTON_NEGATIVE, input, (OnClickListener)null);
    }

    public void setPositiveButton(String input, OnClickListener listener) {
        this.positiveListener = listener;
        this.setButton(DialogInterface.BUTTON_POSITIVE, input, (OnClickListener)null);
    }

    public void setNeutralButton(String input, OnClickListener listener) {
        this.neutralListener = listener;
        this.setButton(DialogInterface.BUTTON_NEUTRAL, input, (OnClickListener)null);
    }

    @Override
    public void setCancelable(boolean flag) {
        super.setCancelable(flag);
        // Outside touches follow the same flag, so a non-cancelable dialog is closed neither by
        // back nor by a tap outside it.
        super.setCanceledOnTouchOutside(flag);
    }

    @Override
    public void show() {
        try {
            // Skips showing when the dialog is already visible or the activity is finishing; any
            // exception from showing is printed and swallowed.
            if(DialogCompiler.canShow(this, context)) {
                super.show();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

    }

    public final void setImageView(ImageView imageView) {
        if(imageView != null){
            this.imageView = imageView;
            this.imageView.setImageResource(imageResource);
            checkImage();
        }
    }

    public final void setImageResource(@DrawableRes int res){
        this.imageResource = res;
        if(imageView != null)imageView.setImageResource(res);
        checkImage();
    }

    private void checkImage(){
        // With no image resource (0) or no image view yet, two newlines pad the message: "Saved"
        // becomes "Saved\n\n", and a null message becomes just the padding. Otherwise the image is
        // made visible and the message is set without padding.
        if(imageResource == 0 || imageView == null){
            super.setMessage(message != null ? message + "\n\n" : "\n\n");
        } else {
            imageView.setVisibility(View.VISIBLE);
            super.setMessage(message);
        }
    }

}
