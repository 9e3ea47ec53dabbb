/*
 * Shows a download button for a session's audio or video media and, once it is pressed, fetches
 * the media with OkDownload into the app's private "history" folder while a progress strip takes
 * the button's place. The owner first passes a session to isAvailable, which stores it in the
 * view; download, checkState and the listener callbacks then work on that stored session and on
 * the current task. Finished downloads are recorded as a JSON array of sessions in shared
 * preferences. The static helpers read, search and prune that list, so other code can find a
 * session's local file by its id.
 */
package com.drarotro.android.view.session;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.liulishuo.okdownload.core.listener.DownloadListener1;
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist;
import com.drarotro.android.R;
import com.drarotro.android.activity.SessionActivity;
import com.drarotro.android.instance.DownloadInstance;
import com.drarotro.android.lib.BaseActivity;
import com.drarotro.android.lib.BaseView;
import com.drarotro.android.lib.activity.PermissionManager;
import com.drarotro.android.lib.oracle.Rest;
import com.drarotro.android.lib.oracle.ResultAbstract;
import com.drarotro.android.lib.params.FrameParams;
import com.drarotro.android.lib.params.RelativeParams;
import com.drarotro.android.lib.ui.AppButton;
import com.drarotro.android.lib.ui.text.AppClickableText;
import com.drarotro.android.lib.ui.text.AppText;
import com.drarotro.android.model.Session;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * Download View
 *
 */
public class Downloader extends BaseView<SessionActivity> {

    /**
     * Fade-in duration in milliseconds for the strip or button being revealed; fade-outs use a
     * shorter fixed 100 ms.
     */
    public static final long ANIM_TIME = 200;
    /**
     * Shared-preferences key under which the downloaded-session history is stored as a JSON array.
     */
    private static final String HISTORY = "_HISTORY";
    /**
     * Owner callback; its onRetry is invoked after a download completes so the owner can refresh.
     */
    private ResultAbstract resultAbstract;

    /**
     * Set only by isAvailable when it returns true; download, checkState and the cancel paths all
     * read it.
     */
    private Session session;
    public AppClickableText function;
    public ProgressBar progressBar;
    public AppText processText;
    public FrameLayout process;
    /**
     * Last task built by download or looked up by checkResume; the cancel button and release act
     * on it.
     */
    private DownloadTask task;

    public Downloader(SessionActivity context, ResultAbstract resultAbstract) {
        super(context);
        this.resultAbstract = resultAbstract;
        // The progress strip is added before the button, so the two overlap in the RelativeLayout
        // and are swapped by fading their alpha.
        addView(process());
        addView(function());
    }

