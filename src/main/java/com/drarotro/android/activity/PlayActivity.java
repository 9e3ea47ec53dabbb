/*
 * Reads the id, link, banner, start position and autoplay flag from the launching intent. It
 * passes them, together with the shared play object from AppInstance, to an AppVideoView that
 * fills a black frame. Whenever the activity leaves, whether by back, by finish or by an
 * "ACTION_EXIT" broadcast, saveResult attaches the current position and the view's flag to the
 * result. A Session play object changes the result code once playback completes.
 */
package com.drarotro.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.FrameLayout;

import com.drarotro.android.R;
import com.drarotro.android.instance.AppInstance;
import com.drarotro.android.lib.BaseActivity;
import com.drarotro.android.lib.params.FrameParams;
import com.drarotro.android.model.Session;
import com.drarotro.android.view.custom.AppVideoView;

/**
 * Full-screen player. It reports the playback position back to the caller under result code 64,
 * or under RESULT_OK once a session has played to its end.
 */
public class PlayActivity extends BaseActivity {

    private Session session;
    private AppVideoView videoView;
    private BroadcastReceiver exitReceiver;
    /**
     * result starts at 64 and is changed only by onCompletionPlaying.
     */
    private int result = 64;

    @Override
    public void onCreate() {
        setFullScreenStatus();
        setStatusColor(0);
        setContentView();
        // init dereferences videoView, which createViewObject assigns.
        init();
        // Any "ACTION_EXIT" local broadcast closes the player. The receiver is unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(exitReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        }, new IntentFilter("ACTION_EXIT"));
        // A 64 result with no extras is set up front. It stands whenever saveResult finds no view.
        setResult(64);
    }

    @Override
    public View createViewObject() {
        FrameLayout layout = new FrameLayout(this);
        layout.setBackgroundResource(R.color.black);

        videoView = new AppVideoView(this);
        videoView.setLayoutParams(FrameParams.get(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        videoView.setBackgroundResource(R.color.black);
        videoView.setVisibility(View.VISIBLE);
        videoView.hideFullScreen();
        layout.addView(videoView);

        return layout;
    }

    private void init() {
        String id = getIntent().getStringExtra("id");
        String link = getIntent().getStringExtra("link");
        String banner = getIntent().getStringExtra("banner");
        long progress = getIntent().getLongExtra("progress", 0);
        boolean autoPlay = getIntent().getBooleanExtra("autoPlay", false);

        videoView.setImage(banner);
        videoView.fetch(id, link, AppInstance.getInstance().getPlayObject(), false);

        // A start position is applied only when it is above 0, and autoplay applies only together
        // with it. Progress 0 with autoPlay true does not start playback here.
        if (progress > 0) {
            videoView.setProgress(progress);
            if (autoPlay)
                videoView.forcePlay();
        }
        // session is kept only when the play object is a Session. Any other type leaves it null,
        // so completion keeps result code 64.
        if (AppInstance.getInstance().getPlayObject() != null && AppInstance.getInstance().getPlayObject() instanceof Session)
            session = (Session) AppInstance.getInstance().getPlayObject();
    }

    @Override
    public void onBackPressed() {
        // The result is saved before the superclass handles the back press.
        saveResult();
        super.onBackPressed();
    }

    @Override
    public void finish() {
        // Overriding finish makes the exit broadcast and any other programmatic close also save
        // the result.
        saveResult();
        super.finish();
    }

    private void saveResult() {
        if (videoView != null) {
            Intent intent = new Intent();
            intent.putExtra("progress", videoView.getProgress());
            // The flag is stored under "autoPlay", the key that init reads. A caller can therefore
            // pass these extras back in to resume playback.
            intent.putExtra("autoPlay", videoView.getFlag());
            setResult(result, intent);
        }
    }

    /**
     * Finishing a Session replaces the result with RESULT_OK, which a later saveResult on exit
     * keeps.
     */
    @Override
    public void onCompletionPlaying() {
        super.onCompletionPlaying();
        if (session != null)
            setResult(result = RESULT_OK);
    }

    @Override
    public void onDestroy() {
        // exitReceiver stays null if onCreate never reached the registration, so the check avoids
        // unregistering nothing.
        if (exitReceiver != null)
            LocalBroadcastManager.getInstance(this).unregisterReceiver(exitReceiver);
        super.onDestroy();
    }
}
