/*
 * Keeps one shared access token and hands its text to callers through AccessTokenListener,
 * fetching a new one when none is cached, the cached one is flagged expired, or its text is empty.
 * After a successful fetch, this object is posted on a Handler for getExpires_in() milliseconds.
 * When run() then fires, it flags the token expired, so the next request fetches again.
 */
package com.drarotro.android.lib.util.map;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.drarotro.android.lib.BaseActivity;
import com.drarotro.android.lib.model.cedar.AccessToken;
import com.drarotro.android.lib.oracle.ApiAttributes;
import com.drarotro.android.lib.oracle.ResultInterface;

import java.util.HashMap;

class AuthenticationManager implements Runnable {

    /**
     * Created eagerly when the class loads; every static call goes through this one object, so the
     * token and the Handler are shared by all callers.
     */
    private static final AuthenticationManager instance = new AuthenticationManager();
    private AccessToken accessToken;

    private AuthenticationManager() {
    }

    private static AuthenticationManager getInstance() {
        return instance;
    }

    private Handler handler = new Handler();

    /**
     * Answers synchronously with the cached text when it is usable; otherwise the answer arrives
     * later from the request callbacks.
     */
    static void getAccessToken(AccessTokenListener completionHandler, Context context) {

        if (getInstance().accessToken == null || getInstance().accessToken.isExpired() || TextUtils.isEmpty(getInstance().accessToken.getAccess_token()) )
            getInstance().fetchAccessTokenFromServer(completionHandler, context);
        else
            completionHandler.onSuccess(getInstance().accessToken.getAccess_token());

    }

    private void fetchAccessTokenFromServer(final AccessTokenListener completionHandler, final Context context) {

        // Cancels any expiry post left from an earlier token, so it cannot flag the token this
        // fetch is about to store.
        handler.removeCallbacks(this);

        HashMap<String, String> data = new HashMap<>();
        data.put("client_id", "CLIENT_ID");
        data.put("client_secret", "CLIENT_SECRET");

        BaseActivity.oracle(context, ApiAttributes.class).getAccessToken(new ResultInterface() {

            @Override
            public void onBefore() {
            }

            @Override
            public void onResult(String result) {
                AccessToken accessToken = new Gson().fromJson(result, AccessToken.class);
                if (accessToken != null) {
                    getInstance().accessToken = accessToken;
                    // Schedules run() on this same shared object, which flags the stored token
                    // expired.
                    handler.postDelayed(AuthenticationManager.this, accessToken.getExpires_in());
                    completionHandler.onSuccess(accessToken.getAccess_token());
                } else {
                    // A null parse result, such as from an empty body, is reported as a failure
                    // with no text.
                    completionHandler.onFailure(null);
                }
            }

            @Override
            public void onError(String error) {
                completionHandler.onFailure(error);
            }

            @Override
            public void onConnection() {
                completionHandler.onFailure(null);
            }

            @Override
            public void onRetry() {
                // Re-runs the whole fetch with the same listener and context.
                fetchAccessTokenFromServer(completionHandler, context);
            }

        }, data);
    }

    @Override
    public void run() {
        // The token is null before the first successful fetch, leaving nothing to flag.
        if (accessToken != null)
            accessToken.setExpired(true);
    }

    interface AccessTokenListener {

        void onSuccess(String token);

        void onFailure(String error);

    }

}
