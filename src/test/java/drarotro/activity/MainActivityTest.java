package drarotro.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import drarotro.Flow;
import drarotro.instance.AppInstance;
import drarotro.instance.UserInstance;
import drarotro.lib.Lang;
import drarotro.stub.StandIn;
import drarotro.view.custom.AppSlider;
import drarotro.view.custom.SearchLayout;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private StandIn server;

    @Before
    public void setUp() {
        server = Flow.server();
    }

    @Test
    public void homeShowsBannersAndContent() {
        MainActivity main = Flow.signIn();
        Flow.until(() -> shows(main.getWindow().getDecorView(), "حوزه رشد فردی"));
        AppSlider slider = (AppSlider) Flow.find(main.getWindow().getDecorView(), v -> v instanceof AppSlider).get(0);
        assertEquals(1, slider.getAdapter().getCount());
        Flow.text(main, "جلسه ۳: تمرین روزانه");
        Flow.text(main, "تجربه من از جلسه آغاز");
        // the course shows once in the recent packs and once under its field
        assertEquals(2, count(main.getWindow().getDecorView(), "دوره دوره های آموزشی"));

        // the banner opens its content (a course) through Content.redirect, built from what the banner hands over
        Flow.settle();
        // Taps the first view inside the slider that listens for clicks, which is that single
        // banner page.
        tap(Flow.find(slider, View::hasOnClickListeners).get(0));
        CategoryActivity course = Flow.next(CategoryActivity.class);
        // The course screen counts as loaded once its price line appears.
        Flow.until(() -> shows(course.getWindow().getDecorView(), "160,000 (120,000)"));
    }

    @Test
    public void footerSwitchesPages() {
        MainActivity main = Flow.signIn();
        tap(Flow.text(main, "دسته ها"));
        // Matching CategoryView by simple class name, and requiring the field inside it, waits
        // until the categories page has built its rows and not only its title.
        Flow.until(() -> shows(main.getWindow().getDecorView(), "دسته بندی ها")
                && Flow.find(main.getWindow().getDecorView(), v -> v.getClass().getSimpleName().equals("CategoryView")
                && shows(v, "حوزه رشد فردی")).size() > 0);

        tap(Flow.text(main, "پروفایل"));
        Flow.settle();
        // The view with id 548288 is hidden on the profile page; the last step checks that it
        // returns on home.
        assertEquals(View.GONE, main.findViewById(548288).getVisibility());
        assertTrue(shown(Flow.text(main, "مریم رضایی")));
        assertTrue(shown(Flow.text(main, "اعتبار من")));

        tap(Flow.text(main, "درباره ما"));
        View about = Flow.find(main.getWindow().getDecorView(), v -> v instanceof drarotro.view.main.AboutView).get(0);
        // The about page loads its two round images asynchronously, so their count is polled.
        Flow.until(() -> Flow.find(about, v -> v instanceof CircleImageView).size() == 2);
        tap(Flow.text(main, "درباره اپ نمونه"));
        // Tapping the about entry reveals the description, which must be visible through all its
        // parents.
        assertTrue(shown(Flow.text(main, "دوره های آموزشی مجموعه ای از دوره های آموزشی رشد فردی است.")));

        tap(Flow.text(main, "خانه"));
        Flow.settle();
        assertEquals(View.VISIBLE, main.findViewById(548288).getVisibility());
    }

    @Test
    public void profilePullShowsTheServersUser() throws Exception {
        MainActivity main = Flow.signIn();
        tap(Flow.text(main, "پروفایل"));
        Flow.settle();
        // The wallet is filled after the page first loaded, so only a refresh can bring the new
        // balance.
        server.fillWallet("1", 20000);

        // the pull: what the swipe widget calls when the user pulls the page down
        View refresh = Flow.find(main.getWindow().getDecorView(), v -> v instanceof SwipeRefreshLayout
                && v.getParent() instanceof drarotro.view.main.ProfileView).get(0);
        // The listener is read by reflection from SwipeRefreshLayout's private field because
        // setting the refreshing state does not call it; invoking onRefresh runs the same handler
        // a real pull would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();

        // The balance of 20000 is shown with a thousands separator.
        Flow.until(() -> shows(main.getWindow().getDecorView(), "20,000"));

        // the invite card opens the invite screen
        tap(Flow.text(main, "اپلیکیشن را به دوستان خود معرفی کنید."));
        assertEquals(ShareActivity.class.getName(), started());
    }

    @Test
    public void drawerItemsOpenTheirScreens() {
        MainActivity main = Flow.signIn();
        // Each row holds a drawer label, the activity it must start, and the list type AppInstance
        // must hold for DataListActivity, or null when none is checked.
        Object[][] items = {
                {"دوره های آموزشی (محصولات)", DataListActivity.class, DataListActivity.Type.PACKS},
                {"ویرایش پروفایل", ProfileActivity.class, null},
                {"دانلودهای من", DownloadActivity.class, null},
                {"جلسات مورد علاقه", DataListActivity.class, DataListActivity.Type.FAVORITE},
                {"روند پیشرفت", DataListActivity.class, DataListActivity.Type.STATS},
                {"روزشمار پاکی", CounterActivity.class, null},
                {"صندوق پیام", MessageActivity.class, null},
                {"تراکنش های من", DataListActivity.class, DataListActivity.Type.TRANSACTIONS},
                {"درآمد زایی!", ShareActivity.class, null},
                {"ارتباط با ما", AboutActivity.class, null}};
        View drawer = main.mainView.drawerView;
        for (Object[] item : items) {
            tap(Flow.find(drawer, v -> v instanceof TextView && ((TextView) v).getText().toString().equals(item[0])).get(0));
            // The label is the failure message, so a broken row names itself.
            assertEquals((String) item[0], ((Class<?>) item[1]).getName(), started());
            // DataListActivity serves several lists and takes its kind from AppInstance, which the
            // tap sets before starting it.
            if (item[2] != null) assertEquals(item[2], AppInstance.getInstance().getType());
        }

        // leaving the account asks first, then goes back to the launch screen signed out
        tap(Flow.find(drawer, v -> v instanceof TextView && ((TextView) v).getText().toString().equals("خروج از حساب کاربری")).get(0));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After confirming, the app returns to the launch screen and the stored user is cleared.
        assertEquals(LaunchActivity.class.getName(), started());
        assertTrue(UserInstance.isEmpty(main));
    }

    @Test
    public void searchFindsContent() {
        MainActivity main = Flow.signIn();
        View toolbar = main.findViewById(548288);
        // The first listening view in the toolbar turns the search layout on.
        tap(Flow.find(toolbar, View::hasOnClickListeners).get(0));
        SearchLayout search = (SearchLayout) Flow.find(main.getWindow().getDecorView(), v -> v instanceof SearchLayout).get(0);
        assertTrue(search.isSearchEnabled());

        ((EditText) Flow.find(search, v -> v instanceof EditText).get(0)).setText("تمرین");
        Flow.until(() -> shows(search, "مقام دوم: تمرین"));
        assertTrue(shows(search, "جلسه ۳: تمرین روزانه"));
        assertFalse(shows(search, "مقام اول: شناخت"));

        tap(Flow.find(search, v -> v instanceof TextView && ((TextView) v).getText().toString().equals("جلسه ۳: تمرین روزانه")).get(0));
        // Tapping a session result opens its session screen.
        assertEquals(SessionActivity.class.getName(), started());
    }

    @Test
    public void messageShowsSnackbar() {
        MainActivity main = Flow.signIn();
        Flow.settle();
        server.sendMessage("1", "تخفیف تازه", "دوره ها با تخفیف", "info");
        Flow.until(() -> shows(main.getWindow().getDecorView(), "تخفیف تازه"));
        tap(Flow.text(main, "مشاهده پیام"));
        assertEquals(MessageActivity.class.getName(), started());
    }

    @Test
    public void withoutMessageSocketAsksForNotifications() {
        // With the message socket turned off, the main screen asks for notification permission
        // instead.
        server.setWebSocketEnabled(false);
        MainActivity main = Flow.signIn();
        Flow.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The message is trimmed before comparing with Lang.PROMPT_NOTIFICATION, so surrounding
        // whitespace does not matter.
        assertEquals(Lang.PROMPT_NOTIFICATION.toString(), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString().trim());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Accepting must request exactly POST_NOTIFICATIONS from the main activity.
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);
    }

    /** Taps what takes the taps on v: v itself or the nearest view above it or laid over it that listens. */
    private static void tap(View v) {
        List<View> targets;
        while ((targets = Flow.find(v, View::hasOnClickListeners)).isEmpty()) v = (View) v.getParent();
        targets.get(0).performClick();
        Flow.settle();
    }

    /** The class of the activity the app started last. */
    private static String started() {
        // A one-slot array lets the lambda store the intent, since a lambda cannot assign a local
        // variable.
        Intent[] last = new Intent[1];
        Flow.until(() -> {
            Intent intent;
            // Draining the whole queue keeps only the newest start, so leftovers from sign-in or
            // earlier taps never answer; the polling covers starts that come after a delay.
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
                last[0] = intent;
            return last[0] != null;
        });
        return last[0].getComponent().getClassName();
    }

    private static boolean shows(View root, String text) {
        return count(root, text) > 0;
    }

    private static int count(View root, String text) {
        // contains matches substrings, so a text counts wherever it is embedded, while hidden
        // views never count.
        List<View> found = Flow.find(root, v -> v instanceof TextView && shown(v)
                && ((TextView) v).getText().toString().contains(text));
        return found.size();
    }

    private static boolean shown(View v) {
        // Walks up until the parent is no View, at the window root, and fails at the first view
        // that is invisible or gone.
        for (; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null)
            if (v.getVisibility() != View.VISIBLE) return false;
        return true;
    }
}
