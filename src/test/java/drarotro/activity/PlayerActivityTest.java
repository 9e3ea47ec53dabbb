/*
 * Checks session playback in three places: the inline player card on SessionActivity, the
 * full-screen PlayerActivity and the media notification. Each test signs in, fetches session 5
 * with the app's own request and redirects to it. It then reads the ExoPlayer held by the
 * AppVideoView under BaseActivity.PLAYER_VIEW. Controls are reached by child index within the card
 * or the full-screen control bar, so a change in their order breaks these tests. Leaving full
 * screen returns result code 64 to the session screen, which then builds a new player for its
 * card.
 */
package drarotro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import drarotro.Flow;
import drarotro.lib.BaseActivity;
import drarotro.lib.oracle.interfaces.ResultClass;
import drarotro.model.Content;
import drarotro.model.ContentItem;
import drarotro.view.PlayerView;
import drarotro.view.custom.AppVideoView;
import drarotro.view.custom.bubble.BubbleSeekBar;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

    /**
     * Media address the server gives session 5; every player checked here must have loaded it.
     */
    private static final String MEDIA = "https://server.example/media/session-5.wav";

    @Before
    public void setUp() {
        Flow.server();
    }

    @Test
    public void playsSessionMediaFromItsScreen() {
        SessionActivity session = openSession(Flow.signIn(), "5");
        AppVideoView card = session.findViewById(BaseActivity.PLAYER_VIEW);
        assertEquals(View.VISIBLE, card.getVisibility());
        ExoPlayer player = card.player;
        // The card has loaded the media but waits for a tap before playing.
        assertEquals(MEDIA, uri(player));
        assertFalse(player.getPlayWhenReady());

        ((ViewGroup) card).getChildAt(2).performClick(); // the play cover
        // play-when-ready turns true once the cover's tap reaches the player.
        Flow.until(player::getPlayWhenReady);
        // the second of audio plays through to its end
        Flow.until(() -> player.getPlaybackState() == Player.STATE_ENDED);
        // A position of at least 1000 ms at the end shows the whole second was played.
        assertTrue(player.getCurrentPosition() >= 1000);
        // a session played to its end is recorded as finished on the server
        Flow.until(() -> {
            // A content without data comes back as null, which keeps the poll going.
            Content content = fetch(session, "5");
            return content != null && Boolean.TRUE.equals(content.getStats().getRecord_finished());
        });
    }

    @Test
    public void speedButtonCyclesThePlayersSpeed() {
        SessionActivity session = openSession(Flow.signIn(), "5");
        ((ViewGroup) session.findViewById(BaseActivity.PLAYER_VIEW)).getChildAt(3).performClick(); // full screen
        // The full-screen tap starts PlayerActivity, which has its own AppVideoView and player.
        PlayerActivity screen = Flow.next(PlayerActivity.class);
        PlayerView view = (PlayerView) Flow.find(screen.getWindow().getDecorView(), v -> v instanceof PlayerView).get(0);
        ExoPlayer player = ((AppVideoView) screen.findViewById(BaseActivity.PLAYER_VIEW)).player;
        assertEquals(MEDIA, uri(player));
        // Waits until the PlayerView reports initiated before its controls are used.
        Flow.until(() -> view.initiated);

        Flow.until(player::getPlayWhenReady); // it plays as it opens
        Flow.settle();
        // Button 3 toggles: one tap pauses, the next resumes, each change seen at once on the
        // player.
        button(screen, 3).performClick(); // pause
        assertFalse(player.getPlayWhenReady());
        button(screen, 3).performClick(); // play
        assertTrue(player.getPlayWhenReady());
        // Starting from speed 1, each tap of button 5 moves to the next speed and wraps from 2
        // back to 1, giving 1.5, 2, 1, 1.5.
        float[] speeds = {1.5F, 2F, 1F, 1.5F};
        for (float speed : speeds) {
            button(screen, 5).performClick();
            assertEquals(speed, player.getPlaybackParameters().speed, 0);
        }

        // Back on the session screen, its card gets a player again, at the chosen speed.
        screen.onBackPressed();
        // Back returns result code 64, which is then replayed into the session screen with
        // receiveResult.
        assertEquals(64, shadowOf(screen).getResultCode());
        shadowOf(session).receiveResult(screen.getIntent(), 64, null);
        ExoPlayer again = ((AppVideoView) session.findViewById(BaseActivity.PLAYER_VIEW)).player;
        assertEquals(MEDIA, uri(again));
        // The new card player keeps 1.5, the last speed chosen in full screen.
        assertEquals(1.5F, again.getPlaybackParameters().speed, 0);
    }

    @Test
    public void seekBarNextAndPreviousMoveThePlayer() {
        // A 20-second clip gives round numbers: half the bar is 10 s and a tenth of the clip is 2
        // s.
        Flow.server().setMediaSeconds("session-5.wav", 20);
        SessionActivity session = openSession(Flow.signIn(), "5");
        ((ViewGroup) session.findViewById(BaseActivity.PLAYER_VIEW)).getChildAt(3).performClick(); // full screen
        PlayerActivity screen = Flow.next(PlayerActivity.class);
        PlayerView view = (PlayerView) Flow.find(screen.getWindow().getDecorView(), v -> v instanceof PlayerView).get(0);
        ExoPlayer player = ((AppVideoView) screen.findViewById(BaseActivity.PLAYER_VIEW)).player;
        BubbleSeekBar bar = (BubbleSeekBar) Flow.find(view, v -> v instanceof BubbleSeekBar).get(0);
        Flow.until(() -> view.initiated);
        assertEquals(20, bar.getMax(), 0); // the bar counts the clip's seconds
        // Paused so the position holds still between moves and can be checked exactly.
        button(screen, 3).performClick(); // pause
        Flow.settle();

        // Touching the middle of the bar seeks to 0.5 × 20 s = 10000 ms.
        drag(bar, 0.5F);
        Flow.until(() -> player.getCurrentPosition() == 10000);
        button(screen, 4).performClick(); // next: a tenth of the clip on
        // Next adds a tenth of 20 s, 2000 ms, giving 12000.
        Flow.until(() -> player.getCurrentPosition() == 12000);
        button(screen, 2).performClick(); // previous: a tenth back
        Flow.until(() -> player.getCurrentPosition() == 10000);
    }

    // The user's finger on the seek bar at this share of its width.
    private static void drag(BubbleSeekBar bar, float share) {
        // Down and up at the same x act as a tap at that point of the bar, with y fixed at 10.
        float x = bar.getWidth() * share;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 10, 0));
    }

    @Test
    public void notificationPausesPlaysAndExits() {
        SessionActivity session = openSession(Flow.signIn(), "5");
        AppVideoView card = session.findViewById(BaseActivity.PLAYER_VIEW);
        ExoPlayer player = card.player;
        ((ViewGroup) card).getChildAt(2).performClick();
        Flow.until(player::getPlayWhenReady);

        // Each notification action is found by its title and fired; pause, play, then exit, which
        // finishes the session screen.
        send("مکث");
        Flow.until(() -> !player.getPlayWhenReady());
        send("پخش");
        Flow.until(player::getPlayWhenReady);
        send("خروج");
        Flow.until(session::isFinishing);
    }

    /** Opens a session's screen as the app does: signed in, a content from the server redirects to it. */
    static SessionActivity openSession(MainActivity main, String id) {
        // fetch loads the content through the app's request, and its redirect picks the session
        // screen as a row would.
        fetch(main, id).redirect(main);
        SessionActivity session = Flow.next(SessionActivity.class);
        // The card is read only after isFetched turns true.
        Flow.until(() -> session.isFetched);
        return session;
    }

    // The content as the server gives it through the app's own request, once the answer is in.
    static Content fetch(BaseActivity activity, String id) {
        // The answer is parsed as a ContentItem wrapper and its data returned, which may be null.
        return BaseActivity.GSON.fromJson(json(activity, id), ContentItem.class).getData();
    }

    static String json(BaseActivity activity, String id) {
        // One-slot array so the callback, which may run later, can hand back the JSON.
        String[] found = new String[1];
        // The filter carries only the id.
        Content filter = new Content();
        filter.setContent_id(id);
        activity.oracle().getContent(new ResultClass() {
            @Override
            public void onResult(String json) {
                found[0] = json;
            }
        }, filter);
        // Polls until onResult has stored the answer.
        Flow.until(() -> found[0] != null);
        return found[0];
    }

    // A button of the full-screen player's controls: 1 repeat, 2 previous, 3 play, 4 next, 5 speed.
    private static View button(PlayerActivity screen, int index) {
        // The control bar is found by the fixed id 54684; each control is the first child of the
        // container at that index.
        return ((ViewGroup) ((ViewGroup) screen.findViewById(54684)).getChildAt(index)).getChildAt(0);
    }

    private static String uri(ExoPlayer player) {
        return player.getCurrentMediaItem().localConfiguration.uri.toString();
    }

    // Taps the action of the media notification that has this title, once the notification shows it.
    private static void send(String title) {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        PendingIntent[] action = new PendingIntent[1];
        Flow.until(() -> {
            // Looks up the notification posted under id 220 and keeps the intent of the action
            // whose title matches.
            Notification notification = shadowOf(manager).getNotification(220);
            if (notification != null && notification.actions != null)
                for (Notification.Action a : notification.actions)
                    if (title.equals(a.title.toString())) action[0] = a.actionIntent;
            return action[0] != null;
        });
        try {
            // Sending the pending intent does what tapping that notification button would; a
            // cancelled intent fails the test.
            action[0].send();
        } catch (PendingIntent.CanceledException e) {
            throw new AssertionError(e);
        }
    }
}
