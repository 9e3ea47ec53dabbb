/*
 * Startup screen that, half a second after its view is attached, runs three server calls in a
 * chain: getRepo checks the reported latest version, getInfo stores the handshake data, and
 * getUser_2 loads the signed-in user before opening the next screen. Each step starts only from
 * the previous step's result or from the update dialog, so the order is always repo, info, user. A
 * missing handshake from getRepo goes to the error path, while a missing one from getInfo is
 * skipped and the chain goes on. Each callback's onRetry re-runs its own step, and onConnection
 * shows the connection dialog unless DownloadActivity.isAvailable returns true.
 */
package drarotro.activity;

import android.view.View;

import drarotro.R;
import drarotro.instance.UserInstance;
import drarotro.lib.BaseActivity;
import drarotro.lib.oracle.interfaces.ResultInterface;
import drarotro.lib.ui.dialog.AppAlertDialog;
import drarotro.model.Filter;
import drarotro.model.Handshake;
import drarotro.model.User;
import drarotro.view.LaunchView;

public class LaunchActivity extends BaseActivity {

    //region Views
    private LaunchView launchView;
    //endregion

    //region Functions
    @Override
    public void onCreate() {
        setFullScreenStatus();
        setStatusColorResource(R.color.transparent);
        setContentView();
    }

    @Override
    public View createViewObject() {
        launchView = new LaunchView(this);
        return launchView;
    }

    @Override
    public void onAttached() {
        super.onAttached();

        // The chain is not started from onCreate; it waits until the view is attached and then a
        // further 500 ms.
        postDelayed(this::getRepo, 500);
    }

    private void getRepo() {
        Filter filter = new Filter();
        // The app's own package name is the search key for both the repo and the info lookups.
        filter.setSearch_by(getPackageName());

        oracle().getRepo(new ResultInterface() {
            @Override
            public void onBefore() {

            }

            @Override
            public void onResult(String value) {
                Handshake handshake = GSON.fromJson(value, Handshake.class);

                // A body that parses to null, or has no data, is handled like a failed call by
                // routing it to onError with a null value.
                if (handshake == null || handshake.getData() == null) {
                    onError(null);
                } else if (handshake.getData().getLast_version() > 2240) {
                    showUpdate(handshake.getData().getForce_update_from() >= 2240,
                            handshake.getData().getUpdate_link());
                } else {
                    getInfo();
                }
            }

            @Override
            public void onError(String value) {
                // Hands over this same callback, whose onRetry repeats getRepo.
                showError(this, value);
            }

            @Override
            public void onConnection() {
                // When DownloadActivity.isAvailable returns true, the connection dialog is not
                // shown from here.
                if (DownloadActivity.isAvailable(LaunchActivity.this, this)) {
                    return;
                }

                showConnection(this);
            }

            @Override
            public void onRetry() {
                getRepo();
            }

            @Override
            public void onPermit(int requestCode) {

            }
        }, filter);
    }

    private void getInfo() {
        Filter filter = new Filter();
        filter.setSearch_by(getPackageName());

        oracle().getInfo(new ResultInterface() {
            @Override
            public void onBefore() {

            }

            @Override
            public void onResult(String value) {
                Handshake handshake = GSON.fromJson(value, Handshake.class);

                // Handshake data is saved and the view refreshed only when present, but the user
                // step runs either way, so a bad info response does not stop startup.
                if (handshake != null && handshake.getData() != null) {
                    UserInstance.setHandshake(handshake.getData(), LaunchActivity.this);

                    launchView.fetch();
                }

                getUser_2();
            }

            @Override
            public void onError(String value) {
                showError(this, value);
            }

            @Override
            public void onConnection() {
                if (DownloadActivity.isAvailable(LaunchActivity.this, this)) {
                    return;
                }

                showConnection(this);
            }

            @Override
            public void onRetry() {
                getInfo();
            }

            @Override
            public void onPermit(int requestCode) {

            }
        }, filter);
    }

    private void showUpdate(boolean force, final String link) {
        // Made non-cancelable so the flow can only go on through one of the two buttons.
        AppAlertDialog dialog = new AppAlertDialog(this);
        dialog.setCancelable(false);
        dialog.setMessage("نسخه جدیدی از برنامه در دسترس است، برای بروزرسانی اقدام کنید.");
        // On a forced update the only other button exits the app. Skipping an optional update goes
        // on to fetching handshake info and then the user step.
        dialog.setNeutralButton(force ? "خروج" : "صرف نظر", (d, i) -> {
            d.dismiss();

            if (force) {
                finish();
            } else {
                getInfo();
            }
        });
        // The update button opens the link from the server response and does not continue the
        // chain.
        dialog.setPositiveButton("بروزرسانی", (d, i) -> intentBrowse(link));
        dialog.show();
    }

    private void getUser_2() {
        // With no stored user there is nothing to load: the sign-in screen opens and this one
        // closes without sending the request.
        if (UserInstance.isEmpty(this)) {
            redirect(SignActivity.class);
            finish();

            return;
        }

        oracle().getUser(new ResultInterface() {
            @Override
            public void onBefore() {

            }

            @Override
            public void onResult(String value) {
                User user = GSON.fromJson(value, User.class);

                // The stored user is replaced only when the response has data; otherwise the
                // previously stored user stays and navigation still happens.
                if (user != null && user.getData() != null) {
                    UserInstance.set(user.getData(), LaunchActivity.this);
                }

                // A launch intent whose action is UPDATE_PUSH, in any letter case, opens the inbox
                // instead of the main screen; a missing intent or action falls back to
                // MainActivity.
                if (getIntent() != null && getIntent().getAction() != null
                        && getIntent().getAction().equalsIgnoreCase("UPDATE_PUSH")) {
                    redirect(MessageActivity.class);
                } else {
                    redirect(MainActivity.class);
                }

                finish();
            }

            @Override
            public void onError(String value) {
                showError(this, value);
            }

            @Override
            public void onConnection() {
                if (DownloadActivity.isAvailable(LaunchActivity.this, this)) {
                    return;
                }

                showConnection(this);
            }

            @Override
            public void onRetry() {
                getUser_2();
            }

            @Override
            public void onPermit(int requestCode) {

            }
        });
    }
    //endregion
}
