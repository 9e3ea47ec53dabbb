/*
 * Starts other activities for a result. Every redirect and redirectTransition overload leads to
 * the six-argument redirectTransition, which builds an explicit intent, sets the action, copies
 * supported extras and starts the activity. A shared-element transition is used when a view and
 * transition name are given on Lollipop or later. Overloads without a request code use
 * REQUEST_CODE. Results are passed on to ImageTool.handle when this activity is a BaseActivity.
 */
package com.drarotro.android.lib.activity;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.view.View;

import com.drarotro.android.lib.BaseActivity;
import com.drarotro.android.lib.util.ImageTool;

import java.io.Serializable;
import java.util.HashMap;

@SuppressWarnings("WeakerAccess")
class RedirectManager extends PermissionManager {

    /**
     * One-shot switch: when true, the next redirect omits REORDER_TO_FRONT and resets it to false.
     */
    public boolean removeFlag;

    /**
     * Request code used by overloads that are not given one.
     */
    public static final int REQUEST_CODE = 2033;

    public final void redirect(Class clazz) {
        // The (String) cast picks the action overload over the HashMap one.
        redirect(clazz, (String) null);
    }

    public final void redirect(Class clazz, String action) {
        redirect(clazz, action, REQUEST_CODE);
    }

    public final void redirect(Class clazz, int requestCode) {
        redirect(clazz, null, null, requestCode);
    }

    public final void redirect(Class clazz, String action, int requestCode) {
        redirect(clazz, action, null, requestCode);
    }

    public final void redirect(Class clazz, HashMap<String, Object> extras) {
        redirect(clazz, null, extras, REQUEST_CODE);
    }

    public final void redirect(Class clazz, HashMap<String, Object> extras, int requestCode) {
        redirect(clazz, null, extras, requestCode);
    }

    public final void redirectTransition(Class clazz, View view, String transitionName) {
        redirectTransition(clazz, view, transitionName, (String) null);
    }

    public final void redirectTransition(Class clazz, View view, String transitionName, String action) {
        redirectTransition(clazz, view, transitionName, action, REQUEST_CODE);
    }

    public final void redirectTransition(Class clazz, View view, String transitionName, HashMap<String, Object> extras) {
        redirectTransition(clazz, view, transitionName, null, extras, REQUEST_CODE);
    }

    public final void redirectTransition(Class clazz, View view, String transitionName, String action, int requestCode) {
        redirectTransition(clazz, view, transitionName, action, null, requestCode);
    }

    public final void redirectTransition(Class clazz, View view, String transitionName, HashMap<String, Object> extras, int requestCode) {
        redirectTransition(clazz, view, transitionName, null, extras, requestCode);
    }

    public final void redirect(Class clazz, String action, HashMap<String, Object> extras, int requestCode) {
        redirectTransition(clazz, null, null, action, extras, requestCode);
    }

    public final void redirectTransition(Class clazz, View view, String transitionName, String action, HashMap<String, Object> extras, int requestCode) {
        Intent intent = new Intent(this, clazz);
        if(removeFlag)
            removeFlag = false;

        else
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.setAction(action);
        // Only Enum (as Serializable), String, Double, Integer, Boolean and Long values are
        // copied; a Float or null value is skipped without notice.
        if (extras != null && extras.size() > 0) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (value instanceof Enum)
                    intent.putExtra(key, (Serializable) value);
                else if (value instanceof String)
                    intent.putExtra(key, (String) value);
                else if (value instanceof Double)
                    intent.putExtra(key, (Double) value);
                else if (value instanceof Integer)
                    intent.putExtra(key, (Integer) value);
                else if (value instanceof Boolean)
                    intent.putExtra(key, (Boolean) value);
                else if (value instanceof Long)
                    intent.putExtra(key, (Long) value);
            }
        }

        try {
            // If building the transition throws, the exception is logged and the plain start below
            // runs; the return prevents the activity from starting twice.
            if (view != null && transitionName != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(this, view, transitionName);
                startActivityForResult(intent, requestCode, options.toBundle());
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        startActivityForResult(intent, requestCode);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Forwards every result, whatever its request code, to ImageTool.handle.
        if(this instanceof BaseActivity)
            ImageTool.handle((BaseActivity)this, requestCode, resultCode, data);

    }
}
