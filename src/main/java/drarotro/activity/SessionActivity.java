/*
 * Shows one session, taken from AppInstance's current content, and keeps it in step with the
 * server. sendRequest replaces session with the fetched copy, getComments loads a page of comments
 * or public summaries into one of the view's lists, and setState reports a favorite, finished,
 * shared or downloaded flag. Playback completion triggers the finished report, whether it is
 * reported directly or arrives as an OK activity result for REQUEST_CODE. The view is released in
 * finish and again in onDestroy, so it is freed as soon as the screen closes and also when the
 * system destroys it.
 */
package drarotro.activity;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import drarotro.instance.AppInstance;
import drarotro.lib.BaseActivity;
import drarotro.lib.oracle.interfaces.ResultInterface;
import drarotro.model.Comment;
import drarotro.model.Content;
import drarotro.model.ContentItem;
import drarotro.model.Filter;
import drarotro.view.SessionView;

public class SessionActivity extends BaseActivity {

    /**
     * Starts as the shared content picked elsewhere and is swapped for the server copy each time
     * sendRequest succeeds; every request reads its content id.
     */
    public Content session;
    /**
     * Set true after the first successful fetch and never reset here.
     */
    public boolean isFetched;

    /**
     * Selects the flag setState reports; each value sets exactly one record field on the outgoing
     * Content.
     */
    public enum StateType {
        FAVE,
        FINISH,
        SHARE,
        DOWNLOAD
    }

    public SessionView sessionView;

    @Override
    public void onCreate() {
        setFullScreenStatus();
        setStatusColor(Color.TRANSPARENT);

        session = AppInstance.getInstance().getContent();
        // Without a selected content there is nothing to show, so the screen closes before
        // building the view.
        if (null == session) {
            finish();
            return;
        }

        setContentView();
    }

    @Override
    public View createViewObject() {
        sessionView = new SessionView(this);
        return sessionView;
    }

    @Override
    public void updateList() {
        super.updateList();

        // Refreshes media only once the view exists, since updateList can arrive before
        // createViewObject has run.
        if (null != sessionView) sessionView.fetchMedia();
    }

    @Override
    public void updateUser() {
        super.updateUser();

        // After a user change the session is fetched again so its stats are reloaded; this is
        // skipped until the view exists.
        if (null != sessionView) sendRequest();
    }

    public void sendRequest() {
        Content filter = new Content();
        filter.setContent_id(session.getContent_id());

        oracle().getContent(new ResultInterface() {

            @Override
            public void onBefore() {
                sessionView.setRefreshing(true);
            }

            @Override
            public void onResult(String json) {
                hideSnack();
                session = GSON.fromJson(json, ContentItem.class).getData();
                isFetched = true;
                sessionView.fetch();
                // The refresh indicator stays on for one more second after the view is refilled.
                postDelayed(() -> sessionView.setRefreshing(false), 1000);
            }

            @Override
            public void onError(String message) {
                sessionView.setRefreshing(false);
                showErrorSnack(this, message);
            }

            @Override

            public void onConnection() {
                sessionView.setRefreshing(false);
                showConnectionSnack(this);
            }

            @Override
            public void onRetry() {
                sendRequest();
            }

            @Override
            public void onPermit(int permissions) { }
        }, filter);
    }

    public void getComments(final int index) {
        Filter filter = new Filter();
        filter.setContent_id(session.getContent_id());
        // The offset comes from the view's per-list page map keyed by index, and each page asks
        // for 15 items.
        filter.setOffset_by(sessionView.recyclerMapPage.get(index));
        filter.setLimit_by(15);

        ResultInterface resultInterface = new ResultInterface() {

            @Override
            public void onBefore() {
                sessionView.setRefreshing(true);
            }

            @Override
            public void onResult(String json) {
                hideSnack();
                Comment[] comments = GSON.fromJson(json, Comment.class).getData();
                sessionView.fetchComments(comments, index);
                postDelayed(() -> sessionView.setRefreshing(false), 1000);
            }

            @Override
            public void onError(String message) {
                sessionView.setRefreshing(false);
                showErrorSnack(this, message);
            }

            @Override

            public void onConnection() {
                sessionView.setRefreshing(false);
                showConnectionSnack(this);
            }

            @Override
            public void onRetry() {
                getComments(index);
            }

            @Override
            public void onPermit(int permissions) { }
        };

        // List 0 is the comment list and is requested with comment type 0; every other index loads
        // public summaries with the same offset and limit.
        if (index == 0) {
            filter.setComment_type(0);
            oracle().getComments(resultInterface, filter);
        } else oracle().getPublicSummaries(resultInterface, filter);
    }

    public void setState(final StateType type) {
        Content content = new Content();
        content.setContent_id(session.getContent_id());

        switch (type) {
            case FAVE:
                content.setRecord_favorite(true);
                break;
            case FINISH:
                // A finish already recorded in the session's stats is not sent again, so repeated
                // completions send at most one finished request.
                if (null != session && null != session.getStats() && null != session.getStats().getRecord_finished() && session.getStats().getRecord_finished()) {
                    return;
                }

                content.setRecord_finished(true);
                break;
            case SHARE:
                content.setRecord_share(true);
                break;
            case DOWNLOAD:
                content.setRecord_download(true);
                break;
        }

        // State updates show no refresh indicator because onBefore is empty.
        oracle().setState(new ResultInterface() {

            @Override
            public void onResult(String json) {
                // Only the favorite flag is mirrored locally. The stored value is flipped, with
                // null counting as false, so the first success makes it true, and the view redraws
                // its favorite control. Other states change nothing on screen.
                if (type == StateType.FAVE) {
                    Content stats = session.getStats();
                    if (null == stats) stats = new Content();
                    stats.setRecord_favorite(!(null != stats.getRecord_favorite() && stats.getRecord_favorite()));
                    session.setStats(stats);

                    sessionView.fetchFavorite();
                }
            }

            @Override
            public void onError(String message) {
                showError(this, message);
            }

            @Override
            public void onConnection() {
                showConnection(this);
            }

            @Override
            public void onRetry() {
                setState(type);
            }

            @Override
            public void onBefore() { }

            @Override
            public void onPermit(int permissions) { }

        }, content);
    }

    @Override
    public void onCompletionPlaying() {
        super.onCompletionPlaying();
        setState(StateType.FINISH);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK result for REQUEST_CODE is handled the same way as playback finishing, which
        // records FINISH.
        if (requestCode == REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                onCompletionPlaying();
            }
        }
    }

    @Override
    public void finish() {
        if (null != sessionView) sessionView.release();
        super.finish();
    }

    @Override
    protected void onDestroy() {
        if (null != sessionView) sessionView.release();
        super.onDestroy();
    }
}
