package drarotro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.media3.exoplayer.ExoPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import drarotro.Flow;
import drarotro.lib.BaseActivity;
import drarotro.model.Content;
import drarotro.stub.StandIn;
import drarotro.view.custom.AppVideoView;
import drarotro.view.custom.session.Downloader;

@RunWith(RobolectricTestRunner.class)
public class DownloadActivityTest {

    private static final String TITLE = "جلسه ۱: آغاز";

    @Before
    public void setUp() {
        Flow.server();
        // free room in the app's storage, as a device reports it (OkDownload checks it before it writes)
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getFilesDir(), 1000, 1000, 1000);
    }

    @Test
    public void savedSessionIsOnTheDownloadsScreenAndPlaysOffline() {
        MainActivity main = Flow.signIn();
        SessionActivity session = save(main);
        List<Content> history = Downloader.getHistory(session);
        assertEquals(1, history.size());
        File file = new File(history.get(0).getPath());
        // 44 bytes is the WAV header and 16000 bytes is the audio body, so any shorter file means
        // the transfer stopped early.
        assertEquals(44 + 16000, file.length()); // the stand-in's one second of audio
        // once saved, the session's screen offers no second download
        assertEquals(View.GONE, ((View) Flow.text(session, "ذخیره آفلاین").getParent()).getVisibility());
        // and the server has it recorded
        Flow.until(() -> PlayerActivityTest.json(main, "5").contains("\"record_download\":true"));

        // Going offline before opening the downloads shows that the card plays from the saved file
        // without the network.
        offline(session);
        DownloadActivity downloads = openDownloads(main, session);
        ((View) Flow.text(downloads, "مقام اول: شناخت").getParent()).performClick(); // the card opens its sessions
        // Finding the session title confirms that the card expanded to list the saved session.
        Flow.text(downloads, TITLE);
        AppVideoView card = downloads.findViewById(BaseActivity.PLAYER_VIEW);
        ExoPlayer player = card.player;
        // Only the paths are compared, since file.toURI() and the player's URI may spell the file
        // scheme differently; matching paths show the card plays the local file rather than a
        // stream.
        assertEquals(file.toURI().getPath(), player.getCurrentMediaItem().localConfiguration.uri.getPath());
        ((ViewGroup) card).getChildAt(2).performClick(); // the play cover
        // Polled because ExoPlayer prepares the local file asynchronously before it reports
        // playing.
        Flow.until(player::isPlaying);
    }

    @Test
    public void cancelledDownloadResumes() {
        StandIn server = Flow.server();
        // 20 seconds at 16000 bytes each make a 320000-byte body, and at 64000 bytes per second
        // that takes five seconds, long enough to cancel mid-transfer.
        server.setMediaSeconds("session-5.wav", 20);
        server.setMediaRate(64000); // five seconds for the whole file
        SessionActivity session = PlayerActivityTest.openSession(Flow.signIn(), "5");
        Downloader downloader = (Downloader) Flow.find(session.getWindow().getDecorView(), v -> v instanceof Downloader).get(0);
        Flow.text(session, "ذخیره آفلاین").performClick();
        // Waiting for some progress makes the cancel land after bytes were written, so a partial
        // file exists to resume from.
        Flow.until(() -> downloader.progressBar.getProgress() > 0);
        ((ViewGroup) downloader.process).getChildAt(2).performClick(); // the strip's cancel button
        Flow.until(() -> downloader.getVisibility() == View.GONE);
        Flow.settle();
        // A cancelled download never enters the history, even though its partial file stays on
        // disk.
        assertTrue(Downloader.getHistory(session).isEmpty());
        File file = new File(session.getFilesDir(), "history/5.wav");
        // The partial file is strictly shorter than the complete 44 + 320000 bytes, which is what
        // makes the resume below observable.
        assertTrue(file.length() < 44 + 320000);

        // saving again goes on from there (the stand-in answers its Range) to the whole file
        Flow.text(session, "ذخیره آفلاین").performClick();
        Flow.until(() -> !Downloader.getHistory(session).isEmpty());
        // The finished entry points at the same file, so the resumed bytes went into it rather
        // than into a new file.
        assertEquals(file.getPath(), Downloader.getHistory(session).get(0).getPath());
        assertEquals(44 + 320000, file.length());
    }

    @Test
    public void removingTheSessionTakesItOff() {
        MainActivity main = Flow.signIn();
        SessionActivity session = save(main);
        File file = new File(Downloader.getHistory(session).get(0).getPath());
        DownloadActivity downloads = openDownloads(main, session);
        ((View) Flow.text(downloads, "مقام اول: شناخت").getParent()).performClick();
        // Settling lets the expanded card build its session rows before the delete button is
        // looked up by id.
        Flow.settle();
        downloads.findViewById(44222).performClick(); // the card's delete button
        Flow.settle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The delete asks for confirmation first; only the positive button removes the file.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Flow.settle();

        assertTrue(Downloader.getHistory(downloads).isEmpty());
        assertFalse(file.exists());
        // With its only saved session removed the screen has nothing to list, so it finishes and
        // shows a toast saying no session is saved.
        assertTrue(downloads.isFinishing());
        assertEquals("جلسه ای ذخیره نشده است.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineLaunchOffersTheDownloads() {
        SessionActivity session = save(Flow.signIn());
        // With a saved session and no network, the launch screen shows a dialog whose positive
        // button leads to the downloads.
        offline(session);
        Robolectric.buildActivity(LaunchActivity.class).setup();
        Flow.settle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Flow.text(Flow.next(DownloadActivity.class), "مقام اول: شناخت");
    }

    @Test
    public void drawerHomeAndProfileEntriesOpenTheDownloads() {
        MainActivity main = Flow.signIn();
        // Finishing the session screen brings the main screen back to the front so that its drawer
        // and pages can be searched.
        save(main).finish();
        Flow.settle();
        View root = main.getWindow().getDecorView();
        List<View> entries = Flow.find(root, v -> v instanceof TextView && ((TextView) v).getText().toString().equals("دانلودهای من"));
        // Adding the view found by this subtitle brings the list to the three entries asserted
        // next.
        entries.add(Flow.text(main, "جلسات ذخیره شده را مدیریت کنید."));
        assertEquals(3, entries.size()); // the drawer's, the home page's and the profile page's
        for (View entry : entries) {
            // the entry's text, or the view around it that takes its taps
            while (Flow.find(entry, View::hasOnClickListeners).isEmpty()) entry = (View) entry.getParent();
            Flow.find(entry, View::hasOnClickListeners).get(0).performClick();
            // Each entry is checked on its own, so one working entry cannot cover for another that
            // starts nothing.
            Flow.next(DownloadActivity.class);
        }
    }

    // Opens the free session's screen and saves it for offline use with its own button.
    private static SessionActivity save(MainActivity main) {
        SessionActivity session = PlayerActivityTest.openSession(main, "5");
        Flow.text(session, "ذخیره آفلاین").performClick();
        // Polls the history rather than the progress bar, because an entry appears there only once
        // the file is complete.
        Flow.until(() -> !Downloader.getHistory(session).isEmpty());
        return session;
    }

    // Back on the main screen, its home page's "my downloads" entry.
    private static DownloadActivity openDownloads(MainActivity main, SessionActivity session) {
        session.finish();
        Flow.settle();
        Flow.text(main, "دانلودهای من").performClick();
        DownloadActivity downloads = Flow.next(DownloadActivity.class);
        Flow.settle();
        return downloads;
    }

    private static void offline(Context context) {
        // With the active network info cleared, getActiveNetworkInfo returns null and connectivity
        // checks see no network.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }
}
