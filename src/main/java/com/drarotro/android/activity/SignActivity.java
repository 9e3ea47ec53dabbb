/*
 * Runs phone sign-in in two steps. sign sends the phone number, name and invite code to login or
 * register, and on reply switches SignView to its VERIFY screen with the SMS code from the reply
 * filled in. verify then sends the phone number with that code, and on success stores the returned
 * user through UserInstance and opens MainActivity. resend asks for the code again. Every call
 * turns on the view's refresh indicator in onBefore, clears it in each outcome, and repeats with
 * the same arguments on retry.
 */
package com.drarotro.android.activity;

import android.view.View;

import com.google.gson.Gson;
import com.drarotro.android.instance.UserInstance;
import com.drarotro.android.lib.BaseActivity;
import com.drarotro.android.lib.activity.AlertPromptManager;
import com.drarotro.android.lib.oracle.ResultInterface;
import com.drarotro.android.model.User;
import com.drarotro.android.view.SignView;

public class SignActivity extends BaseActivity {
    private SignView signView;

    @Override
    public void onCreate() {
        setFullScreenStatus();
        setStatusColor(0);
        setContentView();
    }

    @Override
    public View createViewObject() {
        signView = new SignView(this);
        return signView;
    }

    public void verify(final String phone_number, final String code) {
        User auth = new User();
        auth.setSms_code(code);
        auth.setPhone_number(phone_number);
        oracle().verify(new ResultInterface() {
            @Override
            public void onBefore() {
                signView.setRefreshing(true);
            }

            @Override
            public void onResult(String data) {
                hideDialog();
                User user = new Gson().fromJson(data, User.class);
                if (user != null) {
                    // The stored user gets the phone number that was typed in, overriding any
                    // value parsed from the reply.
                    user.setPhone_number(phone_number);
                    UserInstance.set(user, SignActivity.this);
                    redirect(MainActivity.class);
                    // The sign screen is finished after the redirect, so going back does not
                    // return to it.
                    finish();
                } else onError(null);
                signView.setRefreshing(false);
            }

            @Override
            public void onError(String data) {
                showError(this, data);
                signView.setRefreshing(false);
            }

            @Override
            public void onConnection() {
                showConnection(this);
                signView.setRefreshing(false);
            }

            @Override
            public void onRetry() {
                verify(phone_number, code);
            }
        }, auth);
    }

    /**
     * isLogin chooses login or register, but the name and invite code are sent in both cases.
     */
    public void sign(final boolean isLogin, final String phone_number, final String name, final String invite_code) {
        User auth = new User();
        auth.setUsername(name);
        auth.setShare_code(invite_code);
        auth.setPhone_number(phone_number);
        ResultInterface result = new ResultInterface() {
            @Override
            public void onBefore() {
                signView.setRefreshing(true);
            }

            @Override
            public void onResult(String data) {
                hideDialog();
                User user = new Gson().fromJson(data, User.class);
                signView.setView(SignView.Screen.VERIFY);
                // The SMS code from the reply is filled into the verify screen.
                signView.setSmsCode(user.getSms_code());
                signView.setRefreshing(false);
            }

            @Override
            public void onError(String data) {
                showError(this, data);
                signView.setRefreshing(false);
            }

            @Override
            public void onConnection() {
                showConnection(this);
                signView.setRefreshing(false);
            }

            @Override
            public void onRetry() {
                sign(isLogin, phone_number, name, invite_code);
            }
        };
        if (isLogin) oracle().login(result, auth);
        else oracle().register(result, auth);
    }

    /**
     * Only the phone number is sent; a toast confirms the code was sent again.
     */
    public void resend(final String phone_number) {
        User user = new User();
        user.setPhone_number(phone_number);
        oracle().resend(new ResultInterface() {
            @Override
            public void onBefore() {
                signView.setRefreshing(true);
            }

            @Override
            public void onResult(String data) {
                hideDialog();
                AlertPromptManager.toast(SignActivity.this, "کد تایید مجددا ارسال شد.", 0);
                signView.setRefreshing(false);
            }

            @Override
            public void onError(String data) {
                showError(this, data);
                signView.setRefreshing(false);
            }

            @Override
            public void onConnection() {
                showConnection(this);
                signView.setRefreshing(false);
            }

            @Override
            public void onRetry() {
                resend(phone_number);
            }
        }, user);
    }
}
