/*
 * Walks signed-in users through the course, step and session screens against the StandIn server.
 * It covers tabs, purchases, comments, summaries, favourites, refunds, playback records and paging
 * of comments. Screens are opened as a user would, in the order openCourse, openStep, openSession;
 * each helper waits for a marker text so the next one finds a filled screen. Views are found by
 * their shown text and tapped through the nearest clickable ancestor, with Flow.until polling for
 * loads that arrive later. Purchases are checked by the content id that AppInstance holds once
 * PaymentActivity opens.
 */
package drarotro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import drarotro.Flow;
import drarotro.R;
import drarotro.lib.BaseActivity;
import drarotro.model.Comment;
import drarotro.stub.StandIn;
import drarotro.adaptor.ItemAdaptor;
import drarotro.instance.AppInstance;
import drarotro.instance.UserInstance;
import drarotro.lib.ui.text.AppClickableText;

@RunWith(RobolectricTestRunner.class)
public class ContentScreensTest {

    // ItemAdaptor's id of the part of a content row that opens it
    private static final int CLICK = 656868;
    /**
     * ItemAdaptor's id of the lock button in a step row; its first child is the image that shows
     * the lock.
     */
    private static final int LOCK = 54181400;
    /**
     * Text of the course card on the main screen, the one that openCourse taps.
     */
    private static final String COURSE = "دوره دوره های آموزشی";

    /**
     * Set by setUp for each test; the wallet tests fill the user's credit through it.
     */
    private StandIn server;

    @Before
    public void setUp() {
        server = Flow.server();
    }

    @Test
    public void courseShowsItsTabsAndBuysFromAbout() {
        // Each openCourse() signs in a fresh user through Flow.signIn.
        CategoryActivity category = openCourse();
        // about tab: the price with its discount and both buy buttons
        waitFor(category, "160,000 (120,000)");
        assertTrue(shows(category, "خرید آنلاین کل دوره"));
        assertTrue(shows(category, "خرید آنلاین مقام به مقام"));
        // buying step by step turns to the steps tab: the course's steps in their order
        tap(Flow.text(category, "خرید آنلاین مقام به مقام"));
        waitFor(category, "مقام دوم: تمرین");
        // Compares on-screen y of each title: the first step must be drawn above the second.
        assertTrue(top(category, "مقام اول: شناخت") < top(category, "مقام دوم: تمرین"));
        // a step not bought yet shows its lock (the image inside the lock button)
        ViewGroup lock = row(Flow.text(category, "مقام اول: شناخت")).findViewById(LOCK);
        // Compared by the resource the drawable was created from, read through its Robolectric
        // shadow.
        assertEquals(R.mipmap.icon_lock, icon((ImageView) lock.getChildAt(0)));
        // comments tab
        tap(Flow.text(category, "نظرات"));
        waitFor(category, "دوره بسیار خوبی است.");
        // buying the whole course opens the payment screen for it
        tap(Flow.text(category, "درباره دوره"));
        // Settles after switching back to the about tab so the buy button is laid out before it is
        // looked up.
        Flow.settle();
        tap(Flow.text(category, "خرید آنلاین کل دوره"));
        Flow.next(PaymentActivity.class);
        // Content 2 is the whole course, not one of its steps.
        assertEquals("2", AppInstance.getInstance().getContent().getContent_id());
    }

    @Test
    public void commentOnCourseIsPostedAndLiked() {
        MainActivity main = Flow.signIn();
        CategoryActivity category = openCourse(main);
        tap(Flow.text(category, "نظرات"));
        waitFor(category, "دوره بسیار خوبی است.");
        tap(Flow.text(category, "ثبت دیدگاه"));
        // The comment form is the latest dialog, and its only EditText takes the body.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) Flow.find(dialog.getWindow().getDecorView(), v -> v instanceof android.widget.EditText).get(0))
                .setText("یک دیدگاه تازه");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The dialog closing is the sign that the post has finished.
        Flow.until(() -> !dialog.isShowing());

        // the writer sees the new comment when the course opens again, and likes it
        category.finish();
        category = openCourse(main);
        tap(Flow.text(category, "نظرات"));
        waitFor(category, "یک دیدگاه تازه");
        View row = row(Flow.text(category, "یک دیدگاه تازه"));
        // With no likes the label shows its text rather than a count.
        assertEquals("پسندیدم", label(row));
        // Tapping this view in the comment's row is what turns the label into "+ 1".
        tap(row.findViewById(54181400));
        // An effectively final copy, so the lambda below can read the screen.
        CategoryActivity shown = category;
        Flow.until(() -> label(row(Flow.text(shown, "یک دیدگاه تازه"))).equals("+ 1"));

        // A third opening shows the like came back from the server, not just the redrawn row.
        category.finish();
        category = openCourse(main);
        tap(Flow.text(category, "نظرات"));
        waitFor(category, "یک دیدگاه تازه");
        assertEquals("+ 1", label(row(Flow.text(category, "یک دیدگاه تازه"))));
    }

