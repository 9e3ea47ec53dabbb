/*
 * Main screen that, on creation, reads the stored handshake, builds MainView, asks
 * MessageConnection for news access and starts an in-app update check. Once requestNewsAccess
 * calls back, it may ask for the notification permission on Android 13 and above through the app's
 * own dialog with request code 101. The update check uses Play Core's immediate flow with request
 * code 102, and any non-OK result from that flow triggers another check in onActivityResult. User
 * and message updates coming through the base class refresh the view or show a snackbar that leads
 * to MessageActivity.
 */
package drarotro.activity;

import android.Manifest;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

import drarotro.instance.UserInstance;
import drarotro.lib.BaseActivity;
import drarotro.lib.oracle.interfaces.ResultInterface;
import drarotro.model.Handshake;
import drarotro.model.Message;
import drarotro.service.MessageConnection;
import drarotro.view.MainView;

public class MainActivity extends BaseActivity {

    //region Values
    public Handshake handshake;
    public MainView mainView;
    //endregion

    //region Functions
    @Override
    public void onCreate() {
        setFullScreenStatus();
        setStatusColor(Color.TRANSPARENT);

        handshake = UserInstance.getHandshake(context);

        setContentView();

        MessageConnection.requestNewsAccess(this, this::requestFcmNotificationAccess);

        checkForUpdate();
    }

    private void requestFcmNotificationAccess() {
        // Asks only on API 33 and above, only when the permission is not yet granted, and only
        // when shouldShowRequestPermissionRationale is false, which holds both before the first
        // request and after the user has chosen not to be asked again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED &&
                !shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
            showNotificationAccess(101, new ResultInterface() {
                @Override
                public void onPermit(int requestCode) {
                    // The system permission request runs only after the user accepts the app's own
                    // dialog, reusing the code 101 that dialog was given.
                    ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, requestCode);
                }

                @Override
                public void onBefore() {

                }

                @Override
                public void onResult(String value) {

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
            });
        }
    }

    private void checkForUpdate() {
        AppUpdateManager updateManager = AppUpdateManagerFactory.create(context);
        updateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
            // Only an available update that allows the immediate type starts the flow;
            // flexible-only updates and failed info lookups do nothing, since only a success
            // listener is attached.
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE &&
                    appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                try {
                    updateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE,
                            this, 102);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public View createViewObject() {
        mainView = new MainView(this);
        return mainView;
    }

    @Override
    public void updateUser() {
        super.updateUser();

        // Guarded because a user update can arrive while mainView is still null.
        if (mainView != null) {
            mainView.reCheckUser();
        }
    }

    @Override
    public void updateMessage(Message message) {
        super.updateMessage(message);

        if (message != null) {
            showCustomSnack(message.getMessage_title() + "\n" + message.getMessage_body(),
                    "مشاهده پیام",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            redirect(MessageActivity.class);
                        }
                    });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any non-OK result for code 102, such as the user cancelling the immediate update, starts
        // the check again, so the prompt comes back while an update stays available.
        if (requestCode == 102 && resultCode != RESULT_OK) {
            checkForUpdate();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
    //endregion
}
