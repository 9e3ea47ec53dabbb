package drarotro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import androidx.recyclerview.widget.RecyclerView;

import drarotro.Application;
import drarotro.Flow;
import drarotro.adaptor.ItemAdaptor;
import drarotro.instance.AppInstance;
import drarotro.instance.UserInstance;
import drarotro.model.Content;
import drarotro.stub.StandIn;

@RunWith(RobolectricTestRunner.class)
public class PaymentActivityTest {

    /**
     * Base address the app is expected to open; a payment's id appended to it gives that payment's
     * gateway page, which page() also fetches over HTTP.
     */
    private static final String GATEWAY = "https://server.example/gateway/";

    /**
     * Taken from Flow.server() before every test; it creates, settles and reports payments, and
     * assertGateway compares against its lastPayment.
     */
    private StandIn server;

    @Before
    public void setUp() {
        server = Flow.server();
    }

    @Test
    public void buyingOpensTheGatewayAndOnlyTheSettledPaymentOpensTheContent() {
        MainActivity main = Flow.signIn();
        PaymentActivity payment = buy(main, "4");
        // With no wallet credit, tapping the complete-purchase label goes to the gateway instead
        // of paying.
        click(payment, "تکمیل خرید محتوای آموزشی");
        assertGateway();

        // Reopening the step before settlement shows that creating a payment unlocks nothing: the
        // buy label is still there and session 7 stays inaccessible.
        StepActivity step = step(main, "4");
        assertTrue(shows(step, "خرید این مقام"));
        assertFalse(session(step, "7").getAccessible());

        // settlePayment marks the payment paid on the server and hands back the return link a
        // browser would open afterwards.
        String back = server.settlePayment(server.lastPayment());
        // Resolving the link through the package manager checks the manifest: it must route to
        // PaymentActivity in singleTask mode, which is why the test can hand it to the open screen
        // with onNewIntent.
        ResolveInfo link = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(back)), 0);
        assertEquals(PaymentActivity.class.getName(), link.activityInfo.name);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, link.activityInfo.launchMode);
        payment.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(back)));
        // The success message appears only after the screen has checked the payment, so it is
        // polled for.
        Flow.until(() -> shows(payment, "پرداخت شما موفقیت آمیز بود."));

        // A fresh step screen reloads from the server, so the missing buy label and the accessible
        // session reflect the settled payment.
        step = step(main, "4");
        assertFalse(shows(step, "خرید این مقام"));
        assertTrue(session(step, "7").getAccessible());
    }

    @Test
    public void aVoucherLowersTheAmountAndAWrongCodeShowsTheServersMessage() {
        PaymentActivity payment = buy(signIn("ali@example.com", "secret"), "4");
        click(payment, "کد تخفیف دارم");
        // The voucher dialog is the most recent one shown; its first EditText is the code field.
        Dialog voucher = ShadowDialog.getLatestDialog();
        EditText code = (EditText) Flow.find(voucher.getWindow().getDecorView(), v -> v instanceof EditText).get(0);

        // An unknown code is refused by the server, and the dialog shows the server's own wording
        // rather than closing.
        code.setText("NOPE");
        click(voucher.getWindow().getDecorView(), "اعمال کد");
        Flow.until(() -> Flow.shows(voucher.getWindow().getDecorView(), "کد تخفیف وارد شده معتبر نیست."));

        // A valid code reprices the pay bar inside the dialog; the test waits for the lowered
        // 40,000 figure before tapping it.
        code.setText("STEP50");
        click(voucher.getWindow().getDecorView(), "اعمال کد");
        Flow.until(() -> Flow.shows(voucher.getWindow().getDecorView(), "پرداخت آنلاین ( 40,000 تومان )"));
        Flow.settle(); // the pay bar takes taps once it has faded in
        click(voucher.getWindow().getDecorView(), "پرداخت آنلاین ( 40,000 تومان )");
        assertGateway();
        // The gateway page of the new payment must carry the discounted 40000, so the voucher
        // reached the server's payment and not just the label.
        assertTrue(page(server.lastPayment()).contains("of 40000"));
    }

    @Test
    public void aFilledWalletPaysFromCredit() {
        // Credit is put in the wallet of the user with id 2 before sign-in, so the purchase can be
        // paid from it.
        server.fillWallet("2", 100000);
        PaymentActivity payment = buy(signIn("ali@example.com", "secret"), "4");
        click(payment, "تکمیل خرید محتوای آموزشی");
        Flow.until(() -> shows(payment, "پرداخت شما با موفقیت از اعتبار انجام شد."));
        // Polls the cached user until its wallet reads 20000 after the 100000 put in, showing the
        // price was taken from credit.
        Flow.until(() -> UserInstance.get(payment).getUser_wallet() == 20000);
        // No intent was started, so no browser opened for a credit payment.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void anEmptyWalletGoesToTheGateway() {
        PaymentActivity payment = buy(signIn("ali@example.com", "secret"), "4");
        click(payment, "تکمیل خرید محتوای آموزشی");
        assertGateway();
        assertFalse(shows(payment, "پرداخت شما با موفقیت از اعتبار انجام شد."));
    }

    @Test
    public void aDonationPaysTheChosenAmountAtTheGateway() {
        MainActivity main = signIn("ali@example.com", "secret");
        // Donations start from the course category screen, not from a step.
        click(main, "دوره دوره های آموزشی");
        CategoryActivity course = Flow.next(CategoryActivity.class);
        click(course, "حمایت از دوره");
        Dialog donate = ShadowDialog.getLatestDialog();
        ((EditText) Flow.find(donate.getWindow().getDecorView(), v -> v instanceof EditText).get(0)).setText("15000");
        // The 15000 typed into the donation dialog is confirmed there and carried to the payment
        // screen.
        click(donate.getWindow().getDecorView(), "تایید پرداخت");
        PaymentActivity payment = Flow.next(PaymentActivity.class);
        // root stays null until the payment screen has built its content, so tapping earlier would
        // find no labels.
        Flow.until(() -> payment.root != null);
        click(payment, "حمایت از دوره");
        assertGateway();
        // The gateway page shows the amount typed in the dialog, 15000.
        assertTrue(page(server.lastPayment()).contains("of 15000"));
    }

    @Test
    public void theWalletTextTopsUpTheWalletAndTheReturnLinkShowsSuccessOrFailure() {
        MainActivity main = Flow.signIn();
        Flow.tap(main.getWindow().getDecorView(), "پروفایل");
        Flow.settle();
        // The wallet text on the profile page opens the top-up dialog.
        Flow.text(main, "اعتبار من").performClick();
        Dialog charge = Flow.dialog("افزایش اعتبار");
        EditText amount = Flow.type(charge.getWindow().getDecorView(), "مبلغ شارژ", "999");
        click(charge.getWindow().getDecorView(), "انتقال به درگاه بانکی");
        // 999 is refused on the device with an error on the field, and the dialog stays open.
        assertEquals("مبلغ شارژ وارد شده معتبر نمیباشد", String.valueOf(amount.getError()));
        assertTrue(charge.isShowing());

        amount.setText("20000");
        click(charge.getWindow().getDecorView(), "انتقال به درگاه بانکی");
        PaymentActivity payment = Flow.next(PaymentActivity.class);
        // The top-up leaves payment type 0 in AppInstance while the gateway is open.
        assertEquals(Integer.valueOf(0), AppInstance.getInstance().getPaymentType());
        assertGateway();

        // A failure link shows the failure message, and the screen still takes the later success
        // link.
        payment.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("drarotro://failure")));
        assertTrue(shows(payment, "متاسفانه پرداخت شما موفقیت آمیز نبود."));

        // The settled payment's return link shows the credit-increase message, and the main
        // screen's credit text then refreshes to 20,000.
        payment.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(server.settlePayment(server.lastPayment()))));
        assertTrue(shows(payment, "اعتبار شما با موفقیت افزایش یافت."));
        Flow.until(() -> main.mainView.creditText.getText().toString().contains("20,000"));
    }

    @Test
    public void aReturnLinkWithNoPaymentUnderWayClosesTheScreen() {
        Flow.signIn();
        AppInstance.getInstance().setPaymentType(null); // as in a process the system started afresh for the link
        // A brand-new PaymentActivity gets the link; with no payment type set it has nothing to
        // complete and finishes at once.
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("drarotro://success"))).setup().get();
        assertTrue(payment.isFinishing());
    }

    // Signs a user in through the sign-in screen and returns the main screen it opens.
    private static MainActivity signIn(String identity, String password) {
        // login sends the sign-in screen's own request; Flow.next then picks up the MainActivity
        // it starts.
        Flow.launch(SignActivity.class).login(identity, password);
        return Flow.next(MainActivity.class);
    }

    // Opens a step the way a list row does, taps its buy button and waits for the payment screen's content.
    private static PaymentActivity buy(MainActivity main, String id) {
        StepActivity step = step(main, id);
        click(step, "خرید این مقام");
        PaymentActivity payment = Flow.next(PaymentActivity.class);
        // Waits for the content root, since the buy tap only starts the screen.
        Flow.until(() -> payment.root != null);
        return payment;
    }

    // Opens a step's screen the way its row does (the screen loads the step by its id) and waits for its sessions.
    private static StepActivity step(MainActivity main, String id) {
        // Builds the same Content a list row holds, with content type 1, and lets its redirect
        // choose and start the step screen.
        Application.GSON.fromJson("{content_id:" + id + ",content_type:1}", Content.class).redirect(main);
        StepActivity step = Flow.next(StepActivity.class);
        // Waits until a RecyclerView on the screen holds more than one row, reading each one's
        // adapter as an ItemAdaptor.
        Flow.until(() -> !Flow.find(step.getWindow().getDecorView(), v -> v instanceof RecyclerView
                && ((ItemAdaptor) ((RecyclerView) v).getAdapter()).getList().size() > 1).isEmpty());
        // Settling lets posted layout work finish, so labels are shown before a caller taps them.
        Flow.settle();
        return step;
    }

    // The session with this id as the step screen lists it.
    private static Content session(StepActivity step, String id) {
        // Only the first RecyclerView is searched, and rows are matched by their content id
        // string.
        RecyclerView list = (RecyclerView) Flow.find(step.getWindow().getDecorView(), v -> v instanceof RecyclerView).get(0);
        for (Object row : ((ItemAdaptor) list.getAdapter()).getList())
            if (id.equals(((Content) row).getContent_id())) return (Content) row;
        // A missing session fails the test instead of returning null.
        throw new AssertionError("no session " + id);
    }

    // The app opened the gateway's address of the payment it just created in the browser.
    private void assertGateway() {
        String address = browsed();
        assertEquals(GATEWAY + server.lastPayment(), address);
    }

    private static String browsed() {
        // A one-slot array lets the polling lambda keep the intent it finds.
        Intent[] view = new Intent[1];
        Flow.until(() -> {
            // Each poll takes the next started intent off the queue; intents that are not VIEW,
            // such as screens opened along the way, are dropped.
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null && Intent.ACTION_VIEW.equals(intent.getAction())) view[0] = intent;
            return view[0] != null;
        });
        // The data string is the full address the browser was asked to open.
        return view[0].getDataString();
    }

    // The gateway's page for a payment, as the browser would load it.
    private static String page(String id) {
        // A real HTTP request with OkHttp, closed by try-with-resources; any IO failure fails the
        // test.
        try (okhttp3.Response response = new okhttp3.OkHttpClient().newCall(
                new okhttp3.Request.Builder().url(GATEWAY + id).build()).execute()) {
            return response.body().string();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    private static boolean shows(Activity activity, String text) {
        return Flow.shows(activity.getWindow().getDecorView(), text);
    }

    private static void click(Activity activity, String text) {
        click(activity.getWindow().getDecorView(), text);
    }

    // Waits until a view shows just this text (spaces aside), then taps it or the nearest parent that takes taps.
    private static void click(View root, String text) {
        // Waits for the label first, since screens often fill their text only after a server
        // answer.
        Flow.until(() -> !label(root, text).isEmpty());
        // A matching view with its own click listener is preferred; otherwise the first match is
        // used and the loop below climbs to the nearest clickable ancestor.
        View view = label(root, text).stream().filter(View::hasOnClickListeners).findFirst().orElse(label(root, text).get(0));
        while (!view.isClickable() && !view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
    }

    private static java.util.List<View> label(View root, String text) {
        // Only shown TextViews whose whole trimmed text equals the label match, so hidden copies
        // and longer texts are skipped.
        return Flow.find(root, v -> v instanceof TextView && v.isShown()
                && ((TextView) v).getText().toString().trim().equals(text));
    }
}