    @Test
    public void stepListsItsSessionsInOrderWithItsPrice() {
        StepActivity step = openStep(openCourse());
        waitFor(step, "جلسه ۲: گام بعد");
        // The step's own price, the same 60,000 the wallet tests pay.
        assertTrue(shows(step, "60,000 تومان"));
        // Sessions are checked in their order by on-screen y.
        assertTrue(top(step, "جلسه ۱: آغاز") < top(step, "جلسه ۲: گام بعد"));
        tap(Flow.text(step, "خرید این مقام"));
        Flow.next(PaymentActivity.class);
        // Buying from the step screen pays for content 3, the step.
        assertEquals("3", AppInstance.getInstance().getContent().getContent_id());
    }

    @Test
    public void freeSessionShowsItsMediaAndKeepsItsFavourite() {
        StepActivity step = openStep(openCourse());
        SessionActivity session = openSession(step, "جلسه ۱: آغاز");
        // The session image is the marker that the free session has loaded its media.
        waitFor(session, "تصویر جلسه");
        assertTrue(shows(session, "مقام اول: شناخت"));
        assertTrue(shows(session, "ذخیره آفلاین"));
        assertFalse(shows(session, "صفحه دریافت آموزش"));
        // A free session shows its player.
        assertEquals(View.VISIBLE, session.findViewById(BaseActivity.PLAYER_VIEW).getVisibility());

        // The empty heart before the tap and the filled heart after it, compared by resource id.
        assertEquals(R.drawable.ic_favorite_border, favourite(session));
        tap(favouriteButton(session));
        Flow.until(() -> favourite(session) == R.drawable.ic_favorite);
        session.finish();
        SessionActivity again = openSession(step, "جلسه ۱: آغاز");
        // isFetched marks the reload as done, so the icon read next reflects the stored favourite.
        Flow.until(() -> again.isFetched);
        assertEquals(R.drawable.ic_favorite, favourite(again));
    }

    @Test
    public void lockedSessionStaysLocked() {
        StepActivity step = openStep(openCourse());
        SessionActivity session = openSession(step, "جلسه ۲: گام بعد");
        waitFor(session, "صفحه دریافت آموزش");
        // Locked means the player is hidden, there is no offline save and the session came with no
        // media.
        assertEquals(View.GONE, session.findViewById(BaseActivity.PLAYER_VIEW).getVisibility());
        assertFalse(shows(session, "ذخیره آفلاین"));
        assertNull(session.session.getMediaList());
        tap(Flow.text(session, "صفحه دریافت آموزش"));
        Flow.next(PaymentActivity.class);
        // The payment opened from this locked session is for content 6.
        assertEquals("6", AppInstance.getInstance().getContent().getContent_id());
    }

    @Test
    public void boughtStepOpensEachSessionAfterASummaryOfTheOneBefore() {
        // 60,000 covers exactly the step's price, so the wallet pays it all.
        server.fillWallet(Flow.PHONE, 60000);
        StepActivity step = openStep(openCourse());
        buyFromWallet(step);
        SessionActivity second = openSession(step, "جلسه ۲: گام بعد");
        waitFor(second, "مشاهده جلسات قبل");
        // Though bought, the second session has no media until the first session's summary is
        // sent.
        assertNull(second.session.getMediaList());
        tap(Flow.text(second, "مشاهده جلسات قبل"));
        // Its link back starts StepActivity, with content 3 set in AppInstance.
        Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(StepActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("3", AppInstance.getInstance().getContent().getContent_id());
        second.finish();

        SessionActivity first = openSession(step, "جلسه ۱: آغاز");
        // The summary is sent through an AlertDialog with one EditText, the same kind as the
        // comment form.
        tap(Flow.text(first, "ارسال تجربه"));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) Flow.find(dialog.getWindow().getDecorView(), v -> v instanceof android.widget.EditText).get(0))
                .setText("خلاصه جلسه اول");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Flow.until(() -> !dialog.isShowing());
        first.finish();

