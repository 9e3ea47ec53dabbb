/*
 * Inbox screen that loads one page of messages, hands them to MessageView, then tells the server
 * every message is read and clears the local unread count. sendRequest uses the public page field
 * as the offset, so a caller that changes page and calls sendRequest loads a different page. The
 * refresh indicator goes on before the request and off after an error, a connection failure, or
 * one second after a result.
 */
package drarotro.activity;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import drarotro.instance.UserInstance;
import drarotro.lib.BaseActivity;
import drarotro.lib.oracle.interfaces.ResultInterface;
import drarotro.model.Filter;
import drarotro.model.Message;
import drarotro.view.MessageView;

public class MessageActivity extends BaseActivity {

    //region Values
    private MessageView messageView;
    public int page = 0;
    //endregion

    //region Functions
    @Override
    public void onCreate() {
        setFullScreenStatus();
        setStatusColor(Color.TRANSPARENT);

        setContentView();

        // The view is already built before this check, so without a stored user the activity
        // creates its view and then closes at once without sending any request.
        if (UserInstance.isEmpty(this)) {
            finish();
            return;
        }

        sendRequest();
    }

    @Override
    public View createViewObject() {
        messageView = new MessageView(this);
        return messageView;
    }

    public void sendRequest() {
        Filter filter = new Filter();
        // page is sent as the offset; it starts at 0 and this class only reads it.
        filter.setOffset_by(page);

        ResultInterface resultInterface = new ResultInterface() {

            @Override
            public void onBefore() {
                messageView.setRefreshing(true);
            }

            @Override
            public void onResult(String value) {
                Message message = GSON.fromJson(value, Message.class);

                if (message != null && message.getData() != null) {
                    messageView.fetch(message.getData());
                }

                // Mark-all-read runs after every result, even one that had no data to show.
                readAll();

                // The spinner stays up for one more second after the result before it is hidden.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        messageView.setRefreshing(false);
                    }
                }, 1000);
            }

            @Override
            public void onError(String value) {
                messageView.setRefreshing(false);
                showError(this, value);
            }

            @Override
            public void onConnection() {
                messageView.setRefreshing(false);
                showConnection(this);
            }

            @Override
            public void onRetry() {
                sendRequest();
            }

            @Override
            public void onPermit(int requestCode) {

            }
        };

        oracle().getInbox(resultInterface, filter);
    }

    private void readAll() {
        oracle().readAllMessage(new ResultInterface() {
            @Override
            public void onBefore() {

            }

            @Override
            public void onResult(String value) {
                // Only after the server confirms does the local unread count become 0, get saved
                // and an UPDATE_USER local broadcast go out; a failed call leaves the count as it
                // was.
                user.setUnreadMessages(0);
                UserInstance.set(user, context);
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("UPDATE_USER"));
            }

            @Override
            public void onError(String value) {

            }

            @Override
            public void onConnection() {

            }

            @Override
            public void onRetry() {

            }

            @Override
            public void onPermit(int requestCode) {

            }
        });
    }
    //endregion
}
