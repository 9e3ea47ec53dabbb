/*
 * Alert dialog for a BaseActivity whose look and button clicks are applied when it is shown. The
 * button setters only store listeners and label the buttons. The show listener installed by the
 * constructor then passes them to DialogCompiler.setDialogConfig, which styles the views, wires
 * the clicks and may add an image view under the message. The message is kept in a field so
 * checkImage can set it again whenever the message, image view or image resource changes.
 */
package drarotro.lib.ui.dialog;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import drarotro.R;
import drarotro.lib.BaseActivity;

public class AppAlertDialog extends AlertDialog{

    private BaseActivity context;

    private CharSequence message;

    private DialogInterface.OnClickListener neutralListener, negativeListener, positiveListener;

    private int imageResource;

    private ImageView imageView;


    public AppAlertDialog(BaseActivity context) {
        super(context, R.style.Dialog);
        this.context = context;
        // Installs the wrapping show listener even when no caller sets one, so setDialogConfig
        // runs on every show.
        this.setOnShowListener(null);
    }

    private void init(){
        setTitle(context.getResources().getString(R.string.app_name));
        setIcon(R.mipmap.ic_launcher);
    }

    @Override
    public void setMessage(CharSequence message) {
        this.message = message;
        checkImage();
    }

    @Override
    public void setOnShowListener(OnShowListener listener) {
        super.setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                DialogCompiler.setDialogConfig(context, AppAlertDialog.this, negativeListener, positiveListener, neutralListener);
                if(listener != null){
                    listener.onShow(dialog);
                }
            }
        });
    }


    @Override
    public <T extends View> T findViewById(int id) {
        return super.findViewById(id);
    }

    public void setNegativeButton(String text, final OnClickListener negativeListener) {
        this.negativeListener = negativeListener;
        // The null listener leaves clicks to the View listener that setDialogConfig puts on this
        // button at show time. The stored listener is then called with which = 0, not with the
        // button constant.
        setButton(AlertDialog.BUTTON_NEGATIVE, text, (OnClickListener) null);
    }

    public void setPositiveButton(String text, final OnClickListener positiveListener) {
        this.positiveListener = positiveListener;
        setButton(AlertDialog.BUTTON_POSITIVE, text, (OnClickListener) null);

    }

    public void setNeutralButton(String text, final OnClickListener neutralListener) {
        this.neutralListener = neutralListener;
        setButton(AlertDialog.BUTTON_NEUTRAL, text, (OnClickListener) null);
    }

    @Override
    public void setCancelable(boolean flag) {
        super.setCancelable(flag);
        // Touching outside the dialog is tied to the same flag as cancelling.
        super.setCanceledOnTouchOutside(flag);
    }

    @Override
    public void show() {
        try {
            // Skips showing when the dialog is already showing or the activity is finishing; any
            // Throwable is printed, not thrown.
            if (DialogCompiler.canShow(this, context)) {
                super.show();
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    public final void setImageView(ImageView imageView){
        if(imageView != null){
            this.imageView = imageView;
            this.imageView.setImageResource(imageResource);
        }else{
            // A null view leaves the message as it was and does not run checkImage.
            return;
        }

        checkImage();
    }

    public final void setImageResource(int id){
        this.imageResource = id;
        if(imageView != null){
            imageView.setImageResource(imageResource);
        }

        checkImage();
    }

    private void checkImage(){
        // Resource id 0 counts as no image, so the message gets two trailing newlines until both a
        // non-zero resource and an image view exist.
        if(imageResource != 0 && imageView != null){
            imageView.setVisibility(View.VISIBLE);
            super.setMessage(message);
        }else{
            super.setMessage(message + "\n\n");
        }
    }

}
