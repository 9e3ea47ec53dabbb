/*
 * Player screen that takes a Content from the launch intent's extras when opened from a
 * notification, or from AppInstance otherwise, and closes if none is found. It builds the
 * PlayerView, then either tells the view the current orientation or, for a regular portrait start,
 * requests landscape. Playback callbacks from MediaListener are turned into State values for the
 * view, and later orientation changes reach the view through onConfigurationChanged. When opened
 * from a notification, back sends the task to the background instead of closing the screen.
 */
package drarotro.activity;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.View;

import java.util.ArrayList;

import drarotro.R;
import drarotro.instance.AppInstance;
import drarotro.lib.BaseActivity;
import drarotro.model.Content;
import drarotro.model.Media;
import drarotro.service.MediaListener;
import drarotro.view.PlayerView;

public class PlayerActivity extends BaseActivity implements MediaListener {

    /**
     * Display states given to the view; mediaStateChanges is where numeric playback codes are
     * mapped onto them.
     */
    public enum State {
        LOADING,
        PAUSED,
        PLAYING,
        FINISHED
    }

    //region Values
    public ArrayList<Media> mediaList;

    public Content content;

    private PlayerView playerView;

    private boolean isFromNotification = false;

    private boolean noOrientation = false;
    //endregion

    //region Functions
    @Override
    public void onCreate() {

        if (getIntent().getExtras() != null) {
            isFromNotification = getIntent().getExtras().getBoolean("notification", Boolean.FALSE);
            noOrientation = getIntent().getExtras().getBoolean("noOrientation", Boolean.FALSE);
        }

        if (isFromNotification) {
            // Reached only when extras were present, since isFromNotification stays false
            // otherwise.
            content = (Content) getIntent().getExtras().getSerializable("content");
        } else {
            content = AppInstance.getInstance().getContent();
        }

        if (content == null) {
            finish();
            return;
        }

        mediaList = content.getMediaList();
        // Result code 64 is set before the view is built, so the caller receives it whenever this
        // activity later finishes.
        setResult(64);
        setFullScreenStatus();
        setStatusBarTextColor(true);
        setStatusColorResource(R.color.fade);
        // Orientation is captured before the view is built so it can be passed on below.
        int configuration = getResources().getConfiguration().orientation;

        setContentView();

        // Notification launches, noOrientation launches and non-portrait starts keep the current
        // orientation; only a regular portrait start switches, requesting landscape.
        if (isFromNotification) {
            playerView.changeConfig(configuration);
        } else if (noOrientation || configuration != Configuration.ORIENTATION_PORTRAIT) {
            playerView.changeConfig(configuration);
        } else {
            changeOrientation();
        }
    }

    @Override
    public View createViewObject() {
        // The view receives false when opened from a notification and true otherwise.
        playerView = new PlayerView(this, !isFromNotification);
        return playerView;
    }

    @Override
    public void onAttached() {
        super.onAttached();
    }

    public int changeOrientation() {
        // Toggles and returns the orientation just requested: from portrait it asks for landscape
        // and returns ORIENTATION_LANDSCAPE, and from any other orientation it asks for portrait.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

            return Configuration.ORIENTATION_LANDSCAPE;
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            return Configuration.ORIENTATION_PORTRAIT;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Errors from the view, including a null playerView, are swallowed so a rotation cannot
        // crash the screen.
        try {
            playerView.changeConfig(newConfig.orientation);
        } catch (Throwable ignore) {
        }
    }

    @Override
    public void setScreenMode(boolean keepScreenOn) {
        try {
            View decorView = getWindow().getDecorView();
            View con = decorView.findViewById(android.R.id.content);

            if (con != null) {
                // The flag is set on the window's content root, so it holds only while that view
                // is shown.
                con.setKeepScreenOn(keepScreenOn);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void mediaStateChanges(boolean isPlaying, int playbackState) {
        if (playerView != null) {
            // playbackState: 1 paused, 2 loading, 3 ready, 4 finished
            if (playbackState == 1) {
                playerView.setState(State.PAUSED);
            } else if (playbackState == 2) {
                playerView.setState(State.LOADING);
            } else if (playbackState == 3) {
                // Ready but not playing counts as paused; codes other than 1 to 4 leave the state
                // unchanged.
                if (isPlaying) {
                    playerView.setState(State.PLAYING);
                } else {
                    playerView.setState(State.PAUSED);
                }
            } else if (playbackState == 4) {
                playerView.setState(State.FINISHED);
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (isFromNotification) {
            // Moving the task to the back keeps this activity instead of finishing it.
            moveTaskToBack(true);
        } else {
            super.onBackPressed();
        }
    }
    //endregion
}
