/*
 * Base for every screen. The final onCreate loads the stored user, resets player progress on
 * player screens and registers five local broadcast receivers. It then calls the subclass's
 * no-argument onCreate and checks push registration. The receivers route user, list, push-message,
 * exit and finish-session broadcasts either to the overridable hooks updateUser, updateList and
 * updateMessage or to finish, and onDestroy unregisters all five. The class also offers shared
 * helpers: Picasso image loading with an optional error image, number and Persian date formatting,
 * content sharing, keep-screen-on control, and the typed Api that oracle builds.
 */
package drarotro.lib;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.File;
import java.text.NumberFormat;
import java.util.Locale;

import drarotro.Api;
import drarotro.Application;
import drarotro.R;
import drarotro.activity.CategoryActivity;
import drarotro.activity.DownloadActivity;
import drarotro.activity.LaunchActivity;
import drarotro.activity.PlayerActivity;
import drarotro.activity.SessionActivity;
import drarotro.instance.UserInstance;
import drarotro.lib.activity.ViewManager;
import drarotro.lib.model.Date;
import drarotro.lib.oracle.Binder;
import drarotro.lib.oracle.interfaces.ApiAttributes;
import drarotro.lib.oracle.interfaces.ResultClass;
import drarotro.lib.oracle.interfaces.ResultInterface;
import drarotro.lib.ui.dialog.DialogCompiler;
import drarotro.lib.util.PersianCalendar;
import drarotro.lib.util.Printer;
import drarotro.lib.util.Utility;
import drarotro.model.Content;
import drarotro.model.FirebaseToken;
import drarotro.model.Message;
import drarotro.model.User;
import drarotro.service.MediaListener;
import drarotro.service.MessageConnection;
import drarotro.service.MessagingService;
import drarotro.view.custom.AppVideoView;

public abstract class BaseActivity extends ViewManager implements MediaListener {

    public final static String UPDATE_USER = "UPDATE_USER";
    public final static String UPDATE_LIST = "UPDATE_LIST";
    public final static String UPDATE_PUSH = "UPDATE_PUSH";
    public final static String UPDATE_EXIT = "UPDATE_EXIT";

    public final static String FINISH_SESSION = "FINISH_SESSION";

    public static final Gson GSON = Application.GSON;

    /**
     * Fixed view id under which player screens place their AppVideoView; onPause, onResume and
     * onActivityResult look the view up by this id.
     */
    public static final int PLAYER_VIEW = 69818900;

    public BaseActivity context;
    public User user;
    /**
     * Set by both finish and onDestroy, marking the screen as closing.
     */
    public boolean isClosed;

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;

        // Null when no user is stored; updateReceiver reloads it whenever an UPDATE_USER broadcast
        // arrives.
        user = UserInstance.get(this);

        // reset the player's progress when a player screen opens.
        if (this instanceof SessionActivity || this instanceof CategoryActivity || this instanceof DownloadActivity) {
            if (Utility.isServiceBound()) {
                Utility.getPlayerService().resetProgress();
            }
        }

