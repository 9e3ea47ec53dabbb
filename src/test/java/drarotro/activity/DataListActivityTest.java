/*
 * Opens DataListActivity in each of its list types and checks its rows against data held by
 * StandIn. The lists are reached from the main screen's drawer, the home more-links, the profile
 * card and the share screen. Some tests first send data through the app's own oracle calls via
 * Flow.request, or settle a payment on the server side. The list, its filter Spinner and the
 * started intents are read through small helpers. Each helper takes the first view of its kind on
 * the window.
 */
package drarotro.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import drarotro.Flow;
import drarotro.lib.ui.text.AppClickableText;
import drarotro.model.Content;
import drarotro.model.Payment;
import drarotro.stub.StandIn;

@RunWith(RobolectricTestRunner.class)
public class DataListActivityTest {

    private StandIn server;

    @Before
    public void setUp() {
        server = Flow.server();
    }

    @Test
    public void drawerListsFavouritesAndProgress() {
        MainActivity main = Flow.signIn();
        Content session = new Content();
        session.setContent_id("5");
        session.setRecord_favorite(true);
        session.setRecord_finished(true);
        // Marks session 5 as favourite and finished on the server before any list opens.
        Flow.request(done -> main.oracle().setState(done, session), JsonObject.class);

        DataListActivity favourites = open(main, "جلسات مورد علاقه");
        // type tells which list the drawer row opened.
        assertEquals(DataListActivity.Type.FAVORITE, favourites.type);
        Flow.waitText(favourites, "جلسه ۱: آغاز");
        // Only the one session marked favourite is listed.
        assertEquals(1, rows(favourites).getAdapter().getItemCount());
        // the row opens its session
        rows(favourites).getChildAt(0).findViewById(656868).performClick(); // ItemAdaptor.CLICK
        // Polls until the row's tap starts an activity, then checks that it is SessionActivity.
        assertEquals(SessionActivity.class.getName(), started().getComponent().getClassName());

        DataListActivity progress = open(main, "روند پیشرفت");
        // Progress shows 1/3 after the single session marked finished, together with the course
        // title.
        Flow.waitText(progress, "1/3");
        Flow.text(progress, "دوره دوره های آموزشی");
    }

    @Test
    public void homeMoreLinksOpenTheirLists() {
        MainActivity main = Flow.signIn();
        Flow.waitText(main, "حوزه رشد فردی");
        List<View> more = Flow.find(main.getWindow().getDecorView(),
                v -> v instanceof TextView && ((TextView) v).getText().toString().equals("بیشتر"));
        // Each entry gives a list type, a text that must appear and the row count, in the order
        // the more-links sit on the screen.
        Object[][] expected = {
                {DataListActivity.Type.RECENT, "جلسه ۳: تمرین روزانه", 3},
                {DataListActivity.Type.PACKS, "دوره دوره های آموزشی", 1},
                {DataListActivity.Type.SUMMARIES, "تجربه من از جلسه آغاز", 1},
                // a field lists its courses, then its sessions
                {DataListActivity.Type.CONTENTS, "جلسه ۲: گام بعد", 4},
        };
        // One more-link for each expected entry, matched by position.
        assertEquals(expected.length, more.size());
        for (int i = 0; i < expected.length; i++) {
            ((View) more.get(i).getParent()).performClick();
            DataListActivity list = Flow.next(DataListActivity.class);
            assertEquals(expected[i][0], list.type);
            Flow.waitText(list, (String) expected[i][1]);
            // The Integer in the table and the int count are compared as boxed objects, so equal
            // values pass.
            assertEquals(expected[i][2], rows(list).getAdapter().getItemCount());
            list.finish();
        }
    }

    @Test
    public void transactionsAfterAPaymentAndTheEmptyNotice() {
        MainActivity main = Flow.signIn();
        Payment charge = new Payment();
        charge.setPayment_type(0);
        charge.setPayment_amount(20000.0);
        Flow.request(done -> main.oracle().createPayment(done, charge), JsonObject.class);
        // Settling the payment on the server makes it show as a completed charge in the
        // transactions.
        server.settlePayment(server.lastPayment());

        // the profile page's card
        View card = Flow.text(main, "تاریخچه تراکنش های مالی را مشاهده کنید.");
        while (!(card instanceof AppClickableText)) card = (View) card.getParent();
        // The card takes its tap on its descendant with a click listener.
        Flow.find(card, View::hasOnClickListeners).get(0).performClick();
        DataListActivity list = Flow.next(DataListActivity.class);
        Flow.waitText(list, "افزایش اعتبار به مبلغ 20000 تومان");
        // Two rows once the 20,000 charge is settled.
        assertEquals(2, rows(list).getAdapter().getItemCount());
        View notice = Flow.text(list, "تراکنشی ثبت نشده است");
        // The empty notice is in the layout but hidden while rows exist.
        assertEquals(View.GONE, notice.getVisibility());

        // no purchase yet: the filter empties the list and the notice shows
        spinner(list).setSelection(1);
        // Filter position 1 leaves no rows for this user.
        Flow.until(() -> rows(list).getAdapter().getItemCount() == 0);
        Flow.settle();
        // Settles so the visibility change reaches the notice before it is checked.
        assertEquals(View.VISIBLE, notice.getVisibility());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() {
        // Sixteen top-ups with amounts one apart, so each row is distinct.
        for (int i = 0; i < 16; i++) server.fillWallet(Flow.PHONE, 1000 + i);
        MainActivity main = Flow.signIn();
        DataListActivity list = open(main, "تراکنش های من");
        RecyclerView rows = rows(list);
        // The first page holds 15 rows.
        Flow.until(() -> rows.getAdapter().getItemCount() == 15);
        Flow.settle();

        // Scrolling to the last loaded row makes the list fetch its next page.
        rows.smoothScrollToPosition(14);
        Flow.until(() -> rows.getAdapter().getItemCount() == 17);
        // page reads 1 once that next fetch is in.
        assertEquals(1, list.page);
    }

    @Test
    public void inviteesOpenFromTheShareScreen() {
        MainActivity main = Flow.signIn();
        ((View) Flow.text(main, "درآمد زایی!").getParent()).performClick();
        ShareActivity share = Flow.next(ShareActivity.class);
        Flow.text(share, "مشاهده لیست دعوت شدگان من").performClick();
        DataListActivity list = Flow.next(DataListActivity.class);
        // The share screen's link opens the REFER list.
        assertEquals(DataListActivity.Type.REFER, list.type);
        // the stand-in's second user signed up with the first user's share id
        Flow.waitText(list, "نام کاربری: علی احمدی");
        Flow.text(list, "موبایل/ایمیل: ali@example.com");
    }

    // Opens a drawer row of the main screen.
    private static DataListActivity open(MainActivity main, String row) {
        ((View) Flow.text(main, row).getParent()).performClick();
        return Flow.next(DataListActivity.class);
    }

    private static RecyclerView rows(Activity activity) {
        // The first RecyclerView on the window is the list.
        return (RecyclerView) Flow.find(activity.getWindow().getDecorView(), v -> v instanceof RecyclerView).get(0);
    }

    private static Spinner spinner(Activity activity) {
        return (Spinner) Flow.find(activity.getWindow().getDecorView(), v -> v instanceof Spinner).get(0);
    }

    private static Intent started() {
        Intent[] next = new Intent[1];
        // Polls until an intent has been started and takes it off the queue.
        Flow.until(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }
}
