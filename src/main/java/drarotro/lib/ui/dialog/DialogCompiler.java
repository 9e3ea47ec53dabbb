/*
 * Styles and wires dialogs once their views exist. setDialogConfig fetches and styles the three
 * buttons and gives each a click listener that calls the matching stored listener. It then
 * restyles the message view. For an AppAlertDialog it also hands the message's parent to editView,
 * which inserts an image view whose visibility AppAlertDialog controls. canShow and show guard
 * against showing an open dialog or showing over a finishing activity. Mode maps prompt kinds to
 * Lang texts.
 */
package drarotro.lib.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.HashMap;

import drarotro.R;
import drarotro.lib.BaseActivity;
import drarotro.lib.Lang;
import drarotro.lib.params.LinearParams;

public class DialogCompiler {

    /**
     * View id given to the inserted image view, so a later show of the same dialog finds it with
     * findViewById instead of adding another.
     */
    private final static int IMAGE_VIEW = 340000543;

    /**
     * Called from AppAlertDialog's show listener, when getButton and findViewById can return the
     * dialog's views. All work runs in one try, so a failure stops the remaining steps but leaves
     * the dialog shown.
     */
    static void setDialogConfig(final BaseActivity context, final Dialog dialog, final DialogInterface.OnClickListener negativeListener, final DialogInterface.OnClickListener positiveListener, final DialogInterface.OnClickListener neutralListener) {
        try {
            TextView messageView = null;
            HashMap<Integer, Button> buttons = new HashMap<>();
            buttons.put(AlertDialog.BUTTON_NEGATIVE, getButton(context, dialog, AlertDialog.BUTTON_NEGATIVE));
            buttons.put(AlertDialog.BUTTON_POSITIVE, getButton(context, dialog, AlertDialog.BUTTON_POSITIVE));
            buttons.put(AlertDialog.BUTTON_NEUTRAL, getButton(context, dialog, AlertDialog.BUTTON_NEUTRAL));

            // Buttons the dialog lacks come back null and are skipped. Each present button gets a
            // View listener that replaces the dialog's own handler and calls the matching listener
            // with which = 0, so that argument can't tell buttons apart.
            for (final Integer key : buttons.keySet()) {
                final Button button = buttons.get(key);
                if (button != null) {
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // key is the final loop variable captured per button, so each listener
                            // switches on its own button constant.
                            switch (key) {
                                case AlertDialog.BUTTON_POSITIVE:
                                    if (positiveListener != null) {
                                        positiveListener.onClick(dialog, 0);
                                    }
                                    break;
                                case AlertDialog.BUTTON_NEUTRAL:
                                    if (neutralListener != null) {
                                        neutralListener.onClick(dialog, 0);
                                    }
                                    break;
                                case AlertDialog.BUTTON_NEGATIVE:
                                    if (negativeListener != null) {
                                        negativeListener.onClick(dialog, 0);
                                    }
                                    break;
                            }
                        }
                    });
                }
            }


            messageView = (TextView) dialog.findViewById(android.R.id.message);
            if (messageView != null) {
                // Full width and content height, with 15dp in pixels as the second of the four
                // margin values passed to LinearParams.
                messageView.setLayoutParams(LinearParams.get(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, new int[]{0, BaseActivity.toPx(15, context), 0, 0}));
                messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                messageView.setGravity(Gravity.CENTER);
                messageView.setTextColor(Color.GRAY);
            }

            // Only AppAlertDialog has setImageView, so other dialogs get no image. A null
            // messageView passes a null parent, and editView then fails inside its own try.
            if (dialog instanceof AppAlertDialog) {
                ViewParent messageParent = null;
                if(messageView!=null){
                    messageParent = messageView.getParent();
                }
                editView((AppAlertDialog) dialog, (Activity) context, messageParent);
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the dialog is neither an appcompat AlertDialog nor a ProgressDialog, or
     * has no such button. Otherwise the view is styled before it is returned.
     */
    private static Button getButton(BaseActivity context, Dialog dialog, int button) {
        Button buttonView = null;
        if (dialog instanceof AlertDialog) {
            buttonView = ((AlertDialog) dialog).getButton(button);
        } else if (dialog instanceof ProgressDialog) {
            buttonView = ((ProgressDialog) dialog).getButton(button);
        }
        if (buttonView != null) {
            switch (button) {
                case AlertDialog.BUTTON_POSITIVE:
                    buttonView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    buttonView.setTextColor(context.getResources().getColor(R.color.colorPrimaryPressed));
                    buttonView.setTypeface(context.getTypeface(), Typeface.BOLD);
                    break;
                case AlertDialog.BUTTON_NEGATIVE:
                    buttonView.setTextColor(context.getResources().getColor(R.color.colorAccentPressed));
                    buttonView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    buttonView.setTextColor(Color.DKGRAY);
                    buttonView.setTypeface(context.getTypeface(), Typeface.BOLD);
                    break;

                case AlertDialog.BUTTON_NEUTRAL:
                    buttonView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                    buttonView.setTextColor(Color.GRAY);
                    break;
            }
            // Height 40dp and minimum width 80dp are converted to pixels with BaseActivity.toPx,
            // and all padding is cleared.
            buttonView.getLayoutParams().height = BaseActivity.toPx(40, context);
            buttonView.setMinimumWidth(BaseActivity.toPx(80, context));
            buttonView.setPadding(0, 0, 0, 0);
        }

        return buttonView;
    }

    /**
     * On the first show, adds the image view below the message, then a space, into the message's
     * parent; a later show reuses that image view. This works only when that parent is a
     * LinearLayout. Failures are swallowed, and then setImageView is never called, so the message
     * keeps its padding.
     */
    private static void editView(final AppAlertDialog dialog, final Activity context, ViewParent messageParent) {
        try {
            LinearLayout contentContainer = ((LinearLayout) messageParent);

            ImageView shown = contentContainer.findViewById(IMAGE_VIEW);
            if (shown != null) {
                dialog.setImageView(shown);
                return;
            }

            final ImageView imageView = image(context);

            contentContainer.addView(imageView);

            contentContainer.addView(space(context));

            // setImageView loads the stored resource into the new view and re-runs checkImage.
            // When a resource is set, checkImage makes the image visible and drops the message's
            // trailing newlines.
            dialog.setImageView(imageView);
        }catch (Throwable e){

        }
    }

    /**
     * Zero-height Space built with 1f as the last LinearParams argument; it sits after the image
     * in the container.
     */
    private static View space(Activity context) {
        Space space = new Space(context);
        space.setLayoutParams(LinearParams.get(LinearLayout.LayoutParams.WRAP_CONTENT, 0, 1f));
        return space;
    }

    /**
     * A 70dp square in pixels, centered, with 20dp as the second and fourth margin values. It
     * starts GONE, and only checkImage makes it visible. Elevation 4 is in pixels.
     */
    private static ImageView image(Activity context) {
        ImageView view = new ImageView(context);
        view.setId(IMAGE_VIEW);
        view.setElevation(4);
        int px = BaseActivity.toPx(70, context);
        view.setLayoutParams(LinearParams.get(px, px, new int[]{0, BaseActivity.toPx(20, context), 0, BaseActivity.toPx(20, context)}, Gravity.CENTER));
        view.setVisibility(View.GONE);
        return view;
    }

    /**
     * True only when both arguments are non-null, the dialog is not showing and the activity is
     * not finishing. For example, a second show() on an open dialog does nothing.
     */
    static boolean canShow(Dialog dialog, Activity context) {
        if (dialog != null && context != null) {
            return !dialog.isShowing() && !context.isFinishing();
        } else {
            return false;
        }
    }

    /**
     * The same guard as AppAlertDialog.show, usable for any Dialog; exceptions from show() are
     * printed, not thrown.
     */
    public static void show(Dialog dialog, Activity activity){
        try {
            if (canShow(dialog, activity)) {
                dialog.show();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Each constant's toString returns its Lang prompt text when called; CUSTOM has no text of its
     * own.
     */
    public enum Mode{
        WAITING {
            @Override
            public String toString() {
                return Lang.PROMPT_CONNECTING.toString();
            }
        },
        INTERNET{
                    @Override
                    public String toString() {
                        return Lang.PROMPT_INTERNET.toString();
                    }
                },
        ERROR {
                    @Override
                    public String toString() {
                        return Lang.PROMPT_ERROR.toString();
                    }
                },
        NOTIFICATION_ACCESS {
                    @Override
                    public String toString() {
                        return Lang.PROMPT_NOTIFICATION.toString();
                    }
                },
        CUSTOM
                    {
                    @Override
                    public String toString() {
                        return "";
                    }
                };

        }
}
