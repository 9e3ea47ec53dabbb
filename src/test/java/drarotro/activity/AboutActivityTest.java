/*
 * Checks that the about screen, opened from the signed-in main screen's contact row, lists two
 * social icons once loaded. It also checks that tapping the second icon starts an ACTION_VIEW
 * intent for that account's address.
 */
package drarotro.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.hdodenhof.circleimageview.CircleImageView;
import drarotro.Flow;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Before
    public void setUp() {
        Flow.server();
    }

    @Test
    public void socialsAreListedAndOpenTheirAddress() {
        MainActivity main = Flow.signIn();
        ((View) Flow.text(main, "ارتباط با ما").getParent()).performClick();
        AboutActivity about = Flow.next(AboutActivity.class);
        Flow.text(about, "برای ارتباط با پشتیبانی پیام دهید.");
        List<View>[] socials = new List[1];
        // The icons arrive after the screen opens, so the search repeats until exactly two
        // CircleImageViews are there. The array carries the last result out of the lambda.
        Flow.until(() -> (socials[0] = Flow.find(about.getWindow().getDecorView(), v -> v instanceof CircleImageView)).size() == 2);

        socials[0].get(1).performClick();
        // Read right after the click, so the view intent is the next one queued.
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://t.me/drarotro", open.getDataString());
    }
}
