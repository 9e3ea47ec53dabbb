/*
 * Checks and requests runtime permissions and reports the outcome through one PermissionCallBack
 * kept in a field. requestPermission answers at once when everything is granted, and otherwise
 * starts the system request; onRequestPermissionsResult checks the current state again when the
 * request returns. WRITE_SETTINGS takes another path: a non-cancelable dialog opens the app's
 * settings page, and its re-check button repeats the whole request. Each new request replaces the
 * stored callback, so only the latest caller is notified.
 */
package com.drarotro.android.lib.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;

import com.drarotro.android.lib.ui.dialog.AppAlertDialog;

public class PermissionManager extends AlertPromptManager {

    /**
     * onGranted fires when every permission is held, onDenied after a system request that did not
     * grant them all, and onDismissed when the settings dialog is discarded.
     */
    public interface PermissionCallBack {
        void onGranted();

        void onDenied();

        void onDismissed();
    }

    /**
     * Marks this class's system request, so results with any other code are ignored.
     */
    private static final int REQUEST_PERMISSION_CODE = 202;

    /**
     * Shared by requestPermission, the dialog buttons and the result handler; each
     * requestPermission call overwrites it.
     */
    private PermissionCallBack callBack;

    public final void requestPermission(String permission, PermissionCallBack callBack) {
        requestPermission(new String[]{permission}, callBack);
    }

    /**
     * When all permissions are already granted, onGranted is called synchronously, so callBack
     * must not be null in that case.
     */
    public final void requestPermission(String[] permissions, PermissionCallBack callBack) {
        this.callBack = callBack;

        boolean granted = checkPermission(permissions);

        if (!granted) {
            // WRITE_SETTINGS cannot be requested at runtime, the user has to grant it from the settings screen
            for (String permissionText : permissions) {
                if (permissionText.equals("android.permission.WRITE_SETTINGS")) {
                    // If any entry is WRITE_SETTINGS, the whole array goes to the dialog and the
                    // other permissions are not requested at runtime; re-check keeps routing to
                    // the dialog until all of them pass.
                    requestPermissionDialog(permissions);
                    return;
                }
            }
            ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSION_CODE);
        } else
            callBack.onGranted();
    }

    @SuppressWarnings("all")
    public final void requestPermissionDialog(final String permission) {
        requestPermissionDialog(new String[]{permission});
    }

    /**
     * The dialog cannot be cancelled, so the user must choose Settings, re-check or discard.
     */
    public final void requestPermissionDialog(final String[] permissions) {
        final AppAlertDialog dialog = new AppAlertDialog(this);
        dialog.setMessage("Accu Silent needs to access permissions to set notifications for specific contacts");

        dialog.setPositiveButton("Settings", null);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "re-check", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Re-runs the check with the same array and stored callback: onGranted fires if
                // everything is now held, otherwise the dialog opens again.
                requestPermission(permissions, callBack);
            }
        });

        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, "discard", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (callBack != null)
                    callBack.onDismissed();
            }
        });

        // the positive button opens the settings without closing the dialog
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // The positive button exists only after the dialog is shown, so its listener is
                // attached here.
                Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        redirect();
                    }
                });
            }
        });

        dialog.show();
    }

    public final boolean checkPermission(String[] permissions) {
        return checkPermission(permissions, this);
    }

    /**
     * Below API 23 this always returns true. From 23 on, WRITE_SETTINGS is checked with
     * Settings.System.canWrite and every other permission with checkSelfPermission. One failure
     * makes the result false, and an empty array gives true.
     */
    public static boolean checkPermission(String[] permissions, Context context) {
        boolean granted = true;
        if (Build.VERSION.SDK_INT >= 23) {
            for (String permissionText : permissions)
                if (permissionText.equals("android.permission.WRITE_SETTINGS")
                        ? !Settings.System.canWrite(context)
                        : ContextCompat.checkSelfPermission(context, permissionText) != PackageManager.PERMISSION_GRANTED)
                    granted = false;
        }
        return granted;
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results arriving with no callback stored are dropped.
        if (callBack != null && requestCode == REQUEST_PERMISSION_CODE) {
            // The current state is checked again instead of reading grantResults. An empty
            // permissions array, for example from a cancelled request, counts as not
            // granted.
            boolean granted = permissions.length > 0 && checkPermission(permissions);
            if (granted)
                callBack.onGranted();
            else
                callBack.onDenied();
        }
    }

    @SuppressWarnings("all")
    private void redirect() {
        try {
            Intent appIntent = new Intent();
            appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            appIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            appIntent.addCategory(Intent.CATEGORY_DEFAULT);
            appIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            appIntent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(appIntent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
