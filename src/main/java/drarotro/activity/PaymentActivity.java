/*
 * Payment screen driven by a type number and by objects placed in AppInstance before launch. Type
 * 0 needs a stored Payment and goes straight to purchase; type 1 needs a stored Content and first
 * loads its purchasable item into root; type 6 needs both and also loads root. purchase builds the
 * request for the type and either opens the returned payment URL in a browser or shows success at
 * once, and the browser's return arrives through onNewIntent as a drarotro URI. Every success path
 * ends in getUser_2, which reloads the user and broadcasts UPDATE_USER.
 */
package drarotro.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import drarotro.instance.AppInstance;
import drarotro.instance.UserInstance;
import drarotro.lib.BaseActivity;
import drarotro.lib.oracle.interfaces.ResultInterface;
import drarotro.model.Content;
import drarotro.model.ContentItem;
import drarotro.model.Payment;
import drarotro.model.PaymentItem;
import drarotro.model.User;
import drarotro.view.PaymentView;

public class PaymentActivity extends BaseActivity {

    //region Values
    public Content root;
    public Payment payment;
    public Integer paymentType;
    private Content content;
    private PaymentView paymentView;
    //endregion

    //region Functions
    @Override
    public void onCreate() {
        setFullScreenStatus();
        setStatusColor(Color.TRANSPARENT);

        paymentType = AppInstance.getInstance().getPaymentType();

        // A null type or a missing stored user closes the screen before any view is built.
        if (paymentType == null || UserInstance.isEmpty(context)) {
            finish();

            return;
        }

        if (paymentType == 0) {
            payment = AppInstance.getInstance().getPayment();

            if (payment == null) {
                finish();

                return;
            }
        } else if (paymentType == 1) {
            content = AppInstance.getInstance().getContent();

            if (content == null) {
                finish();

                return;
            }
        } else if (paymentType == 6) {
            payment = AppInstance.getInstance().getPayment();

            if (payment == null) {
                finish();
                return;
            }

            content = AppInstance.getInstance().getContent();

            if (content == null) {
                finish();
                return;
            }
        }

        setContentView();

        // A type other than 0, 1 or 6 passes every check above and gets a view, but no request is
        // sent.
        if (paymentType != 0) {
            if (paymentType == 1) {
                getPurchasable();
            } else if (paymentType == 6) {
                getPurchasable();
                paymentView.setRefreshing(false);
            }
        } else {
            purchase(null);
        }
    }

    @Override
    public View createViewObject() {
        paymentView = new PaymentView(this);
        return paymentView;
    }

    private void getPurchasable() {
        ResultInterface resultInterface = new ResultInterface() {
            @Override
            public void onBefore() {
                paymentView.setRefreshing(true);
            }

            @Override
            public void onResult(String value) {
                // root, not content, is the item later purchased: purchase reads root's content
                // id, so for types 1 and 6 it must not run before this result has arrived.
                root = GSON.fromJson(value, ContentItem.class).getData();
                paymentView.setRefreshing(false);
                paymentView.fetch();
            }

            @Override
            public void onError(String value) {
                paymentView.setRefreshing(false);
                showError(this, value);
            }

            @Override
            public void onConnection() {
                paymentView.setRefreshing(false);
                showConnection(this);
            }

            @Override
            public void onRetry() {
                getPurchasable();
            }

            @Override
            public void onPermit(int requestCode) {

            }
        };

        // Only the id is copied into a fresh Content for the request.
        Content item = new Content();
        item.setContent_id(content.getContent_id());
        oracle().getPurchasable(resultInterface, item);
    }

