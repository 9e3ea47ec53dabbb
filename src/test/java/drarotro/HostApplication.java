package drarotro;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.ServiceConnection;

import org.robolectric.android.controller.ServiceController;

import drarotro.service.PlayerService;

/**
 * The app's own Application, with the part of the host that Robolectric leaves out: binding the player service
 * hands over the service that the system would create (robolectric.properties names this class).
 */
public class HostApplication extends Application {

    private PlayerService playerService;

    @Override
    public boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        if (playerService == null && intent.getComponent() != null
                && intent.getComponent().getClassName().equals(PlayerService.class.getName())) {
            playerService = new PlayerService();
            shadowOf(this).setComponentNameAndServiceForBindService(intent.getComponent(), playerService.onBind(intent));
            ServiceController.of(playerService, intent).create();
        }
        return super.bindService(intent, connection, flags);
    }
}
