/*
 * Drives the app under Robolectric for tests: server() resets StandIn, launch and next follow each
 * startActivity by building the named activity, and until pumps the main looper in 50 ms steps
 * while real time passes so network answers can land. The view helpers search the window's tree
 * depth first for text or hints, and request turns an Api call's callback into a parsed object or
 * a failed assertion.
 */
package drarotro;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import drarotro.activity.LaunchActivity;
import drarotro.activity.MainActivity;
import drarotro.activity.SignActivity;
import drarotro.lib.oracle.interfaces.ResultClass;
import drarotro.lib.oracle.interfaces.ResultInterface;
import drarotro.stub.StandIn;

/**
 * What the jobs' tests and the start program share: the server stand-in, and walking the app from screen to screen the way Android would start each one.
 */
public final class Flow {

    /**
     * The credentials signIn types; they have to match a user StandIn holds after reset.
     */
    public static final String PHONE = "09120000001";
    public static final String PASSWORD = "1234";

    private Flow() {
    }

    /** Starts the stand-in (once per JVM) with its data as at start. */
    public static StandIn server() {
        // start is shared by every test in the JVM, so reset is what gives each test the same
        // data.
        StandIn server = StandIn.start();
        server.reset();
        return server;
    }

    /** Runs the main looper and its clock until done holds, while answers arrive from the network. */
    public static void until(BooleanSupplier done) {
        // Wall-clock budget of 20 seconds; the looper's own clock is advanced separately and does
        // not count toward it.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // Moves the paused looper's clock on 50 ms and runs what fell due, so delayed posts
            // and timers fire.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                // The real sleep gives network threads time to deliver, since their answers do not
                // follow the looper's clock.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets everything pending run, including answers on their way. */
    public static void settle() {
        long end = System.currentTimeMillis() + 600;
        // Spins until with a condition that only time ends, so about 600 ms of looper work runs.
        until(() -> System.currentTimeMillis() > end);
    }

    /** Waits until the app starts an activity of that class, then creates and shows it as Android would. */
    public static <T extends Activity> T next(Class<T> type) {
        // Array cell so the lambda can keep the matched intent.
        Intent[] started = new Intent[1];
        until(() -> {
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Starts of other classes are taken off the queue and dropped while waiting.
            if (intent != null && intent.getComponent() != null
                    && intent.getComponent().getClassName().equals(type.getName())) started[0] = intent;
            return started[0] != null;
        });
        // setup runs create, start and resume and makes the activity visible, as a real launch
        // would.
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    /** Starts the app from its launcher screen and follows it to the screen of that class. */
    public static <T extends Activity> T launch(Class<T> type) {
        Robolectric.buildActivity(LaunchActivity.class).setup();
        return next(type);
    }

    /** Signs the stand-in's first user in through the sign-in screen and returns the main screen it opens. */
    public static MainActivity signIn() {
        SignActivity sign = launch(SignActivity.class);
        // login has to lead to MainActivity once StandIn accepts the credentials, or next times
        // out.
        sign.login(PHONE, PASSWORD);
        return next(MainActivity.class);
    }

    /** Sends one of the app's requests (send hands the callback to an Api call) and reads its answer as type. */
    public static <T> T request(Consumer<ResultInterface> send, Class<T> type) {
        // Cell 0 takes the raw response, cell 1 the error; whichever is set first ends the wait.
        String[] answer = new String[2];
        send.accept(new ResultClass() {
            @Override
            public void onResult(String response) {
                answer[0] = response;
            }

            @Override
            public void onError(String message) {
                answer[1] = "refused: " + message;
            }
        });
        until(() -> answer[0] != null || answer[1] != null);
        // A refusal fails the test with the server's message rather than parsing nothing.
        if (answer[1] != null) throw new AssertionError(answer[1]);
        // Parsed with the app's own Gson, so JSON names must match the model fields, e.g.
        // payment_url.
        return Application.GSON.fromJson(answer[0], type);
    }

    /** Every view under root that matches. */
    public static List<View> find(View root, Predicate<View> match) {
        List<View> found = new ArrayList<>();
        // Depth first with the root before its children, so text and tap take the outermost,
        // earliest match.
        if (match.test(root)) found.add(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                found.addAll(find(((ViewGroup) root).getChildAt(i), match));
        return found;
    }

    /** The first view under the activity's window that shows this text. */
    public static View text(Activity activity, String text) {
        List<View> found = find(activity.getWindow().getDecorView(), v -> v instanceof android.widget.TextView
                && ((android.widget.TextView) v).getText().toString().contains(text));
        // Fails with a readable message before get(0) could throw on an empty list.
        assertNotNull("no view shows " + text, found.isEmpty() ? null : found.get(0));
        return found.get(0);
    }

    /** Whether a shown view under root has text that holds this. */
    public static boolean shows(View root, String text) {
        // Unlike text and waitText, isShown drops views that are hidden or under a hidden parent.
        return !find(root, v -> v instanceof android.widget.TextView && v.isShown()
                && ((android.widget.TextView) v).getText().toString().contains(text)).isEmpty();
    }

    /** Waits until a view under the activity's window, shown or not, has text that holds this. */
    public static void waitText(Activity activity, String text) {
        until(() -> !find(activity.getWindow().getDecorView(), v -> v instanceof android.widget.TextView
                && ((android.widget.TextView) v).getText().toString().contains(text)).isEmpty());
    }

    /** Taps the view under root whose text is exactly this (a button, a tab). */
    public static void tap(View root, String text) {
        List<View> found = find(root, v -> v instanceof android.widget.TextView
                && ((android.widget.TextView) v).getText().toString().equals(text));
        assertNotNull("no view reads " + text, found.isEmpty() ? null : found.get(0));
        found.get(0).performClick();
    }

    /** Types value into the field under root that shows this hint. */
    public static android.widget.EditText type(View root, String hint, String value) {
        List<View> found = find(root, v -> v instanceof android.widget.EditText
                && hint.equals(String.valueOf(((android.widget.EditText) v).getHint())));
        assertNotNull("no field hints " + hint, found.isEmpty() ? null : found.get(0));
        ((android.widget.EditText) found.get(0)).setText(value);
        return (android.widget.EditText) found.get(0);
    }

    /** Waits for the app's dialog that shows this text and returns it. */
    public static androidx.appcompat.app.AlertDialog dialog(String text) {
        until(() -> {
            // Only the latest dialog counts; an earlier one still open with the text is not found.
            android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && !find(dialog.getWindow().getDecorView(),
                    v -> v instanceof android.widget.TextView
                            && ((android.widget.TextView) v).getText().toString().contains(text)).isEmpty();
        });
        // The cast fails if the latest dialog is not an AppCompat AlertDialog.
        return (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }
}
