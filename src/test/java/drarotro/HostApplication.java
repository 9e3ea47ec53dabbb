/*
 * Replaces the test Application so each test starts like a fresh process: onCreate clears statics
 * left by earlier tests and starts the image and download libraries, onTerminate drains pending
 * work, and bindService supplies the player service Robolectric would not create.
 */
package drarotro;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.ServiceConnection;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.liulishuo.okdownload.OkDownloadProvider;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.android.controller.ServiceController;

import drarotro.service.MessageConnection;
import drarotro.service.PlayerService;

/**
 * The app's own Application, with the parts of the host that Robolectric leaves out: binding the player service
 * hands over the service that the system would create, and the providers of Picasso and OkDownload start
 * (robolectric.properties names this class).
 */
public class HostApplication extends Application {

    private PlayerService playerService;

    /**
     * Each test's application stands for a new process, but Robolectric keeps static fields from test to test:
     * LocalBroadcastManager's singleton of an earlier application would never deliver again, and the message
     * connection of an earlier test would keep its socket, taking this test's messages.
     */
    @Override
    public void onCreate() {
        try {
            // Clearing the library's private singleton makes the next getInstance build one on
            // this application.
            java.lang.reflect.Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
            java.lang.reflect.Field connection = MessageConnection.class.getDeclaredField("instance");
            connection.setAccessible(true);
            // disconnect is private, so it is reached by reflection, and called only on a
            // connection an earlier test left.
            java.lang.reflect.Method disconnect = MessageConnection.class.getDeclaredMethod("disconnect");
            disconnect.setAccessible(true);
            if (connection.get(null) != null) disconnect.invoke(connection.get(null));
            // Nulled so nothing of the last test's connection stays reachable through the static.
            connection.set(null, null);
        } catch (ReflectiveOperationException e) {
            // A renamed field or method fails every test at once instead of leaving old state
            // behind unnoticed.
            throw new IllegalStateException(e);
        }
        // The libraries' providers, which the manifest merger adds on a device, hand Picasso and OkDownload the context.
        new PicassoProvider().attachInfo(this, null);
        new OkDownloadProvider().attachInfo(this, null);
        // Providers go first so the libraries have a context before the app's own onCreate may use
        // them.
        super.onCreate();
    }

    /**
     * The process ends with the test: answers still on their way (the message connection's, the images') run
     * here, not on the next test's main thread after this application is gone.
     */
    @Override
    public void onTerminate() {
        Flow.settle();
        super.onTerminate();
    }

    @Override
    public boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        // Only the first bind of PlayerService creates it; later binds reuse that one instance.
        if (playerService == null && intent.getComponent() != null
                && intent.getComponent().getClassName().equals(PlayerService.class.getName())) {
            playerService = new PlayerService();
            // Registers the binder the service returns, so the ServiceConnection receives it as it
            // would from the system.
            shadowOf(this).setComponentNameAndServiceForBindService(intent.getComponent(), playerService.onBind(intent));
            // Runs the service's onCreate through Robolectric's lifecycle controller.
            ServiceController.of(playerService, intent).create();
        }
        return super.bindService(intent, connection, flags);
    }
}
