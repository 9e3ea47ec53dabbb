/*
 * Persists the signed-in user and related session data in the shared preferences returned by
 * BaseActivity.db. The user object goes through the inherited Instance JSON helpers under the key
 * from key(). The auth token, push token, topic-subscription flag and collection list are read and
 * written directly as separate preference entries. Each static call builds a short-lived
 * UserInstance, so no state survives between calls except what is stored.
 */
package com.drarotro.android.instance;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.drarotro.android.lib.BaseActivity;
import com.drarotro.android.lib.Instance;
import com.drarotro.android.model.Collection;
import com.drarotro.android.model.FirebaseToken;
import com.drarotro.android.model.User;

import java.util.ArrayList;
import java.util.Collections;

public class UserInstance extends Instance<User> {

    /**
     * Written in the same edit as the collection list, so init reports true only once a list has
     * been saved.
     */
    private static final String INIT = "COLLECTION_INIT";
    private static final String COLLECTION = "COLLECTION_";
    private static final String SUBSCRIBE = "SUBSCRIBE_";

    /**
     * Private so callers go through the static methods; the superclass reads the User type
     * argument from this class declaration.
     */
    private UserInstance(Context context) {
        super(context);
    }

    @Override
    protected String key() {
        return "USER";
    }

    public static User get(Context context) {
        UserInstance instance = new UserInstance(context);
        return instance.getData();
    }

    public static void set(User user, Context context) {
        UserInstance instance = new UserInstance(context);
        instance.setData(user);
    }

    public static void clear(Context context) {
        UserInstance instance = new UserInstance(context);
        instance.clearData();
    }

    public static boolean isEmpty(Context context) {
        UserInstance instance = new UserInstance(context);
        return instance.isEmptyData();
    }

    public static void setToken(Context context, String token) {
        BaseActivity.db(context).edit().putString("AUTH", token).apply();
    }

    public static String getToken(Context context) {
        return BaseActivity.db(context).getString("AUTH", null);
    }

    public static void setPushToken(Context context, FirebaseToken token) {
        BaseActivity.db(context).edit().putString("AUTH_PUSH", new Gson().toJson(token)).apply();
    }

    public static FirebaseToken getPushToken(Context context) {
        String data = BaseActivity.db(context).getString("AUTH_PUSH", null);
        // The push token is kept as Gson JSON; a missing entry yields null, which makes
        // BaseActivity ask MessagingService for a token.
        return data != null ? new Gson().fromJson(data, FirebaseToken.class) : null;
    }

    public static void subscribe(Context context) {
        BaseActivity.db(context).edit().putBoolean(SUBSCRIBE, true).apply();
    }

    public static boolean isSubscribed(Context context) {
        return BaseActivity.db(context).getBoolean(SUBSCRIBE, false);
    }

    public static void setCollections(final ArrayList<Collection> collections, final Context context) {
        // Serialization and the write run on a new thread, so a getCollections call made right
        // after may still return the previous list. The passed list is read on that thread, so
        // callers should not change it meanwhile.
        new Thread() {
            @Override
            public void run() {
                super.run();
                String data = new Gson().toJson(collections.toArray(new Collection[collections.size()]));
                SharedPreferences.Editor edit = BaseActivity.db(context).edit();
                edit.putString(COLLECTION, data);
                edit.putBoolean(INIT, true);
                edit.apply();
            }
        }.start();
    }

    public static ArrayList<Collection> getCollections(Context context) {
        // Returns an empty list, never null, when nothing is stored or the JSON decodes to null.
        ArrayList<Collection> result = new ArrayList<>();
        String data = BaseActivity.db(context).getString(COLLECTION, null);
        if (data != null) {
            Collection[] collections = new Gson().fromJson(data, Collection[].class);
            if (collections != null) {
                Collections.addAll(result, collections);
            }
        }
        return result;
    }

    public static boolean init(BaseActivity main) {
        // Reads through the activity's own db() instead of the static helper.
        return main.db().getBoolean(INIT, false);
    }

}