    public void purchase(String voucherID) {
        Payment item = new Payment();
        item.setPayment_type(paymentType);

        if (paymentType != 0) {
            if (paymentType == 1) {
                item.setContent_id(root.getContent_id());
                item.setVoucher_id(voucherID);
                // Payment mode is 1 when the compat checkbox exists and is checked, otherwise 0,
                // so a missing checkbox means mode 0.
                item.setPayment_mode(paymentView.compat != null && paymentView.compat.isChecked() ? 1 : 0);
            } else if (paymentType == 6) {
                item.setContent_id(root.getContent_id());
                // Type 6 sends the stored payment's amount together with root's content id and no
                // voucher.
                item.setPayment_amount(payment.getPayment_amount());
                item.setPayment_mode(paymentView.compat != null && paymentView.compat.isChecked() ? 1 : 0);
            }
        } else {
            // Type 0 sends only the stored payment's amount, with no content id.
            item.setPayment_amount(payment.getPayment_amount());
        }

        ResultInterface resultInterface = new ResultInterface() {
            @Override
            public void onBefore() {
                paymentView.setRefreshing(true);
            }

            @Override
            public void onResult(String value) {
                paymentView.setRefreshing(false);
                PaymentItem paymentItem = GSON.fromJson(value, PaymentItem.class);

                // A response carrying a payment URL continues in the browser; without one the
                // payment is taken as complete and showSuccess(true) picks the text for a payment
                // that needed no browser step.
                if (paymentItem != null && paymentItem.getData() != null && paymentItem.getData().getPayment_url() != null) {
                    intentBrowse(paymentItem.getData().getPayment_url());
                } else {
                    showSuccess(true);
                }
            }

            @Override
            public void onError(String value) {
                paymentView.setRefreshing(false);
                context.showError(this, value);
            }

            @Override
            public void onConnection() {
                paymentView.setRefreshing(false);
                context.showConnection(this);
            }

            @Override
            public void onRetry() {
                purchase(voucherID);
            }

            @Override
            public void onPermit(int requestCode) {

            }
        };

        context.oracle().createPayment(resultInterface, item);
    }

    private void getUser_2() {
        ResultInterface resultInterface = new ResultInterface() {

            @Override
            public void onBefore() {
                paymentView.setRefreshing(true);
            }

            @Override
            public void onResult(String value) {
                paymentView.setRefreshing(false);
                User user = GSON.fromJson(value, User.class);

                // An empty user response goes to onError with a null value instead of overwriting
                // the stored user.
                if (user == null || user.getData() == null) {
                    onError(null);
                } else {
                    UserInstance.set(user.getData(), context);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("UPDATE_USER"));
                }
            }

            @Override
            public void onError(String value) {
                paymentView.setRefreshing(false);
                showError(this, value);
            }

            @Override
            public void onConnection() {
                paymentView.setRefreshing(false);
                showConnection(this);
            }

            @Override
            public void onRetry() {
                getUser_2();
            }

            @Override
            public void onPermit(int requestCode) {

            }
        };

        oracle().getUser(resultInterface);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent != null) {
            try {
                Uri uri = intent.getData();
                // Only a drarotro scheme is handled, and only once paymentView exists; a URI with
                // host success shows the success text, and any other host shows the failure text.
                if (uri != null && uri.getScheme() != null && uri.getScheme().equals("drarotro") && paymentView != null) {
                    if (uri.getHost() != null && uri.getHost().equals("success")) {
                        showSuccess(false);

                        return;
                    }

                    paymentView.setText("متاسفانه پرداخت شما موفقیت آمیز نبود.", false);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public void showSuccess(boolean tracking) {
        // Type 0 gets one fixed text whatever tracking says; every other type picks between two
        // texts by tracking.
        if (paymentType == 0) {
            paymentView.setText("اعتبار شما با موفقیت افزایش یافت.", true);
        } else {
            if (tracking) {
                paymentView.setText("پرداخت شما با موفقیت از اعتبار انجام شد.", true);
            } else {
                paymentView.setText("پرداخت شما موفقیت آمیز بود.", true);
            }
        }

        // Each success refreshes the stored user, which also sends the UPDATE_USER broadcast when
        // the user loads.
        getUser_2();
    }
    //endregion
}
