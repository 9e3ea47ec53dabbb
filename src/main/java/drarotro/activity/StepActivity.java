/*
 * Shows one step, a content item, together with its child sessions. onCreate fetches the step, and
 * a successful fetch refills the view and chains into getSessions, which loads children of type 0
 * ordered by ascending priority. refundContent asks the server to refund a content item, then
 * reloads the step and fetches the user. The refreshed user is stored and announced with an
 * "UPDATE_USER" broadcast before an alert is shown. The view's refreshing flag marks a request in
 * flight and also blocks a second refund.
 */
package drarotro.activity;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import drarotro.instance.AppInstance;
import drarotro.instance.UserInstance;
import drarotro.lib.BaseActivity;
import drarotro.lib.oracle.interfaces.ResultInterface;
import drarotro.model.Content;
import drarotro.model.ContentItem;
import drarotro.model.Filter;
import drarotro.model.User;
import drarotro.view.StepView;

public class StepActivity extends BaseActivity {

    private StepView stepView;

    /**
     * Starts as AppInstance's current content and is replaced by the server copy on every
     * successful sendRequest; getSessions uses its id as the parent filter.
     */
    public Content step;

    @Override
    public void onCreate() {
        setFullScreenStatus();
        setStatusColor(Color.TRANSPARENT);

        step = AppInstance.getInstance().getContent();
        // With no selected content there is nothing to load, so the screen closes before building
        // the view or sending any request.
        if (null == step) {
            finish();
            return;
        }

        setContentView();
        sendRequest();
    }

    @Override
    public View createViewObject() {
        stepView = new StepView(this);
        return stepView;
    }

    @Override
    public void updateUser() {
        super.updateUser();

        // Reloads the step and its sessions after a user change; this is skipped until the view
        // exists.
        if (null != stepView) sendRequest();
    }

    public void sendRequest() {
        Content filter = new Content();
        filter.setContent_id(step.getContent_id());

        oracle().getContent(new ResultInterface() {

            @Override
            public void onBefore() {
                stepView.setRefreshing(true);
            }

            @Override
            public void onResult(String json) {
                hideSnack();
                step = GSON.fromJson(json, ContentItem.class).getData();
                // The indicator is left on here because getSessions, started next, clears it when
                // its list arrives.
                stepView.fetch();
                getSessions();
            }

            @Override
            public void onError(String message) {
                stepView.setRefreshing(false);
                showErrorSnack(this, message);
            }

            @Override

            public void onConnection() {
                stepView.setRefreshing(false);
                showConnectionSnack(this);
            }

            @Override
            public void onRetry() {
                sendRequest();
            }

            @Override
            public void onPermit(int permissions) { }
        }, filter);
    }

    private void getSessions() {
        // Starts from Filter.full() and narrows it to type-0 children of this step, sorted by
        // priority in ascending order.
        final Filter filter = Filter.full();
        filter.setContent_type(0);
        filter.setOrder_by("priority");
        filter.setParent_by(step.getContent_id());
        filter.setSort_by("asc");

        oracle().getContents(new ResultInterface() {

            @Override
            public void onBefore() {
                stepView.setRefreshing(true);
            }

            @Override
            public void onResult(String json) {
                hideSnack();

                Content[] response = GSON.fromJson(json, Content.class).getData();
                stepView.fetch(response);

                // After one second both the wait dialog opened by refundContent and the indicator
                // are cleared, so a refund's dialog closes only after the session list has
                // reloaded.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideDialog();
                        stepView.setRefreshing(false);
                    }
                }, 1000);
            }

            @Override
            public void onError(String message) {
                showErrorSnack(this, message);
                stepView.setRefreshing(false);
            }

            @Override
            public void onConnection() {
                showConnection(this);
                stepView.setRefreshing(false);
            }

            @Override
            public void onRetry() {
                getSessions();
            }

            @Override
            public void onPermit(int permissions) { }
        }, filter);
    }

    public void refundContent(final Content content) {
        // A refund request is ignored while the indicator is on, which covers both a pending
        // refund and a reload in progress.
        if (stepView.isRefreshing()) return;

        Content filter = new Content();
        filter.setContent_id(content.getContent_id());

        oracle().refundContent(new ResultInterface() {

            @Override
            public void onBefore() {
                stepView.setRefreshing(true);
                showWait();
            }

            @Override
            public void onResult(String json) {
                // Two requests start together: the step reload refreshes the list, while the user
                // fetch picks up the updated user and shows the confirmation.
                sendRequest();

                getUser_2();
            }

            @Override
            public void onError(String message) {
                stepView.setRefreshing(false);
                showError(this, message);
            }

            @Override

            public void onConnection() {
                stepView.setRefreshing(false);
                showConnection(this);
            }

            @Override
            public void onRetry() {
                refundContent(content);
            }

            @Override
            public void onPermit(int permissions) { }
        }, filter);
    }

    private void getUser_2() {
        context.oracle().getUser(new ResultInterface() {

            @Override
            public void onBefore() { }

            @Override
            public void onResult(String json) {
                User user = GSON.fromJson(json, User.class);
                if (null != user && null != user.getData()) {
                    // The user is saved before the broadcast so that listeners reading
                    // UserInstance see the new data.
                    UserInstance.set(user.getData(), StepActivity.this);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("UPDATE_USER"));
                }

                // The alert appears even when the reply had no data and the stored user was left
                // unchanged.
                showAlertMessage("درخواست عودت وجه شما با موفقیت انجام شد و مبلغ آن فعلا به کیف پول شما اضافه شد(موجودی کیف پول خود را از صفحه پروفایل خود مشاهده نمایید). لطفا بلافاصله به پشتیبانهای ما پیام دهید تا وجه نقد را به شما تقدیم کنند. با تشکر از همراهی شما.");
            }

            @Override
            public void onError(String message) {
                // An error here only shows a message, because the refund request itself has
                // already succeeded.
                showError(this, message);
            }

            @Override
            public void onConnection() {
                showConnection(this);
            }

            @Override
            public void onRetry() {
                getUser_2();
            }

            @Override
            public void onPermit(int permissions) { }

        });
    }
}
