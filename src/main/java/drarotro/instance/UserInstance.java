/*
 * Persists the signed-in user, auth token, handshake, push token and a topic-subscription flag in
 * the store returned by BaseActivity.db, each under its own fixed key. Objects are written as JSON
 * through the shared Gson, and the auth token is written as plain text. Writes use apply, so later
 * reads see them before they reach disk. Getters return null when their key was never written, and
 * isEmpty tests only the user key.
 */
package drarotro.instance;

import android.content.Context;

import com.google.gson.Gson;

import drarotro.Application;
import drarotro.lib.BaseActivity;
import drarotro.model.FirebaseToken;
import drarotro.model.Handshake;
import drarotro.model.User;

public class UserInstance {

    private static final Gson GSON = Application.GSON;
    private static final String USER = "USER_";
    private static final String AUTH = "AUTH_";
    private static final String HANDSHAKE = "HAND_";
    private static final String AUTH_PUSH = "PUSH_";

    private static final String SUBSCRIBE = "SUB_";

    public static void setHandshake(Handshake handshake, Context context) {
        BaseActivity.db(context).edit().putString(HANDSHAKE, GSON.toJson(handshake)).apply();
    }

    public static Handshake getHandshake(Context context) {
        String json = BaseActivity.db(context).getString(HANDSHAKE, null);
        if (json != null) {
            return GSON.fromJson(json, Handshake.class);
        }
        return null;
    }

    public static User get(Context context) {
        String json = BaseActivity.db(context).getString(USER, null);
        // There is no null check here, but Gson's fromJson returns null for a null string, so a
        // missing user also yields null.
        return GSON.fromJson(json, User.class);
    }

    public static void set(User response, Context context) {
        BaseActivity.db(context).edit().putString(USER, GSON.toJson(response)).apply();
    }

    public static void clear(Context context){
        // Storing null clears the user, so afterwards get returns null and isEmpty returns true.
        BaseActivity.db(context).edit().putString(USER,null).apply();
    }

    public static boolean isEmpty(Context context) {
        return BaseActivity.db(context).getString(USER, null) == null;
    }

    public static void setToken(Context context, String token) {
        BaseActivity.db(context).edit().putString(AUTH, token).apply();
    }

    public static String getToken(Context context) {
        return BaseActivity.db(context).getString(AUTH, null);
    }

    public static void setPushToken(Context context, FirebaseToken firebaseToken) {
        BaseActivity.db(context).edit().putString(AUTH_PUSH, GSON.toJson(firebaseToken)).apply();
    }

    public static FirebaseToken getPushToken(Context context) {
        String json = BaseActivity.db(context).getString(AUTH_PUSH, null);
        if (json != null) {
            return GSON.fromJson(json, FirebaseToken.class);
        }
        return null;
    }

    public static void subscribe(Context context){
        // The flag is only ever set to true; nothing in this class clears it.
        BaseActivity.db(context).edit().putBoolean(SUBSCRIBE, true).apply();
    }

    public static boolean isSubscribed(Context context){
        return BaseActivity.db(context).getBoolean(SUBSCRIBE,false);
    }

}
