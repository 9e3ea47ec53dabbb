/*
 * Keeps one app-wide WebSocket message connection, switched on or off by a flag fetched over HTTP
 * from the server. refreshConfiguration queues callbacks and fetches the flag. On success it
 * stores the flag, runs restoreConnection and then the queued callbacks; on failure it drops them
 * and retries in 10 seconds. restoreConnection starts or stops the foreground
 * WebSocketMessageService based on consent, login, token and notification settings, then opens the
 * socket. Incoming frames become notifications through MessagingService and are acknowledged by
 * id. Losing the socket schedules the same 10-second retry, and listener results are posted to the
 * main-looper handler before any state changes.
 */
package drarotro.service;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;
import androidx.lifecycle.Lifecycle;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import drarotro.Application;
import drarotro.activity.MainActivity;
import drarotro.instance.UserInstance;
import drarotro.lib.BaseActivity;
import drarotro.lib.activity.PermissionManager;
import drarotro.lib.ui.dialog.AppAlertDialog;
import drarotro.model.User;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

public class MessageConnection {
    private static final String TAG = "MessageConnection";
    /**
     * Preference keys: ENABLED caches the server's last websocketEnabled value, CONSENT records
     * agreement to a persistent background connection, and ASKED marks that the consent dialog was
     * answered.
     */
    private static final String ENABLED = "websocket_enabled";
    private static final String CONSENT = "news_background_consent";
    private static final String ASKED = "news_access_asked";
    /**
     * Created lazily by get and holds only the application context.
     */
    private static MessageConnection instance;

    private final Context context;
    private final SharedPreferences preferences;
    /**
     * Network callbacks post here, so state changes and dialog calls run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The ping interval keeps the socket alive and lets OkHttp detect a dead peer, which arrives
     * as onFailure and then connectionLost.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .pingInterval(30, TimeUnit.SECONDS)
            .build();
    /**
     * Callbacks waiting on the in-flight configuration request; they run once on success and are
     * discarded on failure.
     */
    private final List<Runnable> configCallbacks = new ArrayList<>();
    /**
     * A single shared Runnable, so removeCallbacks can cancel a pending retry before another is
     * scheduled; retrying re-fetches the configuration, which in turn reconnects.
     */
    private final Runnable retry = () -> refreshConfiguration(null);
    /**
     * Set from the moment connect claims a new socket until connectionLost or disconnect; it stops
     * a second socket from opening and a loss from being handled twice.
     */
    private final AtomicBoolean connectionActive = new AtomicBoolean(false);

    /**
     * Listener events from any other socket are ignored by comparing identity with this field.
     */
    private WebSocket socket;
    /**
     * The token the current socket was opened with, compared against the user's token to detect an
     * account change.
     */
    private String authorization;
    /**
     * True only after onOpen for the current socket.
     */
    private boolean connected;
    /**
     * While true, further refreshConfiguration calls only queue their callback.
     */
    private boolean checkingConfig;
    private boolean permissionDialogShowing;

    private MessageConnection(Context context) {
        this.context = context.getApplicationContext();
        preferences = this.context.getSharedPreferences("message_delivery", Context.MODE_PRIVATE);
    }

    static MessageConnection get(Context context) {
        if (instance == null)
            instance = new MessageConnection(context);
        return instance;
    }

    public static void onAppOpened(BaseActivity activity) {
        MessageConnection messages = get(activity);
        messages.refreshConfiguration(() -> {
            if (messages.isEnabled() && activity instanceof MainActivity)
                messages.askConsent((MainActivity) activity);
        });
    }

    public static void requestNewsAccess(MainActivity activity, Runnable disabled) {
        MessageConnection messages = get(activity);
        messages.refreshConfiguration(() -> {
            if (activity.isFinishing() || activity.isDestroyed()) return;
            if (messages.isEnabled()) messages.askConsent(activity);
            else disabled.run();
        });
    }

    private boolean isEnabled() {
        return preferences.getBoolean(ENABLED, false);
    }

    static boolean isPersistentAllowed(Context context) {
        MessageConnection messages = get(context);
        return messages.isEnabled()
                && messages.preferences.getBoolean(CONSENT, false)
                && !UserInstance.isEmpty(context)
                && UserInstance.getToken(context) != null
                && NotificationManagerCompat.from(context).areNotificationsEnabled()
                && WebSocketMessageService.isChannelEnabled(context);
    }

