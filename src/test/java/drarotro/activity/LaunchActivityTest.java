package drarotro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import drarotro.Flow;
import drarotro.instance.UserInstance;
import drarotro.stub.StandIn;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    private StandIn server;

    @Before
    public void setUp() {
        server = Flow.server();
    }

    @Test
    public void withoutUserOpensSignIn() {
        assertNotNull(Flow.launch(SignActivity.class));
    }

    @Test
    public void withStoredUserOpensMainOrInboxOnPush() {
        Flow.signIn();

        // With a signed-in user stored, a plain launch goes to the main screen.
        assertNotNull(Flow.launch(MainActivity.class));

        // The UPDATE_PUSH action makes the launch screen open the inbox instead of the main
        // screen.
        Robolectric.buildActivity(LaunchActivity.class, new Intent("UPDATE_PUSH")).setup();
        assertNotNull(Flow.next(MessageActivity.class));
    }

    @Test
    public void newerVersionOffersUpdateThatOpensTheLink() {
        // These values bring up the dialog whose neutral button only exits; the later call with a
        // lower second value brings the skippable one.
        server.setVersion(2250, 2240);
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        AlertDialog forced = Flow.dialog("نسخه جدیدی");

        button(forced, AlertDialog.BUTTON_POSITIVE, "بروزرسانی").performClick();
        Intent browse = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("https://server.example/update", browse.getDataString());

        button(forced, AlertDialog.BUTTON_NEUTRAL, "خروج").performClick();
        assertTrue(launch.isFinishing());
        // Exit finishes the launch screen and starts nothing more; the earlier browser intent was
        // already taken off the queue.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // optional: skipping fetches the handshake info, then goes on to the sign-in screen
        server.setVersion(2250, 2239);
        Robolectric.buildActivity(LaunchActivity.class).setup();
        button(Flow.dialog("نسخه جدیدی"), AlertDialog.BUTTON_NEUTRAL, "صرف نظر").performClick();
        assertNotNull(Flow.next(SignActivity.class));
        // Skipping still loads the handshake before moving on, so it is stored by the time sign-in
        // opens.
        assertNotNull(UserInstance.getHandshake(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void offlineShowsConnectionDialogAndRetriesOnline() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The real network info is kept so it can be restored for the retry.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);

        Robolectric.buildActivity(LaunchActivity.class).setup();
        AlertDialog offline = Flow.dialog("ارتباط شما برقرار نیست");
        // While offline nothing is started; the launch waits on the dialog.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        button(offline, AlertDialog.BUTTON_POSITIVE, "تلاش مجدد").performClick();
        assertFalse(offline.isShowing());
        // Without a stored user, the retried launch goes on to sign-in.
        assertNotNull(Flow.next(SignActivity.class));
    }

    private static View button(AlertDialog dialog, int which, String text) {
        // Checking the label first makes the test fail if the buttons trade places, not just if
        // they disappear.
        assertEquals(text, dialog.getButton(which).getText().toString());
        return dialog.getButton(which);
    }
}
