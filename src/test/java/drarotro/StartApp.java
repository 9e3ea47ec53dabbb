/*
 * Runs the app under Robolectric with native graphics at a fixed 360x640dp xhdpi size and saves a
 * numbered PNG of every app screen it reaches. start loops over screens. It builds the current
 * activity, waits for the next drarotro activity that screen starts, shoots the screen and builds
 * the next one from that very Intent. It stops when nothing new starts in time. On the sign-in
 * screen, signIn fills and submits the pages before the wait. The count field is shared by every
 * shot, so the file names sort in capture order.
 */
package drarotro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import drarotro.activity.LaunchActivity;
import drarotro.activity.SignActivity;
import drarotro.stub.StandIn;

/**
 * The README's start command, not a test (its name keeps `mvn test` from running it, and it asserts nothing):
 * starts the server stand-in, then the app from its launcher screen through the real Application, follows
 * each screen the app opens and writes a PNG of each under target/screens/. With -Dstart.phone (a phone
 * number or an email) it signs in on the sign-in screen as its login button does: a phone gets the code the
 * stand-in sends, an email goes with -Dstart.password.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    /**
     * Relative to the working directory; start creates it before the first shot.
     */
    private final File dir = new File("target/screens");
    /**
     * Incremented before use, so the first file is named 1-….
     */
    private int count;

    @Test
    public void start() throws IOException {
        StandIn server = Flow.server();
        String identity = System.getProperty("start.phone");
        dir.mkdirs();

        // setup() takes the activity through create, start and resume, so its window is built
        // before anything is looked up or drawn.
        Activity screen = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        while (true) {
            Intent next;
            if (screen instanceof LaunchActivity) {
                // the splash stays until the app has its answers and opens the next screen
                next = nextStarted(20000);
                // The launcher is shot only after it has started the next screen, so the image
                // shows the splash in its last state.
                shot(screen, "");
            } else {
                // Settles first, so the shot is taken after the screen's pending work rather than
                // straight after setup.
                Flow.settle();
                shot(screen, "");
                // Signing in happens only on SignActivity and only when start.phone was given;
                // otherwise the loop just watches the screen.
                boolean signing = screen instanceof SignActivity && identity != null;
                if (signing) signIn((SignActivity) screen, server, identity, System.getProperty("start.password"));
                // A sign-in gets 20 s for its server round trip; any other screen gets 3 s, and
                // after that it counts as the last screen.
                next = nextStarted(signing ? 20000 : 3000);
            }
            // Nothing from the app started in time, so the current screen is where the app stays.
            if (next == null) break;
            // Building from the started Intent itself means its extras reach the new screen.
            screen = Robolectric.buildActivity(screenClass(next), next).setup().get();
        }

        // A dialog still open over the last screen gets its own shot, drawn from the dialog's
        // window at content height.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) shot(screen, dialog.getWindow().getDecorView(), "-dialog");
        System.out.println("[start] the app stays on " + screen.getClass().getSimpleName());
    }

    /** What the sign-in screen's login button does: a phone gets a code to verify, an email goes with its password. */
    private void signIn(SignActivity sign, StandIn server, String identity, String password) throws IOException {
        // Leaves the sign-up page for the login page through its link.
        Flow.tap(page(sign, "ثبت نام"), "حساب کاربری دارم");
        View login = page(sign, "ورود به حساب کاربری");
        // The screen's own isValidEmail picks the branch, so the choice follows the app's rule for
        // telling an email from a phone.
        if (sign.isValidEmail(identity)) {
            Flow.tap(login, "ورود با ایمیل");
            Flow.type(login, "ایمیل", identity);
            Flow.type(login, "رمز عبور", password);
            Flow.tap(login, "ورود به حساب کاربری");
            return;
        }
        Flow.type(login, "شماره موبایل", identity);
        Flow.tap(login, "ورود به حساب کاربری");
        // page() returns the direct child of the ViewPager, so the login page's parent is the
        // pager.
        ViewPager pager = (ViewPager) login.getParent();
        // Ends on one of two conditions. The pager reaches page 2, the verify page. Or the server
        // holds no code for this identity and a dialog has appeared.
        Flow.until(() -> pager.getCurrentItem() == 2 || server.code(identity) == null && ShadowDialog.getLatestDialog() != null);
        // The dialog case leaves here without a verify shot or submit.
        if (pager.getCurrentItem() != 2) return;
        View verify = page(sign, "نهایی سازی");
        // The code field is found by its hint; the code typed is whatever the StandIn recorded for
        // this identity.
        Flow.type(verify, "__   __   __   __", server.code(identity));
        Flow.settle();
        // The verify page is shot with the code filled in, before it is submitted.
        shot(sign, "-verify");
        Flow.tap(verify, "نهایی سازی");
    }

    /** The page of the sign-in screen whose main button reads this. */
    private static View page(SignActivity sign, String button) {
        // Takes the first Button whose text equals the label exactly; a missing label throws from
        // get(0). It then climbs until the next parent is the ViewPager, giving the page itself.
        View view = Flow.find(sign.getWindow().getDecorView(),
                v -> v instanceof android.widget.Button && ((TextView) v).getText().toString().equals(button)).get(0);
        while (!(view.getParent() instanceof ViewPager)) view = (View) view.getParent();
        return view;
    }

    /** The next screen of the app that it starts within that time, or null. */
    private static Intent nextStarted(long millis) {
        // The deadline is wall-clock time and is checked inside the condition, so the wait ends on
        // its own once it passes.
        long end = System.currentTimeMillis() + millis;
        // One-element array lets the lambda hand out what it found.
        Intent[] found = new Intent[1];
        Flow.until(() -> {
            Intent intent;
            // Drains started intents until a match, skipping those with no component or outside
            // drarotro. Later intents stay queued for the next call.
            while (found[0] == null && (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
                if (intent.getComponent() != null && intent.getComponent().getClassName().startsWith("drarotro.")) found[0] = intent;
            // True on a match or past the deadline; on timeout found[0] stays null, which start
            // reads as the end.
            return found[0] != null || System.currentTimeMillis() > end;
        });
        return found[0];
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> screenClass(Intent intent) {
        try {
            // A class name that doesn't load throws IllegalStateException and stops the run.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void shot(Activity screen, String suffix) throws IOException {
        shot(screen, screen.getWindow().getDecorView(), suffix);
    }

    /** Draws the view (a screen's window, or a dialog's on top of it) into a PNG under target/screens. */
    private void shot(Activity screen, View view, String suffix) throws IOException {
        DisplayMetrics display = screen.getResources().getDisplayMetrics();
        int width = display.widthPixels;
        // A window is measured to the full display height. A dialog is measured AT_MOST, so its
        // bitmap is only as tall as its content.
        boolean window = view == screen.getWindow().getDecorView();
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(display.heightPixels, window ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST));
        int height = view.getMeasuredHeight();
        // Lays the view out at its measured size so its children have positions before drawing.
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Example: a third shot of SignActivity with suffix -verify becomes
        // 3-SignActivity-verify.png.
        File file = new File(dir, ++count + "-" + screen.getClass().getSimpleName() + suffix + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[start] screen " + count + ": " + screen.getClass().getSimpleName() + suffix + " -> " + file);
    }
}
