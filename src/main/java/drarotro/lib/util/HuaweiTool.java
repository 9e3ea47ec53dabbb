/*
 * Shows a one-time prompt on devices whose Build.MANUFACTURER matches the checked name and that
 * have the COMPONENT package installed. makeProtected checks the manufacturer, the package and a
 * stored flag, then shows an indefinite Snackbar. Its action starts the ProtectActivity of that
 * package and stores the flag under TAG in context.db().
 */
package drarotro.lib.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import com.google.android.material.snackbar.Snackbar;
import android.view.View;

import drarotro.lib.BaseActivity;

/**
 * Class to enable protected mode on the Huawei devices
 * The mode will not affect other devices
 */
@SuppressWarnings({"ALL", "unused"})
public class HuaweiTool {

    private static final String COMPONENT = "com.huawei.systemmanager";

    private static final String TAG = "HuaweiTool";

    public static void makeProtected(final BaseActivity context)
    {
        // The flag is set only when the action is tapped, so a Snackbar closed any other way
        // appears again on the next call.
        if(isHuawei() && isAvailable(context) && !isAlerted(context))
        {
            Snackbar bar = Snackbar.make(context.system, "To avoid application being closed, turn on the standby option in Settings", Snackbar.LENGTH_INDEFINITE);
            bar.setAction("Setting", new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName(COMPONENT, COMPONENT + ".optimize.process.ProtectActivity"));
                    context.startActivity(intent);
                    context.db().edit().putBoolean(TAG, true).apply();
                }
            });
            bar.show();
        }
    }

    private static boolean isAlerted(BaseActivity context)
    {
        return context.db().getBoolean(TAG, false);
    }

    private static boolean isHuawei()
    {
        // Case-insensitive compare of Build.MANUFACTURER against a fixed name.
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER);
    }

    // getPackageInfo throws NameNotFoundException when the package is absent, which maps to false.
    private static boolean isAvailable(Context context)
    {
        boolean res = true;
        PackageManager manager = context.getPackageManager();
        try
        {
            manager.getPackageInfo(COMPONENT, PackageManager.GET_ACTIVITIES);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            res = false;
        }
        return res;
    }
}
