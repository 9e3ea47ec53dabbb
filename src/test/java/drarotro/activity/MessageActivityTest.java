/*
 * Covers message delivery to a signed-in user: the inbox opened from the main screen or the
 * drawer, and Firebase pushes turned into notifications. It also covers the socket connection held
 * by WebSocketMessageService and the consent dialog that turns it on. Outcomes are read from
 * Robolectric's shadows: the resource id behind the inbox button's icon, the queue of started
 * services, and the notifications NotificationManager holds, looked up by title. Services are
 * created by hand with Robolectric because started services are only recorded, not run.
 */
package drarotro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.messaging.RemoteMessage;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import drarotro.Flow;
import drarotro.R;
import drarotro.instance.UserInstance;
import drarotro.model.FirebaseToken;
import drarotro.service.MessagingService;
import drarotro.service.WebSocketMessageService;
import drarotro.stub.StandIn;

@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {

    private StandIn server;

    @Before
    public void setUp() {
        server = Flow.server();
    }

    @Test
    public void inboxFromMainScreenIsFilledAndMarkedRead() {
        MainActivity main = Flow.signIn();
        Flow.settle();
        // The inbox icon starts as icon_messages_on and must turn into icon_messages once the
        // inbox has been read.
        assertEquals(R.mipmap.icon_messages_on, icon(main));

        main.mainView.messagesBtn.performClick();
        MessageActivity inbox = Flow.next(MessageActivity.class);
        Flow.waitText(inbox, "جلسه اول رایگان است");
        // The main screen only hears of the read inbox through UPDATE_USER; the server keeps it read.
        Flow.until(() -> icon(main) == R.mipmap.icon_messages);
        // A freshly launched main screen takes the state from the server, so it must show the
        // plain icon too.
        assertEquals(R.mipmap.icon_messages, icon(Flow.launch(MainActivity.class)));
    }

    @Test
    public void pushBecomesNotificationThatOpensInboxAndNewTokenIsSent() {
        Flow.signIn();
        // Subscribing to the topics is Firebase's part, which does not run here.
        UserInstance.subscribe(RuntimeEnvironment.getApplication());
        // Firebase delivers nothing here, so the service's callbacks are called directly with a
        // new token and a data message.
        MessagingService service = Robolectric.buildService(MessagingService.class).create().get();
        service.onNewToken("push-token-2");
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm.googleapis.com")
                .addData("title", "دوره جدید").addData("body", "دوره تازه منتشر شد").addData("type", "info").build());

        Notification notification = notification("دوره جدید");
        // The notification's content intent, replayed into LaunchActivity, must lead to the inbox.
        Robolectric.buildActivity(LaunchActivity.class, shadowOf(notification.contentIntent).getSavedIntent()).setup();
        Flow.waitText(Flow.next(MessageActivity.class), "جلسه اول رایگان است");
        // The token counts as sent once the server has taken it as the user's push id.
        FirebaseToken token = UserInstance.getPushToken(RuntimeEnvironment.getApplication());
        assertEquals("push-token-2", token.getNewToken());
        // hasUpdate turns false once the new token has reached the server, which happens
        // asynchronously.
        Flow.until(() -> !UserInstance.getPushToken(RuntimeEnvironment.getApplication()).hasUpdate());
    }

    @Test
    public void inboxFromDrawerPagesToTheEndThenShowsWelcome() {
        for (int i = 1; i <= 16; i++) server.sendMessage(Flow.PHONE, "پیام " + i, "متن " + i, "info");
        MainActivity main = Flow.signIn();
        ((View) Flow.text(main, "صندوق پیام").getParent()).performClick();
        MessageActivity inbox = Flow.next(MessageActivity.class);
        RecyclerView list = (RecyclerView) Flow.find(inbox.getWindow().getDecorView(), v -> v instanceof RecyclerView).get(0);
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) list.getParent();
        // Waits for the spinner to stop as well, so the next swipe is not swallowed by a load
        // still running.
        Flow.until(() -> list.getAdapter().getItemCount() == 15 && !refresh.isRefreshing());

        // Each swipe at the end asks for the next page: the last 2 messages, then none, which brings the welcome.
        swipeUp(list);
        Flow.until(() -> list.getAdapter().getItemCount() == 17 && !refresh.isRefreshing());
        swipeUp(list);
        Flow.until(() -> list.getAdapter().getItemCount() == 18);
        // Scrolling to the last row binds the welcome item so that its text can be found.
        list.scrollToPosition(17);
        Flow.settle();
        Flow.waitText(inbox, "به صندوق پیام دوره های آموزشی خوش آمدید.");
        Flow.waitText(inbox, "جلسه اول رایگان است");
    }

    @Test
    public void socketMessageBecomesNotificationAndSnackAndConsentIsAskedOnce() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        MainActivity main = Flow.signIn();
        // The consent dialog comes up asynchronously after sign-in.
        Flow.until(() -> consent() != null);
        AlertDialog consent = consent();
        consent.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // Consent starts the foreground service that keeps the connection, and its notification shows it connected.
        Intent started = startedService(WebSocketMessageService.class);
        ServiceController<WebSocketMessageService> service = Robolectric.buildService(WebSocketMessageService.class, started).create().startCommand(0, 1);
        // The connection notification's text changes once the socket connects, so it is polled.
        Flow.until(() -> "اتصال برقرار است".equals(notification("برای دریافت خبرهای جدید").extras.getString(Notification.EXTRA_TEXT)));

        server.sendMessage(Flow.PHONE, "پیام سرور", "از راه سوکت", "info");
        // A message sent over the socket becomes a notification titled with the message's title.
        Flow.until(() -> notified("پیام سرور"));
        // The open main screen offers it too, and leads to the inbox.
        Flow.waitText(main, "مشاهده پیام");
        Flow.text(main, "مشاهده پیام").performClick();
        Flow.next(MessageActivity.class);

        Flow.launch(MainActivity.class);
        Flow.settle();
        // consent() returns the latest matching dialog, so getting the same object after
        // relaunching main shows the consent was not asked again.
        assertSame(consent, consent());
        service.destroy();
    }

    @Test
    public void deliveryTurnedOffAsksNoConsentAndKeepsNoSocket() {
        server.setWebSocketEnabled(false);
        Flow.signIn();
        Flow.settle();
        server.sendMessage(Flow.PHONE, "پیام سرور", "از راه سوکت", "info");
        Flow.settle();
        // With delivery off, neither the consent dialog nor a notification appears.
        assertNull(consent());
        assertFalse(notified("پیام سرور"));
    }

    /** The last dialog that asked the user's consent to the message connection. */
    private static AlertDialog consent() {
        AlertDialog found = null;
        // Scans every dialog shown so far and keeps the last one with the consent title, so
        // dialogs from different moments can be compared by identity.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (!Flow.find(dialog.getWindow().getDecorView(), v -> v instanceof TextView
                    && ((TextView) v).getText().toString().equals("دریافت خبرهای جدید")).isEmpty()) found = (AlertDialog) dialog;
        return found;
    }

    /** Scrolls the list to its end, then the user swipes up once more. */
    private static void swipeUp(RecyclerView view) {
        // The list is first scrolled to its last item so the drag starts at the end.
        view.scrollToPosition(view.getAdapter().getItemCount() - 1);
        Flow.settle();
        long time = SystemClock.uptimeMillis();
        // The gesture goes down at y 300, moves up in 20-pixel steps to 100 over 200 ms and lifts
        // at 300 ms, a 200-pixel upward drag past the end.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 300, 0));
        for (int y = 280; y >= 100; y -= 20)
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + 300 - y, MotionEvent.ACTION_MOVE, 100, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 300, MotionEvent.ACTION_UP, 100, 100, 0));
    }

    private static int icon(MainActivity main) {
        // The button's first child holds the icon; the shadow reports which resource id its
        // drawable was created from.
        ImageView image = (ImageView) main.mainView.messagesBtn.getChildAt(0);
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }


    private static Intent startedService(Class<?> type) {
        // Drains started services until one of the given class turns up; others taken off the
        // queue along the way are gone for later calls.
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; )
            if (intent.getComponent().getClassName().equals(type.getName())) return intent;
        throw new AssertionError("not started: " + type.getName());
    }

    private static List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    private static boolean notified(String title) {
        return notifications().stream().anyMatch(n -> title.equals(n.extras.getString(Notification.EXTRA_TITLE)));
    }

    private static Notification notification(String title) {
        for (Notification n : notifications())
            if (title.equals(n.extras.getString(Notification.EXTRA_TITLE))) return n;
        throw new AssertionError("no notification " + title);
    }
}
