/*
 * Checkout screen for the item stored as AppInstance's purchase object; if there is none, it
 * closes at once. pay builds a Purchase from PurchaseView's voucher code and the id of a Step,
 * Category or Session. It then calls the matching oracle buy method and opens the returned gateway
 * URL in a browser. The gateway reports back through onNewIntent: success shows a confirmation and
 * sends an "UPDATED" local broadcast, and failure shows an alert.
 */
package com.drarotro.android.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.drarotro.android.instance.AppInstance;
import com.drarotro.android.lib.BaseActivity;
import com.drarotro.android.lib.Lang;
import com.drarotro.android.lib.oracle.ResultInterface;
import com.drarotro.android.lib.ui.dialog.AppAlertDialog;
import com.drarotro.android.model.Category;
import com.drarotro.android.model.Purchase;
import com.drarotro.android.model.Session;
import com.drarotro.android.model.Step;
import com.drarotro.android.view.PurchaseView;

public class PurchaseActivity extends BaseActivity {

    private PurchaseView purchaseView;

    @Override
    public void onCreate() {
        setFullScreenStatus();
        setStatusColor(0);
        if (AppInstance.getInstance().getPurchaseObject() == null)
            finish();
        else
            setContentView();
    }

    @Override
    public View createViewObject() {
        purchaseView = new PurchaseView(this);
        return purchaseView;
    }

    public void pay() {
        // The purchase object is read again on every call, including retries.
        Object object = AppInstance.getInstance().getPurchaseObject();
        if (object != null) {

            // One callback serves whichever buy request is chosen below.
            ResultInterface resultInterface = new ResultInterface() {
                @Override
                public void onBefore() {
                    showWait();
                }

                @Override
                public void onResult(String response) {
                    hideDialog();
                    Purchase purchase = new Gson().fromJson(response, Purchase.class);
                    // A response that parses to null or has no url shows a toast asking the user
                    // to try again.
                    if (purchase != null && purchase.getUrl() != null)
                        openLink(purchase.getUrl());
                    else
                        toast("اشکالی در درگاه به وجود آمد. مجددا امتحان کنید.", Toast.LENGTH_LONG);
                }

                @Override
                public void onError(String response) {
                    showError(this, response);
                }

                @Override
                public void onConnection() {
                    // A lost connection always shows the connection dialog, and its retry calls
                    // pay again.
                    showConnection(this);
                }

                @Override
                public void onRetry() {
                    pay();
                }
            };

            Purchase purchase = new Purchase();
            purchase.setCode(purchaseView.voucherCode);
            // Types are checked in the order Step, Category, Session. Any other type sends no
            // request, so no callback runs and the screen stays as it is.
            if (object instanceof Step) {
                purchase.setStep_id(((Step) object).getStep_id());
                oracle().buyStep(resultInterface, purchase);
            } else if (object instanceof Category) {
                purchase.setCategory_id(((Category) object).getCategory_id());
                oracle().buyCategory(resultInterface, purchase);
            } else if (object instanceof Session) {
                purchase.setVideo_id(((Session) object).getSession_id());
                oracle().buyTopVideo(resultInterface, purchase);
            }
        }
    }

    private void openLink(String url) {
        try {
            if (!url.startsWith("http://") && !url.startsWith("https://"))
                url = "http://" + url;
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(browserIntent);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * The gateway returns through a "drarotro" scheme URI. Host "success" confirms the purchase,
     * any other host reports failure, and other schemes are ignored.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            Uri data = intent.getData();
            if (data != null && data.getScheme() != null && data.getScheme().equals("drarotro")) {
                if (data.getHost() != null && data.getHost().equals("success")) {
                    AppAlertDialog dialog = new AppAlertDialog(this);
                    dialog.setMessage("خرید شما با موفقیت انجام شد.");
                    // Both cancel paths are disabled, so the only way out is the button, which
                    // also finishes the activity.
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setNeutralButton(Lang.DIALOG_DISCARD.toString(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    });
                    dialog.show();
                    // The broadcast is sent as soon as the dialog opens, before the user dismisses
                    // it.
                    LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("UPDATED"));
                } else
                    showAlertMessage("متاسفانه خرید شما موفقیت آمیز نبود.");
            }
        }
    }
}