    void refreshConfiguration(Runnable callback) {
        if (callback != null) configCallbacks.add(callback);
        // The callback is queued before this check, so a caller arriving during a pending request
        // is still answered by that request's result.
        if (checkingConfig) return;
        checkingConfig = true;
        // A scheduled retry is cancelled so it doesn't start another request after this one.
        handler.removeCallbacks(retry);
        Request request = new Request.Builder().url(baseUrl() + "message/delivery-config").build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.post(() -> configurationFailed(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The response is closed on every path; a non-2xx code, a parse error or a missing
                // field all end in configurationFailed.
                try (response) {
                    if (!response.isSuccessful() || response.body() == null)
                        throw new IOException("Message configuration HTTP " + response.code());
                    JsonObject body = Application.GSON.fromJson(response.body().string(), JsonObject.class);
                    if (body == null || !body.has("websocketEnabled"))
                        throw new IOException("Missing message transport configuration");
                    boolean enabled = body.get("websocketEnabled").getAsBoolean();
                    handler.post(() -> configurationReceived(enabled));
                } catch (Exception e) {
                    handler.post(() -> configurationFailed(e));
                }
            }
        });
    }

    private void configurationReceived(boolean enabled) {
        checkingConfig = false;
        // The flag is persisted so that after a later failed check the last known value still
        // decides reconnecting.
        preferences.edit().putBoolean(ENABLED, enabled).apply();
        if (enabled) restoreConnection();
        else {
            disconnect();
            WebSocketMessageService.stop(context);
        }
        // The list is copied and cleared first, so a callback that calls refreshConfiguration
        // again queues for the next request instead of this loop.
        List<Runnable> callbacks = new ArrayList<>(configCallbacks);
        configCallbacks.clear();
        for (Runnable callback : callbacks) callback.run();
    }

    private void configurationFailed(Exception e) {
        checkingConfig = false;
        // Queued callbacks are dropped, so no consent dialog appears without a successful check.
        configCallbacks.clear();
        Log.w(TAG, "Cannot check message transport", e);
        // When offline, a previously enabled connection is still restored from the cached flag.
        if (isEnabled()) restoreConnection();
        handler.removeCallbacks(retry);
        handler.postDelayed(retry, 10000);
    }

    private String baseUrl() {
        String url = "https://api.service.example/";
        // Ensures a trailing slash so paths can be appended directly.
        return url.endsWith("/") ? url : url + "/";
    }

    private void askConsent(MainActivity activity) {
        // Shown at most once across launches, never stacked, and only for a logged-in user; the
        // ASKED check also applies to requestNewsAccess.
        if (preferences.getBoolean(ASKED, false) || permissionDialogShowing || UserInstance.isEmpty(activity))
            return;
        // The dialog needs a live, resumed activity; otherwise nothing is shown and a later call
        // may try again.
        if (activity.isFinishing() || activity.isDestroyed() || !activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED))
            return;
        permissionDialogShowing = true;
        AppAlertDialog dialog = new AppAlertDialog(activity);
        dialog.setTitle("دریافت خبرهای جدید");
        dialog.setMessage("برای دریافت خبرهای جدید حتی وقتی برنامه بسته است، اجازه دهید اتصال دریافت پیام فعال بماند. اعلان «برای دریافت خبرهای جدید» نشان می‌دهد این سرویس در حال اجراست. این سرویس فقط پیام‌های برنامه را دریافت می‌کند و نیاز به دسترسی جدید به اطلاعات گوشی ندارد. فعال بودن اتصال ممکن است مصرف باتری را بیشتر کند. اگر موافق نباشید، اتصال فقط هنگام بازکردن برنامه و تا زمانی که اندروید اجازه بدهد برقرار می‌ماند.");
        // Not cancelable, so the user must pick one of the two buttons, and both set ASKED.
        dialog.setCancelable(false);
        dialog.setPositiveButton("فعال‌کردن دریافت خبرها", (x, i) -> {
            x.dismiss();
            preferences.edit().putBoolean(ASKED, true).apply();
            requestNotificationPermission(activity);
        });
        // Stores a refusal without calling restoreConnection, so the running service state stays
        // as it is until the next configuration result.
        dialog.setNeutralButton("فقط هنگام باز بودن برنامه", (x, i) -> {
            x.dismiss();
            preferences.edit().putBoolean(ASKED, true).putBoolean(CONSENT, false).apply();
        });
        dialog.setOnDismissListener(x -> permissionDialogShowing = false);
        dialog.show();
        // If show did not display the dialog, the flag is cleared so later attempts aren't
        // blocked.
        if (!dialog.isShowing()) permissionDialogShowing = false;
    }

    private void requestNotificationPermission(MainActivity activity) {
        // Below API 33 there is no runtime notification permission, so consent equals whether
        // notifications are currently enabled.
        if (Build.VERSION.SDK_INT < 33) {
            saveConsent(NotificationManagerCompat.from(activity).areNotificationsEnabled());
            return;
        }
        activity.requestPermission(Manifest.permission.POST_NOTIFICATIONS, new PermissionManager.PermissionCallBack() {
            @Override
            public void onGranted() {
                // A granted permission still counts as refusal if notifications are turned off in
                // settings.
                saveConsent(NotificationManagerCompat.from(activity).areNotificationsEnabled());
            }

            @Override
            public void onDenied() {
                saveConsent(false);
            }

            @Override
            public void onDismissed() {
                saveConsent(false);
            }
        });
    }

    private void saveConsent(boolean allowed) {
        preferences.edit().putBoolean(CONSENT, allowed).apply();
        // Applies the new consent at once by starting or stopping the background service.
        restoreConnection();
    }

    private void restoreConnection() {
        if (UserInstance.isEmpty(context) || UserInstance.getToken(context) == null) {
            disconnect();
            WebSocketMessageService.stop(context);
            return;
        }
        // The service only keeps the process running; the socket opens either way, so without
        // consent messages arrive only while the process lives.
        if (isPersistentAllowed(context)) WebSocketMessageService.start(context);
        else WebSocketMessageService.stop(context);
        connect();
        // A newly opened socket still reports false here until onOpen posts true.
        WebSocketMessageService.updateStatus(context, connected);
    }

    private void connect() {
        String token = UserInstance.getToken(context);
        // An active socket opened with the same token is kept; a different token, such as another
        // account, forces a new socket.
        if (connectionActive.get() && token.equals(authorization)) return;
        disconnect();
        // disconnect leaves the flag false, so this claims it; it fails only if the flag was set
        // again in between.
        if (!connectionActive.compareAndSet(false, true)) return;
        authorization = token;
        String url = baseUrl().replaceFirst("^https:", "wss:").replaceFirst("^http:", "ws:") + "message/socket";
        Request request = new Request.Builder()
                .url(url)
                .header("Authorization", token)
                .header("APP-CONFIG-KEY", "YOUR_APP_CONFIG_KEY")
                .build();
        socket = client.newWebSocket(request, new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                handler.post(() -> {
                    // A late open from a replaced socket must not mark the new one connected.
                    if (socket == webSocket) {
                        connected = true;
                        WebSocketMessageService.updateStatus(context, true);
                    }
                });
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                handler.post(() -> receive(webSocket, text));
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                // Answers the server's close handshake with the same code; onClosed follows.
                webSocket.close(code, reason);
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                handler.post(() -> connectionLost(webSocket));
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                Log.w(TAG, "Message connection interrupted", t);
                handler.post(() -> connectionLost(webSocket));
            }
        });
    }

    private void receive(WebSocket source, String text) {
        // Frames from a replaced socket are dropped, as are frames arriving when the user's token
        // no longer matches the one the socket was opened with.
        if (socket != source || UserInstance.isEmpty(context) || !authorization.equals(UserInstance.getToken(context)))
            return;
        try {
            JsonObject payload = Application.GSON.fromJson(text, JsonObject.class);
            // Only "message" events are handled; other events get no ack.
            if (payload == null || !payload.has("event") || !"message".equals(payload.get("event").getAsString()))
                return;
            // A missing or malformed field throws and lands in the catch below, so no ack is sent
            // for that frame.
            String id = payload.get("id").getAsString();
            String title = payload.get("title").getAsString();
            String body = payload.get("body").getAsString();
            String type = payload.get("type").getAsString();
            User loggedIn = UserInstance.get(context);
            if (loggedIn == null) return;
            // The account key is the user id, else the phone, else the email.
            String account = loggedIn.getUser_id() != null ? loggedIn.getUser_id() : loggedIn.getPhone() != null ? loggedIn.getPhone() : loggedIn.getEmail();
            if (Long.parseLong(id) <= 0 && account != null) return;
            // Per-account record of shown ids, so a redelivered message is only acknowledged again
            String key = "received:" + account + ":" + id;
            if (!preferences.getBoolean(key, false)) {
                MessagingService.showMessage(context, title, body, type);
                // The shown flag is written with commit, and the ack goes out only if that write
                // succeeded, e.g. key "received:42:7" must be on disk before id 7 is acknowledged.
                if (!preferences.edit().putBoolean(key, true).commit()) return;
            }
            JsonObject ack = new JsonObject();
            ack.addProperty("event", "ack");
            ack.addProperty("id", id);
            // If OkHttp refuses the frame, the socket is cancelled and treated as lost; the
            // onFailure that cancel later produces finds socket already cleared and does nothing.
            if (!source.send(ack.toString())) {
                source.cancel();
                connectionLost(source);
            }
        } catch (Exception e) {
            Log.w(TAG, "Invalid message frame; leaving delivery pending", e);
        }
    }

    private void connectionLost(WebSocket source) {
        // Only the current socket's first loss counts; compareAndSet turns a second report, such
        // as onClosed after onFailure, into a no-op.
        if (socket != source || !connectionActive.compareAndSet(true, false)) return;
        socket = null;
        connected = false;
        WebSocketMessageService.updateStatus(context, false);
        handler.removeCallbacks(retry);
        // The retry re-fetches the configuration, which reconnects only if the server still
        // enables the socket.
        handler.postDelayed(retry, 10000);
    }

    /**
     * State is cleared before cancel, so the old socket's resulting failure fails the identity
     * check in connectionLost; unlike a loss, this schedules no retry.
     */
    private void disconnect() {
        handler.removeCallbacks(retry);
        WebSocket current = socket;
        socket = null;
        connectionActive.set(false);
        connected = false;
        authorization = null;
        if (current != null) current.cancel();
        WebSocketMessageService.updateStatus(context, false);
    }
}
