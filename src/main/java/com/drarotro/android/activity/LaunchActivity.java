/*
 * Splash screen that, half a second after its view is attached, sends a handshake to the server
 * and then sends the user onward. A parsed handshake is stored in AppInstance. If its last_version
 * is above 37, an update dialog appears; otherwise redirectAndFinish runs. That method sends users
 * with no stored account to SignActivity, and everyone else through a profile fetch to
 * MainActivity or MessageActivity. Errors and lost connections are shown through BaseActivity
 * dialogs, whose retry callbacks repeat the step that failed.
 */
package com.drarotro.android.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.google.gson.Gson;
import com.drarotro.android.R;
import com.drarotro.android.instance.AppInstance;
import com.drarotro.android.instance.UserInstance;
import com.drarotro.android.lib.BaseActivity;
import com.drarotro.android.lib.oracle.ResultInterface;
import com.drarotro.android.lib.ui.dialog.AppAlertDialog;
import com.drarotro.android.model.Handshake;
import com.drarotro.android.model.User;
import com.drarotro.android.view.LaunchView;

public class LaunchActivity extends BaseActivity {

    @Override
    public void onCreate() {
        setFullScreenStatus();
        setStatusColorResource(R.color.transparent);
        setContentView();
    }

    @Override
    public View createViewObject() {
        return new LaunchView(this);
    }

    @Override
    public void onAttached() {
        super.onAttached();
        // The 500 ms delay lets the launch view appear on screen before the network call starts.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                handshake();
            }
        }, 500);
    }

    private void handshake() {
        // The request carries a Handshake built from 37, and each callback below handles one
        // outcome of that request.
        oracle().handshake(new ResultInterface() {
            @Override
            public void onBefore() {

            }

            @Override
            public void onResult(String response) {
                // Any open dialog is closed before the response is parsed, so only the next dialog
                // shown stays visible.
                hideDialog();
                try {
                    Handshake handshake = new Gson().fromJson(response, Handshake.class);
                    // Gson returns null for a null or empty response, and that case is reported as
                    // an error instead of being stored.
                    if (handshake == null) {
                        showError(this, null);
                    } else {
                        AppInstance.getInstance().setHandshake(handshake);
                        // Only a value strictly greater than 37 shows the dialog. For example, 38
                        // prompts for an update, while 37 or lower redirects at once.
                        if (handshake.getLast_version() > 37)
                            showUpdate(handshake.is_force(), handshake.getDownload_link());
                        else
                            redirectAndFinish();
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                    // A parse failure goes through onError with a null response, so it looks the
                    // same as a server error and offers the same retry.
                    onError(null);
                }
            }

            @Override
            public void onError(String response) {
                showError(this, response);
            }

            @Override
            public void onConnection() {
                // The connection dialog is shown only when DownloadActivity.isAvailable returns
                // false for this callback.
                if (!DownloadActivity.isAvailable(LaunchActivity.this, this))
                    showConnection(this);
            }

            @Override
            public void onRetry() {
                handshake();
            }
        }, new Handshake(37));
    }

    private void showUpdate(final boolean force, final String link) {
        AppAlertDialog dialog = new AppAlertDialog(this);
        // The dialog cannot be cancelled, so the user must choose one of its buttons.
        dialog.setCancelable(false);
        dialog.setMessage("نسخه جدیدی از برنامه در دسترس است، برای بروزرسانی اقدام کنید.");
        // When the update is forced, the neutral button closes the activity. Otherwise it skips
        // the update and continues the normal redirect.
        dialog.setNeutralButton(force ? "خروج" : "صرف نظر", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (force)
                    finish();
                else
                    redirectAndFinish();
            }
        });
        dialog.setPositiveButton("بروزرسانی", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The update button only opens the link. The dialog stays open and the activity
                // keeps running.
                openLink(link);
            }
        });
        dialog.show();
    }

    private void openLink(String url) {
        try {
            if (!url.startsWith("http"))
                url = "http://" + url;
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(browserIntent);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void redirectAndFinish() {
        // Without a stored user, the sign-in screen opens without any network call.
        if (UserInstance.isEmpty(this)) {
            redirect(SignActivity.class);
            finish();
        } else
            oracle().getProfile(new ResultInterface() {
                @Override
                public void onBefore() {
                }

                @Override
                public void onResult(String response) {
                    // The fetched profile replaces the stored user but keeps the stored share code
                    // and phone number. If either user is null, nothing is saved, and navigation
                    // still goes ahead.
                    User user = UserInstance.get(LaunchActivity.this);
                    User auth = new Gson().fromJson(response, User.class);
                    if (auth != null && user != null) {
                        auth.setShare_code(user.getShare_code());
                        auth.setPhone_number(user.getPhone_number());
                        UserInstance.set(auth, LaunchActivity.this);
                    }
                    // A launch intent whose action is "_MESSAGE", compared without regard to case,
                    // opens the message list instead of the main screen.
                    if (LaunchActivity.this.getIntent() != null && LaunchActivity.this.getIntent().getAction() != null && LaunchActivity.this.getIntent().getAction().equalsIgnoreCase("_MESSAGE"))
                        redirect(MessageActivity.class);
                    else
                        redirect(MainActivity.class);
                    finish();
                }

                @Override
                public void onError(String response) {
                    showError(this, response);
                }

                @Override
                public void onConnection() {
                    if (!DownloadActivity.isAvailable(LaunchActivity.this, this))
                        showConnection(this);
                }

                @Override
                public void onRetry() {
                    // A retry runs the whole redirect again, including the empty-user check.
                    redirectAndFinish();
                }
            });
    }
}
