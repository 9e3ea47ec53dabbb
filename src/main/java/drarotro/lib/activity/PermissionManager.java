/*
 * Requests runtime permissions and reports the outcome through one stored callback.
 * requestPermission first checks the current grants: if every entry is granted it calls onGranted
 * at once; if any entry is WRITE_SETTINGS it shows a dialog that sends the user to system
 * settings; otherwise it asks the platform and waits for onRequestPermissionsResult. The callBack
 * and dialogPermission fields are shared by these paths, so a newer request replaces the callback
 * of an older one still pending.
 */
package drarotro.lib.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.Arrays;

import drarotro.lib.BaseActivity;
import drarotro.lib.ui.dialog.AppAlertDialog;

public class PermissionManager extends AlertPromptManager {

    /**
     * Callback of the latest request, read later by the dialog's buttons and by
     * onRequestPermissionsResult.
     */
    private PermissionCallBack callBack;

    /**
     * Permissions shown in the latest dialog; redirect reads them to choose which settings screen
     * to open.
     */
    private String[] dialogPermission;

    public interface PermissionCallBack {
        void onGranted();

        void onDismissed();

        void onDenied();
    }

    /**
     * Results that arrive with any other request code are ignored by onRequestPermissionsResult.
     */
    private static final int REQUEST_PERMISSION_CODE = 202;

    public final void requestPermission(final String permission, PermissionCallBack callback) {
        requestPermission(new String[]{permission}, callback);
    }

    public final void requestPermission(final String[] permission, PermissionCallBack callback) {
        this.callBack = callback;
        if (checkPermission(permission)) {
            callback.onGranted();
            return;
        }
        // WRITE_SETTINGS cannot be granted through the runtime prompt, so a single such entry
        // sends the whole array to the settings dialog instead.
        for (String ps : permission)
            if (ps.equals(Manifest.permission.WRITE_SETTINGS)) {
                requestPermissionDialog(permission);
                return;
            }

        ActivityCompat.requestPermissions(this, permission, REQUEST_PERMISSION_CODE);
    }

    public final void requestPermissionDialog(final String permission) {
        requestPermissionDialog(new String[]{permission});
    }

    public final void requestPermissionDialog(final String[] permission) {
        dialogPermission = permission;
        final AppAlertDialog dialog = new AppAlertDialog((BaseActivity) this);
        dialog.setMessage("Accu Silent needs to access permissions to set notifications for specific contacts");
        dialog.setPositiveButton("Settings", null);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "re-check", new DialogInterface.OnClickListener() {
            @Override public void onClick(android.content.DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                // Runs the full request again with the same array and stored callback, so a grant
                // made in settings now ends in onGranted, and a missing one shows this dialog or
                // the runtime prompt again.
                requestPermission(permission, callBack);
            }
        });

        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, "discard", new DialogInterface.OnClickListener() {
            @Override public void onClick(android.content.DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                if (callBack != null) callBack.onDismissed();
            }
        });

        // the settings button keeps the dialog open while redirecting
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override public void onShow(DialogInterface dialogInterface) {
                // Looked up once the dialog is showing, and given a listener that only calls
                // redirect, so the dialog stays up for re-check or discard when the user comes
                // back.
                Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                positive.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View view) {
                        redirect();
                    }
                });
            }
        });

        dialog.show();
    }

    public final boolean checkPermission(String[] permission) {
        return checkPermission(permission, this);
    }

    /**
     * True only when every entry is granted; an empty array yields true. Example: CAMERA granted
     * plus WRITE_SETTINGS with canWrite false gives false.
     */
    public static boolean checkPermission(String[] permission, Context context) {
        boolean success = true;
        for (String per : permission) {
            int result = ContextCompat.checkSelfPermission(context, per);
            // On Android M and later the WRITE_SETTINGS result comes from Settings.System.canWrite
            // rather than checkSelfPermission.
            if (per.equals(Manifest.permission.WRITE_SETTINGS) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                result = Settings.System.canWrite(context) ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            if (result != PackageManager.PERMISSION_GRANTED) success = false;
        }
        return success;
    }


    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // With no stored callback the result is dropped.
        if (callBack == null) return;
        if (requestCode == REQUEST_PERMISSION_CODE) {
            // The grant state is checked again rather than read from grantResults; an empty
            // permissions array counts as a denial.
            if (permissions.length > 0 && checkPermission(permissions)) callBack.onGranted();
            else callBack.onDenied();
        }
    }

    private void redirect() {
        try {
            Intent intent = new Intent();
            // The settings screen opens in its own task and is kept out of history and recents.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // The write-settings screen is chosen only when the dialog's permissions include
            // WRITE_SETTINGS and writing is still not allowed; otherwise the app details page
            // opens. Both target this package through the package URI.
            boolean writeSettings = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && dialogPermission != null
                    && Arrays.asList(dialogPermission).contains(Manifest.permission.WRITE_SETTINGS)
                    && !Settings.System.canWrite(this);
            intent.setAction(writeSettings ? Settings.ACTION_MANAGE_WRITE_SETTINGS : Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + this.getPackageName()));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
