/*
 * Base for the app's activities. It wraps the context for Calligraphy fonts and funnels creation
 * through a final onCreate that registers an exit broadcast, runs the subclass onCreate(), then
 * syncs the push token with the server. Subclasses also get shared helpers: Handler posting,
 * dialog display, API proxies built through Binder, Picasso image loading with fallbacks, number
 * and Persian-date formatting, text sharing, restoring video progress from an activity result, and
 * keeping the screen awake. isClosed is raised by both finish and onDestroy.
 */
package com.drarotro.android.lib;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.drarotro.android.Api;
import com.drarotro.android.activity.LaunchActivity;
import com.drarotro.android.fcm.MessagingService;
import com.drarotro.android.instance.UserInstance;
import com.drarotro.android.lib.activity.ViewManager;
import com.drarotro.android.lib.model.Date;
import com.drarotro.android.lib.oracle.ApiAttributes;
import com.drarotro.android.lib.oracle.Binder;
import com.drarotro.android.lib.oracle.Rest;
import com.drarotro.android.lib.oracle.ResultInterface;
import com.drarotro.android.lib.ui.dialog.DialogCompiler;
import com.drarotro.android.lib.util.PersianCalendar;
import com.drarotro.android.model.FirebaseToken;
import com.drarotro.android.model.User;
import com.drarotro.android.view.custom.AppVideoView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.lang.annotation.Annotation;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public abstract class BaseActivity extends ViewManager {

    public static final String UPDATE = "UPDATED";
    public static final String UPDATE_ = "UPDATE_";
    public static final int PLAYER_VIEW = 69818900;
    /**
     * Every activity except LaunchActivity finishes itself when the local "BaseActivity.EXIT"
     * broadcast arrives, so one broadcast closes every open BaseActivity but LaunchActivity.
     */
    private BroadcastReceiver exitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!(BaseActivity.this instanceof LaunchActivity)) {
                finish();
            }
        }
    };
    /**
     * Created lazily by getWakeLock and acquired or released only through setScreenMode.
     */
    public PowerManager.WakeLock mWakeLock;
    public boolean isClosed;

    @Override
    protected final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the subclass onCreate runs and unregistered again in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(exitReceiver, new IntentFilter("BaseActivity.EXIT"));
        // Subclass setup hook; the push-token check runs after it on every creation, including
        // recreation after a configuration change.
        onCreate();

        checkOneSignalRegistration();
    }

    @Override
    protected final void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void finish() {
        isClosed = true;
        super.finish();
    }

    @Override
    protected void onDestroy() {
        isClosed = true;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(exitReceiver);
        super.onDestroy();
    }

    public final void postDelayed(Runnable runnable, long delay) {
        // A new Handler binds to the calling thread's Looper, so post and postDelayed must be
        // called from a thread that has one, normally the main thread.
        new Handler().postDelayed(runnable, delay);
    }

    public final void post(Runnable runnable) {
        new Handler().post(runnable);
    }

    public final void show(Dialog dialog) {
        DialogCompiler.show(dialog, this);
    }

    public static <T extends ApiAttributes> T oracle(Context context, Class<T> clazz) {
        // Binder builds the proxy for clazz; each call made through the proxy ends in Rest.connect
        // with the result callback, the method annotations and the bound fields.
        return Binder.createInstance(clazz, context, new Binder.BindComplete() {
            @Override
            public void onCall(ResultInterface resultInterface, Rest restInstance, Annotation[] annotations, HashMap<Binder.BinderObject, Annotation[]> fields) {
                restInstance.connect(resultInterface, annotations, fields);
            }
        });
    }

    public final Api oracle() {
        return oracle(this, Api.class);
    }

    public final synchronized void loadImageFile(File file, ImageView image) {
        loadImageFile(file, image, 0);
    }

    /**
     * A missing file shows errorResource if one is given and otherwise leaves the view untouched.
     * When a resource is given, it also serves as Picasso's placeholder and error image. Any
     * Throwable falls back to the same resource.
     */
    public final synchronized void loadImageFile(File file, ImageView image, int errorResource) {
        try {
            if (!file.exists()) {
                if (errorResource != 0) {
                    image.setImageResource(errorResource);
                }
            } else {
                if (errorResource == 0) {
                    Picasso.with(this)
                            .load(file)
                            .fit()
                            .centerCrop()
                            .into(image);
                } else {
                    Picasso.with(this)
                            .load(file)
                            .fit()
                            .centerCrop()
                            .placeholder(errorResource)
                            .error(errorResource)
                            .into(image);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
            if (errorResource != 0) {
                image.setImageResource(errorResource);
            }
        }
    }

    public final synchronized void loadImage(String link, ImageView image) {
        loadImage(link, image, 0);
    }

    public final synchronized void loadImage(String link, ImageView image, int errorResource) {
        if (link != null) {
            // Each whitespace character becomes %20, so "my photo.jpg" becomes "my%20photo.jpg";
            // tabs and newlines are replaced the same way.
            link = link.replaceAll("\\s", "%20");
        }
        try {
            // A null or empty link starts no request; the view is center-cropped and shows
            // errorResource only when it is non-zero.
            if (TextUtils.isEmpty(link)) {
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                if (errorResource != 0) {
                    image.setImageResource(errorResource);
                }
            } else {
                if (errorResource != 0) {
                    Picasso.with(this)
                            .load(link)
                            .fit()
                            .centerCrop()
                            .placeholder(errorResource)
                            .error(errorResource)
                            .into(image);
                } else {
                    Picasso.with(this)
                            .load(link)
                            .fit()
                            .centerCrop()
                            .into(image);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (errorResource != 0) {
                image.setImageResource(errorResource);
            }
        }
    }

    private void checkOneSignalRegistration() {
        // Three cases: with no stored token, MessagingService is asked to check for one. A token
        // with an update is sent to the server only when a user is stored. In any other case
        // nothing happens.
        final FirebaseToken token = UserInstance.getPushToken(this);
        if (token == null) {
            MessagingService.check(this);
        } else if (token.hasUpdate() && !UserInstance.isEmpty(this)) {
            // The request body is a User that carries only the new push token.
            User user = new User();
            user.setSignal_token(token.getNewToken());
            oracle().registerPush(new ResultInterface() {
                @Override
                public void onBefore() {

                }

                @Override
                public void onResult(String response) {
                    // Only a successful response copies the new token into the old one and saves
                    // it; errors leave the stored token as it was.
                    token.setOldToken(token.getNewToken());
                    UserInstance.setPushToken(BaseActivity.this, token);
                }

                @Override
                public void onError(String error) {

                }

                @Override
                public void onConnection() {

                }

                @Override
                public void onRetry() {

                }
            }, user);

            // The "all" topic subscription is tried only in this update branch. The flag is saved
            // only when the task succeeds, so a failed attempt is repeated on a later creation.
            if (!UserInstance.isSubscribed(this)) {
                FirebaseMessaging.getInstance().subscribeToTopic("all")
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                if (task.isSuccessful()) {
                                    UserInstance.subscribe(BaseActivity.this);
                                }
                            }
                        });
            }
        }
    }

    public static String format(double price) {
        // Truncates toward zero before grouping with US separators: 12345.9 gives "12,345" and
        // -3.7 gives "-3". Values outside the int range clamp to Integer.MAX_VALUE or MIN_VALUE.
        return NumberFormat.getNumberInstance(Locale.US).format((int) price);
    }

    /**
     * Expects a date and a time separated by one space, converts only the date part to the Persian
     * calendar and keeps the time as it is. Null, empty, any other number of parts, or a failed
     * conversion returns the input unchanged.
     */
    public static String format(String date) {
        String result = null;
        try {
            if (date != null && date.length() > 0) {
                String[] value = date.split(" ");
                if (value.length == 2) {
                    String dateGeorgian = value[0];
                    String dateJalali = transfer(dateGeorgian);
                    if (dateJalali != null) {
                        result = dateJalali + " " + value[1];
                    }
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        if (result == null) {
            return date;
        } else {
            return result;
        }
    }

    private static String transfer(String date) {
        String result;
        try {
            Date dateObject = PersianCalendar.parse(date);
            // Joins the three values from getPersian in index order with slashes. Any failure,
            // including a parse error, yields null, so format falls back to its input.
            result = dateObject.getPersian()[0] + "/" + dateObject.getPersian()[1] + "/" + dateObject.getPersian()[2];
        } catch (Throwable t) {
            t.printStackTrace();
            result = null;
        }
        return result;
    }

    /**
     * Empty hook that subclasses may override.
     */
    public void onSwitchTab() {}

    public final void share(String share) {
        try {
            String shareBody;
            // Both branches end with the referral line and the stored user's share code; given
            // text goes above it, separated by a blank line. With no stored user, get returns null
            // and the resulting exception is caught, so nothing is shared.
            if (share == null) {
                shareBody = "با این کد معرفی ثبت نام کن و تخفیف بگیر: " + UserInstance.get(this).getShare_code();
            } else {
                shareBody = share + "\n\n" + "با این کد معرفی ثبت نام کن و تخفیف بگیر: " + UserInstance.get(this).getShare_code();
            }
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "مس به طلا");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(sharingIntent, "اشتراک گذاری مس به طلا"));
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public void onCompletionPlaying() {
        try {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Removes the notification with id 138; any failure is only logged.
            manager.cancel(138);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 2033 answered with result code 64 is handled; it restores playback on the
        // view whose id is PLAYER_VIEW.
        if (requestCode == 2033 && resultCode == 64) {
            try {
                AppVideoView playerView = (AppVideoView) findViewById(PLAYER_VIEW);
                if (playerView != null) {
                    if (data != null) {
                        long progress = data.getLongExtra("progress", 0);
                        boolean autoPlay = data.getBooleanExtra("autoPlay", false);
                        // A missing or zero progress extra skips both the seek and autoPlay.
                        if (progress > 0) {
                            playerView.setProgress(progress);
                            if (autoPlay) {
                                playerView.forcePlay();
                            }
                        }
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Passing true keeps the screen on in three ways: the content view flag, the window flag and a
     * bright-screen wake lock. Passing false clears all three. Calls should be paired, because the
     * wake lock counts acquisitions by default and release throws when it is not held; the catch
     * only logs that.
     */
    public void setScreenMode(boolean start) {
        try {
            View content = getWindow().getDecorView().findViewById(android.R.id.content);
            if (content != null) {
                content.setKeepScreenOn(start);
            }
            if (start) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                getWakeLock().acquire();
            } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                getWakeLock().release();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private PowerManager.WakeLock getWakeLock() {
        if (mWakeLock == null) {
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // Tagged with the concrete activity's class name.
            mWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, getClass().getName());
        }
        return mWakeLock;
    }

}
