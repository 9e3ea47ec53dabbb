/*
 * Starts other screens and outside apps from the activity. Every redirect and redirectTransition
 * overload funnels into the six-argument redirectTransition, filling a missing action, extras or
 * request code with null, null or REQUEST_CODE, and each launch goes through
 * startActivityForResult. Results come back in onActivityResult, which hands them to ImageTool
 * when the activity is a BaseActivity. The intent helpers build implicit intents for mail,
 * browsing, dialing, SMS, package install, app launch, sharing and maps, and each catches and
 * prints its own failures instead of throwing. removeFlag is a one-shot switch that skips
 * REORDER_TO_FRONT for the next launch only.
 */
package drarotro.lib.activity;

import android.app.ActivityOptions;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.HashMap;
import java.util.Set;

import drarotro.R;
import drarotro.lib.BaseActivity;
import drarotro.lib.util.ImageTool;

class RedirectManager extends PermissionManager {
    /**
     * Request code used by every overload that takes none.
     */
    public static final int REQUEST_CODE = 2033;

    public final void redirect(Class<?> cls) {
        // The cast picks the action overload, since a bare null would also match the HashMap one.
        redirect(cls, (String) null);
    }

    public final void redirect(Class<?> cls, String action) {
        redirect(cls, action, REQUEST_CODE);
    }

    public final void redirect(Class<?> cls, int requestCode) {
        redirect(cls, null, null, requestCode);
    }

    public final void redirect(Class<?> cls, String action, int requestCode) {
        redirect(cls, action, null, requestCode);
    }

    public final void redirect(Class<?> cls, HashMap<String, Object> args) {
        redirect(cls, null, args, REQUEST_CODE);
    }

    public final void redirect(Class<?> cls, HashMap<String, Object> args, int requestCode) {
        redirect(cls, null, args, requestCode);
    }

    public final void redirectTransition(Class<?> cls, View view, String transitionName) {
        // Same cast, choosing the action overload over the HashMap one.
        redirectTransition(cls, view, transitionName, (String) null);
    }

    public final void redirectTransition(Class<?> cls, View view, String transitionName, String action) {
        redirectTransition(cls, view, transitionName, action, REQUEST_CODE);
    }

    public final void redirectTransition(Class<?> cls, View view, String transitionName, HashMap<String, Object> args) {
        redirectTransition(cls, view, transitionName, null, args, REQUEST_CODE);
    }

    public final void redirectTransition(Class<?> cls, View view, String transitionName, String action, int requestCode) {
        redirectTransition(cls, view, transitionName, action, null, requestCode);
    }

    public final void redirectTransition(Class<?> cls, View view, String transitionName, HashMap<String, Object> args, int requestCode) {
        redirectTransition(cls, view, transitionName, null, args, requestCode);
    }

    public final void redirect(Class<?> cls, String action, HashMap<String, Object> args, int requestCode) {
        redirectTransition(cls, null, null, action, args, requestCode);
    }


    public final void redirectTransition(Class<?> cls, View view, String transitionName, String action, HashMap<String, Object> args, int requestCode) {
        Intent intent = new Intent(this, cls);
        // When removeFlag is set, the flag is skipped and removeFlag is reset, so only this launch
        // is affected; otherwise REORDER_TO_FRONT brings an existing instance of cls forward
        // instead of creating another.
        if (removeFlag) removeFlag = false;
        else intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.setAction(action);
        // Only Enum, String, Double, Integer, Boolean and Long values are copied; null values and
        // any other type are skipped without notice. Enums go in as Serializable extras.
        if (args != null && args.size() > 0) {
            Set<String> keys = args.keySet();
            Object object;
            for (String key : keys)
                if ((object = args.get(key)) instanceof Enum) intent.putExtra(key, (Enum) object);
                else if (object instanceof String) intent.putExtra(key, (String) object);
                else if (object instanceof Double) intent.putExtra(key, (Double) object);
                else if (object instanceof Integer) intent.putExtra(key, (Integer) object);
                else if (object instanceof Boolean) intent.putExtra(key, (Boolean) object);
                else if (object instanceof Long) intent.putExtra(key, (Long) object);
        }

        // A shared-element transition is used only when both view and name are given; if building
        // the options throws, the same intent is started without animation.
        if (view != null && transitionName != null) {
            try {
                ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(
                        this, view, transitionName);
                startActivityForResult(intent, requestCode, options.toBundle());
            } catch (Exception e) {
                e.printStackTrace();
                startActivityForResult(intent, requestCode);
            }
        } else startActivityForResult(intent, requestCode);
    }