    private View process() {
        process = new FrameLayout(context);
        // The strip uses the full width and is centered vertically, on the same spot as the button
        // it replaces.
        process.setLayoutParams(RelativeParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{margin, 0, 0, 0}, new long[]{RelativeLayout.CENTER_VERTICAL}));
        process.addView(tv());
        process.addView(progress());
        process.addView(cancel());
        // The strip starts hidden; onStartDownload and onDownloadProgress fade it in, and
        // checkState fades it out again.
        process.setAlpha(0);
        return process;
    }

    private View tv() {
        AppText tv = new AppText(context);
        tv.setGravity(Gravity.RIGHT);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        tv.setLayoutParams(FrameParams.get(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
        tv.setTextColor(Color.GRAY);
        tv.setText("");
        processText = tv;
        return tv;
    }

    private View progress() {
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // The end margin of toolbar_size keeps the bar clear of the square cancel button pinned to
        // the right.
        progressBar.setLayoutParams(FrameParams.get(ViewGroup.LayoutParams.MATCH_PARENT, small, new int[]{0, 0, toolbar_size, 0}, Gravity.CENTER_VERTICAL));
        // A max of 100 lets onDownloadProgress pass a whole percentage directly.
        progressBar.setMax(100);
        // The bar stays indeterminate until a usable percentage arrives.
        progressBar.setIndeterminate(true);
        return progressBar;
    }

    private View cancel() {
        AppButton appButton = new AppButton(context);
        appButton.setLayoutParams(FrameParams.get(toolbar_size, toolbar_size, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
        appButton.setImageResource(R.drawable.ic_close_dark);
        appButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling ends in taskEnd with CANCELED, which shows no error but still runs
                // checkState to restore the button.
                onCancelDownload();
            }
        });
        return appButton;
    }

    private View function() {
        FrameLayout bottomLayout = new FrameLayout(context);
        bottomLayout.setLayoutParams(RelativeParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, new long[]{RelativeLayout.CENTER_VERTICAL}));
        if (isMaterial) {
            bottomLayout.setElevation(tiny);
        }
        int paddingHeight = toPx(40);
        int paddingWidth = toPx(130);
        function = new AppClickableText(context);
        if (isMaterial) {
            function.setElevation(tiny);
        }
        function.setLayoutParams(FrameParams.get(paddingWidth, paddingHeight, new int[]{margin, medium, medium, medium}, Gravity.LEFT | Gravity.CENTER_VERTICAL));
        function.setIcon(margin, R.color.transparent);
        function.setTextColor(Color.WHITE);
        function.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        function.setMaxLine(1);
        function.setBackgroundResource(R.color.green);
        function.setText("دانلود جلسه");
        function.setIconResource(R.drawable.ic_download);
        function.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks count only while the button is fully shown, so taps on it while it is
                // faded out during a download do nothing.
                if (function.getAlpha() == 1f) {
                    // Writing storage is requested before each download; only a grant starts it,
                    // while a dismissal or a denial does nothing.
                    context.requestPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionManager.PermissionCallBack() {
                        @Override
                        public void onGranted() {
                            download();
                        }

                        @Override
                        public void onDismissed() {

                        }

                        @Override
                        public void onDenied() {

                        }
                    });
                }
            }
        });
        bottomLayout.addView(function);
        return bottomLayout;
    }

    private void download() {
        // A missing connection or a missing session both lead to the connection error screen,
        // whose retry calls download again.
        if (Rest.isConnected(context) && session != null) {
            // A link that is empty or not http(s) starts nothing and shows no message.
            if (session.getMedia_link() != null && session.getMedia_link().length() != 0 &&
                    (session.getMedia_link().toLowerCase().startsWith("http://") || session.getMedia_link().toLowerCase().startsWith("https://"))) {
                // Files go to the app's internal files directory, so mkdirs only creates the
                // subfolder when it is absent.
                File parent = new File(context.getFilesDir(), "history");
                //noinspection ResultOfMethodCallIgnored
                parent.mkdirs();
                DownloadTask.Builder builder = new DownloadTask.Builder(session.getMedia_link(), parent);
                // The file name is the session id plus the extension taken from the link, for
                // example id 42 with a link ending in "/a.mp3" gives "42.mp3".
                builder.setFilename(session.getSession_id() + getMimeType());
                // With false, OkDownload fetches again even when a completed file with this name
                // already exists.
                builder.setPassIfAlreadyCompleted(false);
                builder.addHeader("Connection", "close");
                task = builder.build();
                task.setTag(String.valueOf(session.getSession_id()));
                // Registering the task in the shared instance lets checkResume find it by session
                // id after this view is rebuilt.
                DownloadInstance.getInstance().addTask(task);
                task.enqueue(createListener());
            }
        } else {
            onShowError(true, null);
        }
    }

    /**
     * Takes the text after the last dot of the link's final path segment and returns it with a
     * leading dot, or ".unknown" when none is found.
     */
    public String getMimeType() {
        String mime = "unknown";
        if (session != null && session.getMedia_link() != null) {
            StringBuilder builder = new StringBuilder(session.getMedia_link());
            builder.reverse();
            String reversedUrl = builder.toString();
            StringBuilder extension = new StringBuilder();
            char c;
            // Walks the reversed link; reaching a slash before any dot means the last segment has
            // no extension, so the collected characters are discarded.
            for (char aReversedUrl : reversedUrl.toCharArray()) {
                c = aReversedUrl;
                if (c == '/') {
                    extension.setLength(0);
                    break;
                }
                if (c == '.') {
                    break;
                }
                extension.append(c);
            }
            String revExt = extension.reverse().toString();
            if (revExt.length() != 0) {
                mime = revExt;
            }
        }
        mime = "." + mime;
        return mime;
    }

    private DownloadListener1 createListener() {
        return new DownloadListener1() {
            @Override
            public void retry(@NonNull DownloadTask task, @NonNull ResumeFailedCause cause) {

            }

            @Override
            public void connected(@NonNull DownloadTask task, @IntRange(from = 0) int blockCount, @IntRange(from = 0) long currentOffset, @IntRange(from = 0) long totalLength) {

            }

            @Override
            public void taskStart(@NonNull DownloadTask task, @NonNull Listener1Assist.Listener1Model model) {
                onStartDownload(task);
            }

            @Override
            public void progress(@NonNull DownloadTask task, @IntRange(from = 0) long currentOffset, @IntRange(from = 0) long totalLength) {
                // A zero total would divide by zero when the percentage is worked out, so such
                // updates are skipped.
                if (totalLength != 0) {
                    onDownloadProgress(task, currentOffset, totalLength);
                }
            }

            @Override
            public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause, @NonNull Listener1Assist.Listener1Model model) {
                // Completion saves the file; cancellation is silent; a pre-allocation failure
                // shows a fixed storage message; any other cause shows a generic error.
                switch (cause) {
                    case COMPLETED:
                        onCompleteDownload(task);
                        break;
                    case CANCELED:
                        break;
                    case PRE_ALLOCATE_FAILED:
                        onShowError(false, "فضای حافظه خالی وجود ندارد.");
                        break;
                    default:
                        onShowError(false, null);
                        break;
                }
                // Runs after every outcome; after a completed download isAvailable now finds the
                // file, so the view hides itself.
                checkState();
            }
        };
    }

    private void checkState() {
        // This also stores the session in the view and checks that its file is not yet downloaded.
        if (isAvailable(session)) {
            setVisibility(VISIBLE);
            // Resets the bar so the next download starts from an empty, indeterminate state.
            progressBar.setProgress(0);
            progressBar.setIndeterminate(true);
            process.animate().alpha(0).setDuration(100);
            function.animate().alpha(1).setDuration(ANIM_TIME);
        } else {
            setVisibility(GONE);
        }
    }

    private void onShowError(boolean connection, String message) {
        // The retry button on either error screen simply starts the same download again.
        ResultAbstract resultClass = new ResultAbstract() {
            @Override
            public void onRetry() {
                download();
            }
        };
        if (connection) {
            context.showConnection(resultClass);
        } else {
            context.showError(resultClass, message);
        }
    }

    private void onDownloadProgress(DownloadTask download, long currentOffset, long totalLength) {
        progressBar.setIndeterminate(false);
        process.animate().alpha(1).setDuration(ANIM_TIME);
        function.animate().alpha(0).setDuration(100);
        // Percentage of bytes received, for example 400 of 1000 gives 40.0.
        double processPercent = 100.0 * currentOffset / (1.0 * totalLength);
        if (processPercent > 100) {
            processPercent = 100;
        } else if (processPercent < 0) {
            processPercent = 0;
        } else if (processPercent >= 0.5 && processPercent < 1) {
            processPercent = 1;
        }
        // Below 0.5 percent the text shows a fixed connecting message and the bar goes back to
        // indeterminate.
        if (processPercent < 1) {
            processText.setText("در حال برقراری ارتباط ...");
            progressBar.setIndeterminate(true);
        } else {
            progressBar.setProgress((int) processPercent);
            String persian1, persian2;
            // Sizes use decimal units with integer division, so 2,500,000 bytes shows as 2
            // megabytes, while exactly 1,000,000 falls to the kilobyte branch and shows 1000.
            if (currentOffset > 1000000) {
                persian2 = currentOffset / 1000000 + " مگابایت";
            } else if (currentOffset > 1000) {
                persian2 = currentOffset / 1000 + " کیلوبایت";
            } else {
                persian2 = currentOffset + " بایت";
            }
            if (totalLength > 1000000) {
                persian1 = totalLength / 1000000 + " مگابایت";
            } else if (totalLength > 1000) {
                persian1 = totalLength / 1000 + " کیلوبایت";
            } else {
                persian1 = totalLength + " بایت";
            }
            // The label shows the total size first, then the bytes received so far.
            processText.setText(persian1 + " / " + persian2);
        }
    }

    /**
     * Fires when OkDownload starts the task; it shows a fixed preparing message until the first
     * progress update arrives.
     */
    private void onStartDownload(DownloadTask download) {
        processText.setText("در حال آماده سازی ...");
        progressBar.setIndeterminate(true);
        process.animate().alpha(1).setDuration(ANIM_TIME);
        function.animate().alpha(0).setDuration(100);
    }

    private void onCompleteDownload(DownloadTask download) {
        if (session != null && download.getFile() != null) {
            // The absolute path is stored on the session before saving, since getFile later reads
            // this path back from the history.
            session.setPath(download.getFile().getAbsolutePath());
            saveSession(session, context);
            if (resultAbstract != null) {
                // Lets the owner react to the new local file, for example by reloading the
                // session.
                resultAbstract.onRetry();
            }
        } else {
            // A missing session or a missing file after completion is reported with the generic
            // error.
            onShowError(false, null);
        }
    }

    public void onCancelDownload() {
        if (session != null && task != null) {
            task.cancel();
        }
    }

    public boolean isAvailable(Session session) {
        // A session qualifies only when its link, media type and id are set, it is video or audio,
        // and no existing file is recorded for it.
        if (session != null && session.getMedia_link() != null && session.getMedia_type() != null && session.getSession_id() != null && !isExist(session, context) && (session.isVideo() || session.isAudio())) {
            this.session = session;
            return true;
        } else {
            return false;
        }
    }

    public void checkResume(Session session) {
        // Finds a task that download registered for this session, for example one still running
        // from an earlier screen.
        task = DownloadInstance.getInstance().getTask(session.getSession_id());
        if (task != null && task.getInfo() != null) {
            DownloadListener1 listener = createListener();
            // The task is cancelled and enqueued again so that its callbacks go to a listener
            // bound to this view.
            task.cancel();
            task.enqueue(listener);
        }
    }

    private static boolean isExist(Session session, Context context) {
        // True only when the history holds the session and its recorded file still exists on disk.
        return getFile(session.getSession_id(), context) != null;
    }

    /**
     * Returns null when the id is not in the history, the record has no path, or the file has been
     * deleted.
     */
    public static File getFile(String sessionId, Context context) {
        File file;
        Session session = findSession(sessionId, context);
        if (session != null && session.getPath() != null) {
            file = new File(session.getPath());
            if (file != null && file.exists()) {
                return file;
            }
        }
        return null;
    }

    private static void saveSession(Session newSession, Context context) {
        // A session whose id is already in the history is ignored, so its stored record, including
        // the path, stays unchanged.
        if (newSession != null && newSession.getSession_id() != null) {
            ArrayList<Session> sessions = getHistory(context);
            for (Session addedSession : sessions) {
                if (addedSession != null && addedSession.getSession_id() != null && addedSession.getSession_id().equals(newSession.getSession_id())) {
                    return;
                }
            }
            sessions.add(newSession);
            SharedPreferences preferences = BaseActivity.db(context);
            SharedPreferences.Editor edit = preferences.edit();
            // The whole list is written back as one JSON array; apply stores it asynchronously.
            edit.putString(HISTORY, new Gson().toJson(sessions.toArray(new Session[sessions.size()])));
            edit.apply();
        }
    }

    /**
     * Each call decodes a fresh list, so callers may change it without touching storage; a missing
     * key yields an empty list.
     */
    public static ArrayList<Session> getHistory(Context context) {
        ArrayList<Session> sessions = new ArrayList<>();
        SharedPreferences preferences = BaseActivity.db(context);
        String gson = preferences.getString(HISTORY, null);
        if (gson != null) {
            Session[] tagArray = new Gson().fromJson(gson, Session[].class);
            if (tagArray != null) {
                Collections.addAll(sessions, tagArray);
            }
        }
        return sessions;
    }

    private static Session findSession(String sessionId, Context context) {
        ArrayList<Session> sessions = getHistory(context);
        for (Session session : sessions) {
            // Returns the first history entry with a matching id, or null when the id is null or
            // not found.
            if (sessionId != null && session != null && session.getSession_id() != null && session.getSession_id().equals(sessionId)) {
                return session;
            }
        }
        return null;
    }

    /**
     * Rebuilds the history without any entry matching the id, deleting each matching entry's file,
     * then writes the list back even when nothing matched.
     */
    public static void removeSession(String sessionId, Context context) {
        if (sessionId != null) {
            ArrayList<Session> sessions = new ArrayList<>();
            ArrayList<Session> items = getHistory(context);
            for (Session session : items) {
                if (session != null && session.getSession_id() != null && session.getSession_id().equals(sessionId)) {
                    File file = new File(session.getPath());
                    if (file != null && file.exists()) {
                        file.delete();
                    }
                } else {
                    sessions.add(session);
                }
            }
            SharedPreferences preferences = BaseActivity.db(context);
            SharedPreferences.Editor edit = preferences.edit();
            edit.putString(HISTORY, new Gson().toJson(sessions.toArray(new Session[sessions.size()])));
            edit.apply();
        }
    }

    /**
     * Meant for teardown of the view; it cancels only when both a session and a task are set.
     */
    public void release() {
        if (session != null && task != null) {
            onCancelDownload();
        }
    }
}
