/*
 * Runs sign-up and sign-in against the server, using either an email address or a phone number as
 * the identity. register and login remember the identity, password and name so that verify and
 * resendSms can repeat the step. A successful request either moves the view to the verify page or
 * calls getUser_2, which happens once a code is accepted or a password login succeeds. getUser_2
 * stores the fetched user, opens MainActivity and closes this screen. Every request turns the
 * view's refreshing indicator on before it starts and off on a result, an error or a lost
 * connection.
 */
package drarotro.activity;

import android.view.View;

import drarotro.instance.UserInstance;
import drarotro.lib.BaseActivity;
import drarotro.lib.oracle.interfaces.ResultInterface;
import drarotro.model.Auth;
import drarotro.model.User;
import drarotro.view.SignView;

public class SignActivity extends BaseActivity {

    private SignView signView;

    /**
     * Holds the email or phone last passed to register or login; verify and resendSms reuse it, so
     * one of those must have run first.
     */
    private String identity;
    private String pass;
    private String name;

    @Override
    public void onCreate() {
        setContentView();
    }

    @Override
    public View createViewObject() {
        signView = new SignView(this);
        return signView;
    }

    public void register(final String phoneNumber, final String name, final String pass) {
        Auth auth = new Auth();
        auth.setUsername(name);

        // Input that passes the email check is sent as an email together with the MD5 of the
        // password. Anything else is sent as a phone number, and the password is then not sent at
        // all.
        if (isValidEmail(phoneNumber)) {
            auth.setEmail(phoneNumber);
            auth.setPassword(MD5(pass));
        } else {
            auth.setPhone(phoneNumber);
        }

        identity = phoneNumber;
        this.pass = pass;
        this.name = name;

        oracle().register(new ResultInterface() {

            @Override
            public void onBefore() {
                signView.setRefreshing(true);
            }

            @Override
            public void onResult(String json) {
                signView.setRefreshing(false);
                // Recorded so the verify page knows a resend must repeat registration rather than
                // login.
                signView.isRegister = true;
                final Auth auth = GSON.fromJson(json, Auth.class);
                signView.changePage(SignView.Page.VERIFY);
                // The verify page opens even when the reply has no data; helper only receives the
                // parsed Auth when data is present.
                if (null != auth && null != auth.getData())
                    signView.helper(auth);
            }

            @Override
            public void onError(String message) {
                signView.setRefreshing(false);
                showError(this, message);
            }

            @Override
            public void onConnection() {
                signView.setRefreshing(false);
                showConnection(this);
            }

            @Override
            public void onRetry() {
                register(phoneNumber, name, pass);
            }

            @Override
            public void onPermit(int permissions) { }

        }, auth);
    }

    public void login(final String phoneNumber, final String pass) {
        Auth auth = new Auth();

        if (isValidEmail(phoneNumber)) auth.setEmail(phoneNumber);
        else auth.setPhone(phoneNumber);

        // An empty password is left out of the request. Only a null password takes the code path
        // on success; an empty string still goes to getUser_2.
        if (pass != null && pass.length() > 0) {
            auth.setPassword(MD5(pass));
        }

        identity = phoneNumber;
        this.pass = pass;

        oracle().login(new ResultInterface() {

            @Override
            public void onBefore() {
                signView.setRefreshing(true);
            }

            @Override
            public void onResult(String json) {
                signView.setRefreshing(false);

                // With a password the login is complete, so the user is fetched at once. A null
                // password leads instead to the verify page and a code.
                if (null != pass) {
                    getUser_2();
                    return;
                }

                signView.isRegister = false;
                final Auth auth = GSON.fromJson(json, Auth.class);
                signView.changePage(SignView.Page.VERIFY);
                if (null != auth && null != auth.getData())
                    signView.helper(auth);
            }

            @Override
            public void onError(String message) {
                signView.setRefreshing(false);
                showError(this, message);
            }

            @Override
            public void onConnection() {
                signView.setRefreshing(false);
                showConnection(this);
            }

            @Override
            public void onRetry() {
                login(phoneNumber, pass);
            }

            @Override
            public void onPermit(int permissions) { }

        }, auth);
    }

    public void verify(String smsCode) {
        Auth auth = new Auth();
        auth.setCaptcha(smsCode);

        // The same email-or-phone test as in register and login decides which field carries the
        // remembered identity.
        if (isValidEmail(identity)) auth.setEmail(identity);
        else auth.setPhone(identity);

        oracle().verify(new ResultInterface() {

            @Override
            public void onBefore() {
                signView.setRefreshing(true);
            }

            @Override
            public void onResult(String json) {
                // An accepted code completes both sign-up and sign-in, so both continue with the
                // same user fetch.
                getUser_2();
            }

            @Override
            public void onError(String message) {
                signView.setRefreshing(false);
                showError(this, message);
            }

            @Override
            public void onConnection() {
                signView.setRefreshing(false);
                showConnection(this);
            }

            @Override
            public void onRetry() {
                verify(smsCode);
            }

            @Override
            public void onPermit(int permissions) { }

        }, auth);
    }

    private void getUser_2() {
        oracle().getUser(new ResultInterface() {

            @Override
            public void onBefore() {
                signView.setRefreshing(true);
            }

            @Override
            public void onResult(String json) {
                signView.setRefreshing(false);

                User user = GSON.fromJson(json, User.class);
                // A reply without data still redirects to MainActivity, just without storing a
                // user.
                if (null != user && null != user.getData()) {
                    UserInstance.set(user.getData(), context);
                }

                context.redirect(MainActivity.class);
                finish();
            }

            @Override
            public void onError(String message) {
                signView.setRefreshing(false);
                showError(this, message);
            }

            @Override
            public void onConnection() {
                signView.setRefreshing(false);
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

    public void resendSms(boolean isRegister) {
        if (isRegister) {
            // Resending repeats the original register or login request with the remembered values;
            // for login a null password keeps it on the code path.
            register(identity, name, pass);
            return;
        }

        login(identity, pass);
    }
}