    /**
     * Public so callers can set it just before a redirect.
     */
    public boolean removeFlag;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each result is passed on to ImageTool, but only when this activity is a BaseActivity.
        if (this instanceof BaseActivity)
            ImageTool.handle((BaseActivity) this, requestCode, resultCode, data);
    }

    /**
     * Opens a mail chooser with the app name as subject and an empty body.
     */
    public final void intentEmail(String address) {
        try {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/html");
            sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
            sendIntent.putExtra(Intent.EXTRA_TEXT, "");
            startActivity(Intent.createChooser(sendIntent, "Send Email"));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public final void intentEmail(String content, String address) {
        try {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/html");
            sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
            sendIntent.putExtra(Intent.EXTRA_TEXT, content);
            startActivity(Intent.createChooser(sendIntent, "Send Email"));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public final void intentBrowse(String url) {
        try {
            if (!url.startsWith("http")) url = "http://" + url;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public final void intentCall(final String number) {
        try {
            // A blank number returns without opening anything; a null one throws and is caught.
            if (number.trim().length() == 0) return;
            String numberNew = number;
            // A leading 0 is added when absent and the result is trimmed, so "9123 " becomes
            // "09123". ACTION_DIAL only fills the dialer and does not place the call.
            if (!numberNew.startsWith("0")) numberNew = "0" + numberNew;
            numberNew = numberNew.trim();
            Uri call = Uri.parse("tel:" + numberNew);
            Intent intent = new Intent(Intent.ACTION_DIAL, call);
            startActivity(intent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public final void intentSMS(String number) {
        try {
            if (number.trim().length() == 0) return;
            String numberNew = number;
            // Same 0 prefix as intentCall but with no trim; fromParts encodes the number into the
            // sms URI.
            if (!numberNew.startsWith("0")) numberNew = "0" + numberNew;
            Uri sms = Uri.fromParts("sms", numberNew, null);
            Intent intent = new Intent(Intent.ACTION_VIEW, sms);
            startActivity(intent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * The argument is a file path; a missing file returns silently.
     */
    public final void intentInstall(String packageName) {
        File file = new File(packageName);
        if (!file.exists()) return;
        try {
            // The file is made readable to all and exposed through the FileProvider whose
            // authority is the package name plus ".provider".
            file.setReadable(true, false);
            Uri uri = FileProvider.getUriForFile(this, this.getPackageName() + ".provider", file);

            if (uri != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // setFlags replaces any earlier flags, so the read grant added next sits alongside
                // CLEAR_TOP only; setDataAndType then sets the APK MIME type with the same URI.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);      //Give temporary permission
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                startActivity(intent);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public final void intentStart(String packageName) {
        try {
            // The lookup yields null when the package has no launch entry, and that failure lands
            // in the catch.
            Intent launchIntent = getPackageManager().getLaunchIntentForPackage(packageName);
            startActivity(launchIntent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public final void intentShare(String content) {
        try {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "");
            sendIntent.putExtra(Intent.EXTRA_TEXT, content);
            // The chooser title is a fixed prefix followed by the app name.
            startActivity(Intent.createChooser(sendIntent, "به اشتراک گذاری " + getResources().getString(R.string.app_name)));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public final void intentMap(double latitude, double longitude) {
        try {
            // Each double is written with %s, so 35.7 and 51.4 give "geo: 35.7,51.4".
            String uri = String.format("geo: %s,%s", latitude, longitude);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            intent.setData(Uri.parse(uri));
            startActivity(intent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
