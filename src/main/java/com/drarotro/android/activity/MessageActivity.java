/*
 * Message list screen. If a user is stored, it builds its MessageView and fetches messages at
 * once; otherwise it closes. The refresh indicator turns on in onBefore and turns off after a
 * result or a failure. Calling the public sendRequest again reloads the list.
 */
package com.drarotro.android.activity;

import android.view.View;

import com.drarotro.android.instance.UserInstance;
import com.drarotro.android.lib.BaseActivity;
import com.drarotro.android.lib.oracle.ResultInterface;
import com.drarotro.android.view.MessageView;

public class MessageActivity extends BaseActivity {

    private MessageView messageView;

    @Override
    public void onCreate() {
        setFullScreenStatus();
        setStatusColor(0);
        setContentView();
        if (UserInstance.isEmpty(this))
            finish();
        else
            sendRequest();
    }

    @Override
    public View createViewObject() {
        messageView = new MessageView(this);
        return messageView;
    }

    public void sendRequest() {
        oracle().getMessages(new ResultInterface() {
            @Override
            public void onBefore() {
                messageView.refresh.setRefreshing(true);
            }

            @Override
            public void onResult(String response) {
                messageView.fetch(response);
                hideSnack();
                // A successful load sets RESULT_OK, which tells a caller that started this screen
                // for a result that the messages were fetched.
                setResult(RESULT_OK);
                // The spinner stays visible for one more second after the list has been filled.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        messageView.refresh.setRefreshing(false);
                    }
                }, 1000);
            }

            @Override
            public void onError(String response) {
                messageView.refresh.setRefreshing(false);
                showErrorSnack(this, response);
            }

            @Override
            public void onConnection() {
                messageView.refresh.setRefreshing(false);
                showConnectionSnack(this);
            }

            @Override
            public void onRetry() {
                sendRequest();
            }
        });

    }
}
