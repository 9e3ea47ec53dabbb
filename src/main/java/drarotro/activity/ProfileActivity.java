/*
 * Lets a signed-in user edit their profile. The view holds a working User that the form and the
 * avatar upload fill in, and uploadAvatar writes the server's returned address into that object.
 * updateProfile copies four of its fields into a fresh User and sends it. On success the stored
 * user is replaced, an "UPDATE_USER" local broadcast tells listeners to refresh, and the activity
 * closes. Both requests share the view's refreshing indicator, which is turned on before the call
 * and off on an error or a lost connection.
 */
package drarotro.activity;

import android.content.Intent;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.JsonObject;

import java.io.File;
import java.util.HashMap;

import drarotro.instance.UserInstance;
import drarotro.lib.BaseActivity;
import drarotro.lib.oracle.interfaces.ResultInterface;
import drarotro.model.User;
import drarotro.view.ProfileView;

public class ProfileActivity extends BaseActivity {

    /**
     * Created in createViewObject; every request callback reads or writes its user, so requests
     * assume the view already exists.
     */
    private ProfileView editProfileView;

    @Override
    public void onCreate() {
        // With no stored user there is nothing to edit, so the screen closes before any view is
        // built.
        if (UserInstance.isEmpty(this)) {
            finish();
            return;
        }

        setContentView();
    }

    @Override
    public View createViewObject() {
        editProfileView = new ProfileView(this);
        return editProfileView;
    }

    public void updateProfile() {
        // Only profile text, username, avatar and password are copied, so no other field the
        // view's user carries is sent.
        User user = new User();
        user.setUser_profile(editProfileView.user.getUser_profile());
        user.setUsername(editProfileView.user.getUsername());
        user.setUser_avatar(editProfileView.user.getUser_avatar());
        user.setPassword(editProfileView.user.getPassword());

        context.oracle().setProfile(new ResultInterface() {

            @Override
            public void onBefore() {
                editProfileView.setRefreshing(true);
            }

            @Override
            public void onResult(String json) {
                User user = GSON.fromJson(json, User.class);
                // A reply without data still counts as success: the stored user is left as it was,
                // but the broadcast, the toast and finish still run.
                if (null != user && null != user.getData()) {
                    UserInstance.set(user.getData(), context);
                }

                // The refreshing indicator is never cleared on success because the activity closes
                // right after.
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("UPDATE_USER"));
                toast("پروفایل با موفقیت تغییر یافت");
                finish();
            }

            @Override
            public void onError(String message) {
                editProfileView.setRefreshing(false);
                showError(this, message);
            }

            @Override
            public void onConnection() {
                editProfileView.setRefreshing(false);
                showConnection(this);
            }

            @Override
            public void onRetry() {
                // Retry rebuilds the request from the view's current user, so edits made since the
                // failure are included.
                updateProfile();
            }

            @Override
            public void onPermit(int permissions) { }
        }, user);
    }

    /**
     * Uploads the picked image; the address the server answers becomes the avatar that the next
     * save sends.
     */
    public void uploadAvatar(final String path) {
        HashMap<String, Object> file = new HashMap<>();
        file.put("file", new File(path));

        oracle().uploadFile(new ResultInterface() {

            @Override
            public void onBefore() {
                editProfileView.setRefreshing(true);
            }

            @Override
            public void onResult(String json) {
                editProfileView.setRefreshing(false);
                // Expects a JSON object with a "url" string; the avatar changes only in memory and
                // reaches the server on the next updateProfile.
                editProfileView.user.setUser_avatar(GSON.fromJson(json, JsonObject.class).get("url").getAsString());
            }

            @Override
            public void onError(String message) {
                editProfileView.setRefreshing(false);
                showError(this, message);
            }

            @Override
            public void onConnection() {
                editProfileView.setRefreshing(false);
                showConnection(this);
            }

            @Override
            public void onRetry() {
                uploadAvatar(path);
            }

            @Override
            public void onPermit(int permissions) { }
        }, file);
    }
}