        second = openSession(step, "جلسه ۲: گام بعد");
        // After the first summary the reloaded second session is accessible, plays and no longer
        // sends the user back.
        assertTrue(second.session.getAccessible());
        assertFalse(shows(second, "مشاهده جلسات قبل"));
        assertEquals(View.VISIBLE, second.findViewById(BaseActivity.PLAYER_VIEW).getVisibility());
    }

    @Test
    public void boughtStepIsRefundedToTheWallet() {
        server.fillWallet(Flow.PHONE, 60000);
        StepActivity step = openStep(openCourse());
        // Read before buying; after the refund the wallet must be back at this value.
        double wallet = UserInstance.get(step).getUser_wallet();
        buyFromWallet(step);
        waitFor(step, "بازگشت وجه");
        // exactly() matches the whole text and prefers the clickable view, so a longer text that
        // contains the phrase is not tapped.
        tap(exactly(step, "بازگشت وجه"));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The success message comes in a new dialog, so each poll reads the latest dialog rather
        // than holding the confirm.
        Flow.until(() -> shows(ShadowDialog.getLatestDialog(), "درخواست عودت وجه شما با موفقیت انجام شد"));
        // The buy button returns once the step is no longer bought.
        waitFor(step, "خرید این مقام");
        // the price goes back to the wallet
        assertEquals(wallet, UserInstance.get(step).getUser_wallet(), 0);
    }

    @Test
    public void sessionFinishedInThePlayerIsRecorded() {
        StepActivity step = openStep(openCourse());
        SessionActivity session = openSession(step, "جلسه ۱: آغاز");
        // No finish is recorded before the session is played.
        assertNull(session.session.getStats().getRecord_finished());
        // The view showing the fullscreen icon starts PlayerActivity.
        tap(Flow.find(session.getWindow().getDecorView(), v -> v instanceof ImageView && ((ImageView) v).getDrawable() != null
                && icon((ImageView) v) == R.drawable.ic_fullscreen).get(0));
        Intent player = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        // what the player screen answers when its session has played to the end
        shadowOf(session).receiveResult(player, Activity.RESULT_OK, null);
        // Settles so the result's handling, and any request it sends, completes before the session
        // is reopened.
        Flow.settle();
        session.finish();
        session = openSession(step, "جلسه ۱: آغاز");
        // The reopened session carries the finished flag back from the server.
        assertTrue(session.session.getStats().getRecord_finished());
    }

    @Test
    public void publicSummariesShowOnTheSessionAndOpenWithTheirReplies() {
        MainActivity main = Flow.signIn();
        SessionActivity session = openSession(openStep(openCourse(main)), "جلسه ۱: آغاز");
        tap(Flow.text(session, "تجربه کاربران"));
        waitFor(session, "هر روز ده دقیقه نوشتم");
        session.finish();

        // The same summary is also listed on the main screen.
        waitFor(main, "هر روز ده دقیقه نوشتم");
        tap(Flow.text(main, "هر روز ده دقیقه نوشتم"));
        Dialog summary = ShadowDialog.getLatestDialog();
        // The reply loads after the dialog opens, so the wait is on the dialog's own text.
        Flow.until(() -> shows(summary, "ممنون از تجربه ارزشمند شما."));
        assertTrue(shows(summary, "نام جلسه: جلسه ۱: آغاز"));
    }

    @Test
    public void sessionCommentsLoadTheirNextPageAtTheBottom() {
        StepActivity step = openStep(openCourse());
        SessionActivity session = openSession(step, "جلسه ۱: آغاز");
        tap(Flow.text(session, "نظرات"));
        // An empty comment list shows the prompt to write the first one.
        waitFor(session, "اولین دیدگاه را ثبت کنید!");
        // Sixteen comments, one more than the first page holds, as the count of 15 below shows.
        for (int i = 1; i <= 16; i++) {
            tap(Flow.text(session, "ثبت دیدگاه من"));
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            ((TextView) Flow.find(dialog.getWindow().getDecorView(), v -> v instanceof android.widget.EditText).get(0))
                    .setText("دیدگاه شماره " + i + ".");
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            Flow.until(() -> !dialog.isShowing());
        }
        session.finish();

        SessionActivity again = openSession(step, "جلسه ۱: آغاز");
        tap(Flow.text(again, "نظرات"));
        // Comment 16 is on the first page and comment 1 is not; paging fetches it.
        waitFor(again, "دیدگاه شماره 16.");
        RecyclerView list = (RecyclerView) row(Flow.text(again, "دیدگاه شماره 16.")).getParent();
        assertEquals(15, list.getAdapter().getItemCount());
        // Scrolling far past the end reaches the bottom, and loading the next page adds its single
        // comment to make 16.
        list.smoothScrollBy(0, 100000);
        Flow.until(() -> list.getAdapter().getItemCount() == 16);
        // The added row is comment 1, the first one written.
        assertTrue(((ItemAdaptor) list.getAdapter()).getList().stream()
                .anyMatch(c -> ((Comment) c).getComment_body().equals("دیدگاه شماره 1.")));
    }

    // Pays for the step (60,000 toman) from the wallet, which the test fills before the user signs in.
    private void buyFromWallet(StepActivity step) {
        tap(Flow.text(step, "خرید این مقام"));
        PaymentActivity payment = Flow.next(PaymentActivity.class);
        // Waits for root first; until it is set, searching the screen for text finds nothing
        // useful.
        Flow.until(() -> payment.root != null);
        waitFor(payment, "تکمیل خرید محتوای آموزشی");
        // Settles so the purchase button is laid out and its listener attached before the tap.
        Flow.settle();
        tap(exactly(payment, "تکمیل خرید محتوای آموزشی"));
        // The success text for payment from credit confirms the wallet covered the whole price.
        waitFor(payment, "پرداخت شما با موفقیت از اعتبار انجام شد.");
        payment.finish();
        // Finishing returns to the step, and settling lets the step screen refresh before the next
        // step of the test.
        Flow.settle();
    }

    private StepActivity openStep(CategoryActivity category) {
        tap(Flow.text(category, "مقام ها"));
        waitFor(category, "مقام اول: شناخت");
        // Taps the row's opening part by ItemAdaptor's id, not its title text.
        tap(row(Flow.text(category, "مقام اول: شناخت")).findViewById(CLICK));
        StepActivity step = Flow.next(StepActivity.class);
        waitFor(step, "جلسه ۱: آغاز");
        return step;
    }

    private SessionActivity openSession(StepActivity step, String title) {
        tap(row(Flow.text(step, title)).findViewById(CLICK));
        SessionActivity session = Flow.next(SessionActivity.class);
        // Waits for the session load so callers can read session and the header icons at once.
        Flow.until(() -> session.isFetched);
        Flow.settle();
        return session;
    }

    // The header's favourite button and the icon it shows.
    private static View favouriteButton(Activity activity) {
        // Any ImageView whose drawable was made from either heart icon; the first found is taken
        // as the header's button.
        return Flow.find(activity.getWindow().getDecorView(), v -> v instanceof ImageView && ((ImageView) v).getDrawable() != null
                && (icon((ImageView) v) == R.drawable.ic_favorite || icon((ImageView) v) == R.drawable.ic_favorite_border)).get(0);
    }

    private static int favourite(Activity activity) {
        return icon((ImageView) favouriteButton(activity));
    }

    private static int icon(ImageView view) {
        // The resource id the drawable was loaded from, as recorded by Robolectric's shadow.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    // The card of a list row that holds this view, and the like count it shows.
    private static View row(View view) {
        while (!(view instanceof androidx.cardview.widget.CardView)) view = (View) view.getParent();
        // Climbs to the CardView; a view outside any card ends in a ClassCastException or
        // NullPointerException from the climb.
        return view;
    }

    private static String label(View row) {
        // The like label is found in the row by this fixed id.
        return ((TextView) row.findViewById(514514)).getText().toString();
    }

    private CategoryActivity openCourse() {
        return openCourse(Flow.signIn());
    }

    private CategoryActivity openCourse(MainActivity main) {
        waitFor(main, COURSE);
        tap(Flow.text(main, COURSE));
        CategoryActivity category = Flow.next(CategoryActivity.class);
        // The course's cost label is the marker that its details have loaded.
        waitFor(category, "هزینه دوره");
        return category;
    }

    private static boolean shows(Activity activity, String text) {
        return Flow.shows(activity.getWindow().getDecorView(), text);
    }

    private static boolean shows(Dialog dialog, String text) {
        return Flow.shows(dialog.getWindow().getDecorView(), text);
    }

    private static void waitFor(Activity activity, String text) {
        Flow.until(() -> shows(activity, text));
    }

    // The shown view whose whole text is this (spaces aside), one that takes taps where there is one.
    private static View exactly(Activity activity, String text) {
        java.util.List<View> found = Flow.find(activity.getWindow().getDecorView(), v -> v instanceof TextView && v.isShown()
                && ((TextView) v).getText().toString().trim().equals(text));
        // Among the matches it prefers one with a click listener, else the first; no match throws
        // from get(0).
        return found.stream().filter(View::hasOnClickListeners).findFirst().orElse(found.get(0));
    }

    private static int top(Activity activity, String text) {
        int[] at = new int[2];
        Flow.text(activity, text).getLocationOnScreen(at);
        // Index 1 is the y position on screen, so smaller values are higher up.
        return at[1];
    }

    // Taps the view or the nearest parent that takes taps (AppClickableText takes them on a child of its own).
    private static void tap(View view) {
        while (!view.isClickable() && !view.hasOnClickListeners()) {
            view = (View) view.getParent();
            // An AppClickableText takes its taps on its first descendant with a click listener, so
            // the climb jumps there.
            if (view instanceof AppClickableText) view = Flow.find(view, View::hasOnClickListeners).get(0);
        }
        view.performClick();
        // Settling after each tap lets the screen respond before the next lookup.
        Flow.settle();
    }
}
