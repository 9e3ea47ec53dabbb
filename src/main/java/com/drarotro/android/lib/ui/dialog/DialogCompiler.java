/*
 * Styles and wires dialogs at the moment they are shown, and guards their showing. setDialogConfig
 * fetches and styles the negative, positive and neutral buttons through getButton and replaces
 * their click handling with the given listeners. It then restyles the message text and, for an
 * AppAlertDialog, inserts or reuses an image view beside the message through editView. canShow and
 * show refuse a dialog that is already visible or whose activity is finishing.
 */
package com.drarotro.android.lib.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import com.drarotro.android.R;
import com.drarotro.android.lib.BaseActivity;
import com.drarotro.android.lib.Lang;
import com.drarotro.android.lib.params.LinearParams;

import java.util.HashMap;

public class DialogCompiler {

    /**
     * Id given to the inserted image view, so a later show of the same dialog finds and reuses it
     * instead of adding a second one.
     */
    private static final int IMAGE_VIEW = 340000543;

    /**
     * Must run after the dialog's views exist, as in an OnShowListener, because the buttons and
     * the message view are looked up in the dialog. Everything sits in one try block, so a failure
     * stops the remaining steps and is only printed.
     */
    static void setDialogConfig(Activity context, Dialog dialog, final DialogInterface.OnClickListener negativeListener, final DialogInterface.OnClickListener positiveListener, final DialogInterface.OnClickListener neutralListener) {
        try {
            HashMap<Integer, Button> btnMap = new HashMap<>();
            btnMap.put(DialogInterface.BUTTON_NEGATIVE, getButton(context, dialog, DialogInterface.BUTTON_NEGATIVE));
            btnMap.put(DialogInterface.BUTTON_POSITIVE, getButton(context, dialog, DialogInterface.BUTTON_POSITIVE));
            btnMap.put(DialogInterface.BUTTON_NEUTRAL, getButton(context, dialog, DialogInterface.BUTTON_NEUTRAL));

            // Each listener captures its own key and calls the matching listener with the dialog
            // and 0 as the which argument. A null listener leaves that button doing nothing, since
            // the stock handler is replaced.
            for (final Integer key : btnMap.keySet()) {
                Button b = btnMap.get(key);
                if (b != null) {
                    b.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            switch (key) {
                                case DialogInterface.BUTTON_NEGATIVE:
                                    if (negativeListener != null) {
                                        negativeListener.onClick(dialog, 0);
                                    }
                                    break;
                                case DialogInterface.BUTTON_POSITIVE:
                                    if (positiveListener != null) {
                                        positiveListener.onClick(dialog, 0);
                                    }
                                    break;
                                case DialogInterface.BUTTON_NEUTRAL:
                                    if (neutralListener != null) {
                                        neutralListener.onClick(dialog, 0);
                                    }
                                    break;
                            }
                        }
                    });
                }
            }

            TextView tv = (TextView)dialog.findViewById(android.R.id.message);
            if(tv != null) {
                tv.setLayoutParams(LinearParams.get(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, new int[]{0, BaseActivity.toPx(15.0F, context), 0, 0}));
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.0F);
                tv.setGravity(Gravity.CENTER);
                tv.setTextColor(Color.GRAY);
            }

            if(dialog instanceof AppAlertDialog){
                // When the message view is absent, the parent passed is null and editView's try
                // block ends without adding an image.
                editView((AppAlertDialog) dialog, context, tv != null ? tv.getParent() : null);
            }

        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Returns null for dialogs that are neither AlertDialog kind and for ids with no button;
     * otherwise it styles the button by role before returning it.
     */
    private static Button getButton(Activity context, Dialog dialog, int buttonId) {
        Button button = null;
        if(dialog instanceof AlertDialog) {
            button = ((AlertDialog) dialog).getButton(buttonId);
        } else if (dialog instanceof  ProgressDialog){
            button = ((ProgressDialog) dialog).getButton(buttonId);
        }

        if(button != null) {
            switch(buttonId) {
                case DialogInterface.BUTTON_NEGATIVE:
                    button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.0F);
                    button.setTextColor(Color.GRAY);
                    button.setBackgroundResource(R.drawable.button_lite_outline);
                    break;
                case DialogInterface.BUTTON_POSITIVE:
                    button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.0F);
                    button.setTextColor(context.getResources().getColor(R.color.white));
                    button.setBackgroundResource(R.drawable.button_accent);
                    break;
                case DialogInterface.BUTTON_NEUTRAL:
                    button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.0F);
                    button.setTextColor(Color.GRAY);
                    break;
            }

            // Shared sizing for every role: 90% scale, 40dp height, 80dp minimum width and no
            // padding. This expects the button to already have layout params.
            button.setScaleX(0.9F);
            button.setScaleY(0.9F);
            button.getLayoutParams().height = BaseActivity.toPx(40.0F, context);
            button.setMinimumWidth(BaseActivity.toPx(80.0F, context));
            button.setPadding(0, 0, 0, 0);
        }

        return button;
    }

    private static void editView(final AppAlertDialog alert, final Activity context, ViewParent vwParentContent) {
        try {
            // Expects the message view's parent to be a LinearLayout; if it is not, or is null,
            // the cast or lookup throws and is swallowed, leaving the dialog without an image.
            LinearLayout vwParentTitle = (LinearLayout)vwParentContent;
            ImageView ivExisting = (ImageView) vwParentTitle.findViewById(IMAGE_VIEW);
            // Reusing the existing view stops repeated shows from stacking images, while
            // setImageView still reapplies the stored resource.
            if (ivExisting != null) {
                alert.setImageView(ivExisting);
                return;
            }
            ImageView ivTop = image(context);
            // The image is appended after the message, followed by a Space built with weight 1.0.
            vwParentTitle.addView(ivTop);
            vwParentTitle.addView(space(context));
            alert.setImageView(ivTop);
        } catch (Throwable ignored) {}
    }

    private static View space(Activity context) {
        Space space = new Space(context);
        space.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.WRAP_CONTENT, 0, 1.0F));
        return space;
    }

    private static ImageView image(Activity context) {
        ImageView imageView = new ImageView(context);
        imageView.setId(IMAGE_VIEW);
        // setElevation exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) imageView.setElevation(4.0f);
        int px = BaseActivity.toPx(70.0F, context);
        int point = BaseActivity.toPx(20.0F, context);
        imageView.setLayoutParams(LinearParams.get(px, px, new int[]{0, point, 0, point}, Gravity.CENTER));
        // Starts hidden; AppAlertDialog.checkImage makes it visible once an image resource is set.
        imageView.setVisibility(View.GONE);
        return imageView;
    }

    static boolean canShow(Dialog alertDialog, Activity context) {
        // The dialog and activity must be non-null, the dialog not already showing and the
        // activity not finishing, because adding a window for a finishing activity can fail.
        return alertDialog != null && context != null && !alertDialog.isShowing() && !context.isFinishing();
    }

    /**
     * Static counterpart of AppAlertDialog.show for any Dialog; exceptions from showing are
     * printed and swallowed.
     */
    public static void show(Dialog alertDialog, Activity context) {
        try {
            if(canShow(alertDialog, context)) {
                alertDialog.show();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

    }

    //Enumerations
    public enum Mode {

        /**
         * Each constant's toString returns the text of a Lang prompt, except CUSTOM, which returns
         * an empty string.
         */
        WAITING {
            public String toString() {
                return Lang.PROMPT_CONNECTING.toString();
            }
        },
        INTERNET {
            public String toString() {
                return Lang.PROMPT_INTERNET.toString();
            }
        },
        ERROR {
            public String toString() {
                return Lang.PROMPT_ERROR.toString();
            }
        },
        CUSTOM {
            public String toString() {
                return "";
            }
        };

    }

}
