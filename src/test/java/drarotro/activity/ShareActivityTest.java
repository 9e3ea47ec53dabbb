/*
 * Checks the invite screen reached from the main screen. It shows the user's invite count and
 * lists share targets from the package manager, and tapping one sends plain text carrying the
 * user's referral code, DR1001, to that app. A messenger activity with an ACTION_SEND text/plain
 * filter is registered first, so the target list has exactly one entry.
 */
package drarotro.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import drarotro.Flow;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    @Before
    public void setUp() {
        Flow.server();
    }

    @Test
    public void shareTextHoldsTheUsersCode() throws Exception {
        // a messenger on the device that takes plain text
        ComponentName messenger = new ComponentName("org.messenger", "org.messenger.Share");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(messenger);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("text/plain");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(messenger, filter);

        MainActivity main = Flow.signIn();
        ((View) Flow.text(main, "درآمد زایی!").getParent()).performClick();
        ShareActivity share = Flow.next(ShareActivity.class);
        // the invite count sits above its label
        TextView label = (TextView) Flow.text(share, "تعداد دعوت");
        // The signed-in user has one invite, read from the first child of the label's parent.
        assertEquals("1", ((TextView) ((ViewGroup) label.getParent()).getChildAt(0)).getText().toString());

        RecyclerView targets = (RecyclerView) Flow.find(share.getWindow().getDecorView(), v -> v instanceof RecyclerView).get(0);
        // Waits for the list to fill with the one registered target.
        Flow.until(() -> targets.getChildCount() == 1);
        targets.getChildAt(0).performClick();
        // The tap starts the send on the chosen component itself, as its class name shows below.
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("org.messenger.Share", sent.getComponent().getClassName());
        assertEquals("با دوره های آموزشی همراه شوید، کد معرف: DR1001", sent.getStringExtra(Intent.EXTRA_TEXT));
    }
}
