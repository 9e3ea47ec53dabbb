/*
 * Home screen that lists the top-level collections. On create it needs a stored user, and logs out
 * if there is none. It listens for "PUSH_UPDATE" local broadcasts and shows each one's title and
 * message in a snackbar that links to MessageActivity. The public sendRequest first fills the view
 * from cached collections, then fetches fresh ones from the server and writes them back to the
 * cache. The requesting and fetched flags limit it to one request in flight and one successful
 * fetch per activity.
 */
package com.drarotro.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.google.gson.Gson;
import com.drarotro.android.instance.AppInstance;
import com.drarotro.android.instance.UserInstance;
import com.drarotro.android.lib.BaseActivity;
import com.drarotro.android.lib.oracle.ResultInterface;
import com.drarotro.android.model.Collection;
import com.drarotro.android.model.CollectionList;
import com.drarotro.android.model.User;
import com.drarotro.android.view.MainView;

import java.util.ArrayList;
import java.util.Collections;

public class MainActivity extends BaseActivity {

    public static final String PUSH = "PUSH_UPDATE";
    public MainView mainView;

    /**
     * collectionArray holds the server result, and collectionArrayTemp holds the cached copy shown
     * until that result arrives. AppInstance keeps whichever list was set last.
     */
    public ArrayList<Collection> collectionArray = new ArrayList<>();
    public ArrayList<Collection> collectionArrayTemp = new ArrayList<>();

    public User auth;

    /**
     * Once fetched is true, every later sendRequest call does nothing. Every failure callback
     * clears requesting, so the request can be tried again.
     */
    public boolean fetched;
    public boolean requesting;

    @Override
    public void onCreate() {
        setFullScreenStatus();
        setStatusColor(0);
        auth = UserInstance.get(this);
        // Without a stored user, the view is never built and the push receiver is never
        // registered.
        if (auth == null)
            logout();
        else {
            setContentView();
            LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter(PUSH));
        }
    }

    @Override
    public View createViewObject() {
        mainView = new MainView(this);
        return mainView;
    }

    public void sendRequest() {
        if (!requesting && !fetched) {
            requesting = true;
            ArrayList<Collection> cache = UserInstance.getCollections(this);
            // The cache is used only when it is non-empty and UserInstance.init returns true. It
            // is shown before the network request starts.
            if (cache != null && cache.size() > 0)
                if (UserInstance.init(this)) {
                    collectionArrayTemp.clear();
                    collectionArrayTemp.addAll(cache);
                    AppInstance.getInstance().setCollections(collectionArrayTemp);
                    mainView.fillTemp();
                }
            oracle().getAllTopCategories(new ResultInterface() {
                @Override
                public void onBefore() {
                    mainView.setRefreshing(true);
                }

                @Override
                public void onResult(String response) {
                    // The list is cleared before parsing, so a null response leaves an empty list,
                    // which is still shown and cached.
                    collectionArray.clear();
                    CollectionList data = new Gson().fromJson(response, CollectionList.class);
                    if (data != null && data.getTop_categories() != null)
                        Collections.addAll(collectionArray, data.getTop_categories());
                    AppInstance.getInstance().setCollections(collectionArray);
                    mainView.fill();
                    UserInstance.setCollections(collectionArray, MainActivity.this);
                    requesting = false;
                    fetched = true;
                }

                @Override
                public void onError(String response) {
                    mainView.setRefreshing(false);
                    showErrorSnack(this, response);
                    requesting = false;
                }

                @Override
                public void onConnection() {
                    mainView.setRefreshing(false);
                    showConnectionSnack(this);
                    requesting = false;
                }

                @Override
                public void onRetry() {
                    // A retry can proceed because onError and onConnection reset requesting, while
                    // fetched is still false.
                    sendRequest();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply to request code 2033 refreshes the profile in the view.
        if (requestCode == 2033 && resultCode == RESULT_OK)
            mainView.refreshProfile();
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null)
                try {
                    final String title = intent.getStringExtra("title");
                    String message = intent.getStringExtra("message");
                    // A push that lacks either the title or the message shows nothing.
                    if (title != null && message != null)
                        showCustomSnack(title + "\n" + message, "مشاهده پیام", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                redirect(MessageActivity.class);
                            }
                        });
                } catch (Throwable t) {
                    t.printStackTrace();
                }
        }
    };
}