        // Receivers are registered before the subclass hook runs, so broadcasts sent during its
        // setup are not missed; each one must be unregistered again in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, new IntentFilter(UPDATE_USER));
        LocalBroadcastManager.getInstance(this).registerReceiver(basketReceiver, new IntentFilter(UPDATE_LIST));
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, new IntentFilter(UPDATE_PUSH));
        LocalBroadcastManager.getInstance(this).registerReceiver(exitReceiver, new IntentFilter(UPDATE_EXIT));
        LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, new IntentFilter(FINISH_SESSION));

        onCreate();

        // Runs after the subclass hook, so the push check sees the screen fully set up.
        checkForPushRegistration();
    }

    @Override
    protected final void attachBaseContext(Context newBase) {
        // Wrapping the base context with ViewPump lets its interceptors act on every view this
        // activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onPause() {

        if (this instanceof SessionActivity || this instanceof CategoryActivity || this instanceof DownloadActivity) {
            // Player screens are expected to have added an AppVideoView under PLAYER_VIEW; the
            // cast and the call rely on it being present.
            AppVideoView videoView = (AppVideoView) findViewById(PLAYER_VIEW);
            videoView.onPause();
        }

        super.onPause();
    }

    @Override
    protected void onResume() {
        if (this instanceof SessionActivity || this instanceof CategoryActivity || this instanceof DownloadActivity) {
            AppVideoView videoView = (AppVideoView) findViewById(PLAYER_VIEW);
            videoView.onResume();
        }
        super.onResume();
        // Tells the messaging connection each time any screen comes to the foreground.
        MessageConnection.onAppOpened(this);
    }

    @Override
    public void finish() {
        isClosed = true;
        super.finish();
    }

    @Override
    protected void onDestroy() {
        isClosed = true;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);

        LocalBroadcastManager.getInstance(this).unregisterReceiver(basketReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(exitReceiver);
        super.onDestroy();
    }

    public final void postDelayed(Runnable runnable, long time) {
        // The no-argument Handler binds to the calling thread's Looper, so post and postDelayed
        // need a thread that has one, usually the main thread.
        Handler handler = new Handler();
        handler.postDelayed(runnable, time);
    }

    public final void post(Runnable runnable) {
        Handler handler = new Handler();
        handler.post(runnable);
    }

    public final void show(Dialog dialog) {
        DialogCompiler.show(dialog, this);
    }

    public static <T extends ApiAttributes> T oracle(Context context, Class<T> attributes) {
        // Binder builds an implementation of the given interface; the lambda hands each request,
        // with its params and target class name, to the engine's connect.
        return Binder.createInstance(attributes, context, (request, engine, params, className) -> engine.connect(request, params, className));
    }

    public final Api oracle() {
        return oracle(this, Api.class);
    }

    public final synchronized void loadImageFile(File file, ImageView imageView) {
        loadImageFile(file, imageView, 0);
    }

    public final synchronized void loadImageFile(File file, ImageView imageView, int error) {
        try {
            if (file.exists()) {
                // An error resource of 0 means no placeholder: Picasso gets no error image, and a
                // missing file leaves the ImageView unchanged.
                if (error == 0) {
                    Picasso.get().load(file).fit().centerCrop().into(imageView);
                } else {
                    Picasso.get().load(file).fit().centerCrop().error(error).into(imageView);
                }
            } else {
                if (error != 0) {
                    imageView.setImageResource(error);
                }
            }
        } catch (Throwable e) {
            // Any exception while building the request falls back to the error image when one was
            // given.
            e.printStackTrace();
            if (error != 0) {
                imageView.setImageResource(error);
            }
        }
    }

    public final synchronized void loadImage(String url, ImageView imageView) {
        loadImage(url, imageView, 0);
    }

    public final synchronized void loadImage(String url, ImageView imageView, int error) {
        if (url != null) {
            // Each whitespace character becomes %20 so that URLs with spaces load; for example "a
            // b.jpg" becomes "a%20b.jpg".
            url = url.replaceAll("\\s", "%20");
        }
        try {
            // A null or empty URL skips Picasso and shows only the error image, using CENTER_CROP
            // to match the fit().centerCrop() used on the loaded path.
            if (!TextUtils.isEmpty(url)) {
                if (error != 0) {
                    Picasso.get().load(url).fit().centerCrop().error(error).into(imageView);
                } else {
                    Picasso.get().load(url).fit().centerCrop().into(imageView);
                }
            } else {
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                if (error != 0) {
                    imageView.setImageResource(error);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (error != 0) {
                imageView.setImageResource(error);
            }
        }
    }

    private void checkForPushRegistration() {
        // With no stored push token, MessagingService.check is asked to obtain one. With a token
        // that hasUpdate and a logged-in user, the new token is sent as user_pushId through
        // setProfile. Only on a result is it copied to oldToken and saved, so a failed call leaves
        // the stored token unchanged and the next screen creation tries again.
        FirebaseToken firebaseToken = UserInstance.getPushToken(this);
        if (firebaseToken == null) {
            MessagingService.check(this);
        } else {
            if (firebaseToken.hasUpdate()) {
                if (!UserInstance.isEmpty(this)) {
                    final FirebaseToken token = firebaseToken;
                    User user = new User();
                    user.setUser_pushId(token.getNewToken());
                    oracle().setProfile(new ResultInterface() {
                        @Override
                        public void onConnection() {

                        }

                        @Override
                        public void onBefore() {

                        }

                        @Override
                        public void onError(String error) {

                        }

                        @Override
                        public void onPermit(int status) {

                        }

                        @Override
                        public void onResult(String response) {
                            token.setOldToken(token.getNewToken());
                            UserInstance.setPushToken(BaseActivity.this, token);
                        }

                        @Override
                        public void onRetry() {

                        }
                    }, user);
                    // Both topic subscriptions set the same flag, so one success stops later
                    // attempts; subscribing is only tried alongside a token update.
                    if (!UserInstance.isSubscribed(this)) {
                        FirebaseMessaging.getInstance().subscribeToTopic("all").addOnCompleteListener(task -> {
                                    if(task.isSuccessful()){
                                        UserInstance.subscribe(this);
                                    }
                                }
                        );
                        FirebaseMessaging.getInstance().subscribeToTopic("users").addOnCompleteListener(task -> {
                                    if(task.isSuccessful()){
                                        UserInstance.subscribe(this);
                                    }
                                }
                        );
                    }
                }
            }
        }
    }

    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only player-related screens close on FINISH_SESSION; other screens stay open.
            if (BaseActivity.this instanceof PlayerActivity || BaseActivity.this instanceof
                    DownloadActivity || BaseActivity.this instanceof SessionActivity || BaseActivity.this instanceof CategoryActivity) {
                finish();
            }
        }
    };

    private BroadcastReceiver exitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every screen except LaunchActivity finishes on UPDATE_EXIT.
            if (BaseActivity.this instanceof LaunchActivity) {
                return;
            }
            finish();
        }
    };

    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // logged is true when no user was loaded before. A user appearing after that
                // starts the push check: null then a user runs it, while a user then a user runs
                // only updateUser.
                boolean logged = user == null;
                user = UserInstance.get(context);
                if (user != null && logged) {
                    checkForPushRegistration();
                }
                updateUser();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    };

    private BroadcastReceiver basketReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                updateList();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    };

    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // message stays null unless both title and body are present, yet updateMessage is
            // called either way, so overrides must accept null.
            Message message = null;
            try {
                String title = intent.getStringExtra("title");
                String body = intent.getStringExtra("body");
                String type = intent.getStringExtra("type");
                if (title != null && body != null) {
                    message = new Message();
                    message.setMessage_body(body);
                    message.setMessage_title(title);
                    message.setMessage_type(type);
                }
            } catch (Throwable th) {
            }
            try {
                updateMessage(message);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Empty hooks for subclasses; local broadcasts deliver them on the main thread.
     */
    public void updateMessage(Message message) {

    }

    public void updateUser() {

    }

    public void updateList() {

    }

    public static String format(double number) {
        // Truncates toward zero before grouping; for example 1234567.89 becomes "1,234,567".
        // Locale.US fixes the comma as the separator.
        return NumberFormat.getNumberInstance(Locale.US).format((int) number);
    }

    /**
     * Expects a date and a time separated by one space and converts only the date part; null,
     * empty or any other shape returns the input unchanged.
     */
    public static String format(String date) {
        try {
            if (date != null && date.length() > 0) {
                String[] values = date.split(" ");
                if (values.length == 2) {
                    return transfer(values[0]) + " " + values[1];
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return date;
    }

    private static String transfer(String date) {
        try {
            // Joins the three parts from getPersian with slashes.
            Date dt = PersianCalendar.parse(date);
            return dt.getPersian()[0] + "/" + dt.getPersian()[1] + "/" + dt.getPersian()[2];
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    public final void share(Content content) {
        try {
            // The share text is the handshake's share text followed by the user's share id, with
            // the content's own share text and a blank line placed first when that text is
            // non-blank. A missing handshake or user throws, and the catch then skips the whole
            // share silently.
            String wholeText = UserInstance.getHandshake(context).getShare_text() + context.user
                    .getUser_share_id();
            String contentShare = content.getContent_share() != null && content
                    .getContent_share().trim().length() > 0 ? content.getContent_share() : null;
            if (contentShare != null) {
                wholeText = contentShare + "\n\n" + wholeText;
            }
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "مس به طلا");
            shareIntent.putExtra(Intent.EXTRA_TEXT, wholeText);
            startActivity(Intent.createChooser(shareIntent, "به اشتراک گذاری "
                    + getResources().getString(R.string.app_name)));

            // After the chooser opens, a minimal Content carrying only the id and the record_share
            // flag is sent through setState; the result is ignored.
            Content tmp = new Content();
            tmp.setContent_id(content.getContent_id());
            tmp.setRecord_share(true);
            context.oracle().setState(new ResultClass(), tmp);
        } catch (Throwable e) {
        }
    }

    @Override
    public void mediaStateChanges(boolean play, int progress) {

    }

    public void onCompletionPlaying() {
        try {
            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Removes the notification with this fixed id when playback completes.
            nm.cancel(220);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 64 for REQUEST_CODE re-initialises the player view and refreshes the
        // list, and only if the view exists.
        if (requestCode == REQUEST_CODE && resultCode == 64) {
            try {
                AppVideoView videoView = findViewById(PLAYER_VIEW);
                if (videoView != null) {
                    videoView.init();
                    updateList();
                }
            } catch (Throwable e) {
            }
        }
    }

    public void setScreenMode(boolean keepScreen) {
        try {
            // Keep-screen-on is set in three places: on the content view, on the drawer layout
            // when there is one, and on the window flag.
            View content = getWindow().getDecorView().findViewById(android.R.id.content);
            if (content != null) {
                content.setKeepScreenOn(keepScreen);
            }
            if (drawerLayout != null) {
                drawerLayout.setKeepScreenOn(keepScreen);
            }
            if (keepScreen) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        } catch (Throwable e) {
        }
    }

    public static String filter(String string) {
        // Turns literal backslash-n pairs in stored text into real newlines; for example "a\nb"
        // written with a literal backslash becomes two lines.
        if (string != null && string.contains("\\n")) {
            return string.replace("\\n", "\n");
        }
        return string;
    }

    public final void log(Object object) {
        Printer.print(object);
    }

}
