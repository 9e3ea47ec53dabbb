/*
 * Downloads the media of one Content item into the app's private "history" folder with OkDownload
 * and shows its progress in a panel with a status text, a bar and a cancel button. Finished
 * downloads are recorded as a JSON array in shared preferences. Callers set the content with
 * setContent and then call start: it only remembers a task DownloadInstance already holds with
 * info for that id, or else builds and enqueues a new one. The listener from createListener drives
 * the panel and, on completion, saves the file path and reports to the ResultClass given at
 * construction. The static helpers read and rewrite the same preferences key.
 */
package drarotro.view.custom.session;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.liulishuo.okdownload.core.listener.DownloadListener1;
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import drarotro.R;
import drarotro.activity.SessionActivity;
import drarotro.instance.DownloadInstance;
import drarotro.lib.BaseActivity;
import drarotro.lib.BaseView;
import drarotro.lib.oracle.Rest;
import drarotro.lib.oracle.interfaces.ResultClass;
import drarotro.lib.params.FrameParams;
import drarotro.lib.params.RelativeParams;
import drarotro.lib.ui.AppButton;
import drarotro.lib.ui.text.AppText;
import drarotro.model.Content;
import drarotro.model.Media;

public class Downloader extends BaseView<SessionActivity> {
    /**
     * Set by download, start or checkResume and cancelled through onCancelDownload or release;
     * start and checkResume overwrite it with whatever DownloadInstance returns for the content
     * id, null included.
     */
    private DownloadTask task;
    public AppText processText;
    public ProgressBar progressBar;
    public FrameLayout process;
    /**
     * Fade-in duration in milliseconds for the progress panel; the fade-out in checkState uses its
     * own fixed 100.
     */
    public static final long ANIM_TIME = 200;
    private ResultClass resultAbstract;
    private Content content;
    /**
     * Shared-preferences key under which the saved downloads are stored as one JSON array of
     * Content.
     */
    private static final String HISTORY = "_OFFLINE_DB";


    /**
     * resultAbstract may be null; onCompleteDownload checks it before calling onResult.
     */
    public Downloader(SessionActivity context, ResultClass resultAbstract) {
        super(context);
        this.resultAbstract = resultAbstract;
        this.addView(process());

    }

    /**
     * Must be called before start, which returns early while content or its id is null.
     */
    public void setContent(Content content) {
        this.content = content;
    }

    /**
     * The panel starts fully transparent and becomes visible only when onStartDownload or
     * onDownloadProgress fades it in.
     */
    private View process() {
        process = new FrameLayout(context);
        process.setLayoutParams(RelativeParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{+margin, 0, 0, 0}, new long[]{RelativeLayout.CENTER_VERTICAL}));
        process.addView(tv());
        process.addView(progress());
        process.addView(cancel());
        process.setAlpha(0f);
        return process;
    }

    private View tv() {
        AppText tv = new AppText(context);
        tv.setGravity(Gravity.RIGHT);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        tv.setLayoutParams(FrameParams.get(WRAP_CONTENT, WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
        tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
        tv.setTextColor(Color.GRAY);
        tv.setText("");
        processText = tv;
        return tv;
    }

    private View progress() {
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setLayoutParams(FrameParams.get(MATCH_PARENT, small, new int[]{0, 0, toolbar_size, 0}, Gravity.CENTER_VERTICAL));
        // A maximum of 100 lets setProgress take the whole-number percentage computed in
        // onDownloadProgress; the bar stays indeterminate until that percentage reaches at least
        // 1.
        progressBar.setMax(100);
        progressBar.setIndeterminate(true);
        return progressBar;
    }


    private View cancel() {
        AppButton Button = new AppButton(context);
        Button.setLayoutParams(FrameParams.get(toolbar_size, toolbar_size, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
        Button.setImageResource(R.drawable.ic_close_dark);
        Button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancelDownload();
            }
        });
        return Button;
    }

    /**
     * Without a connection, this asks the activity for a connection prompt whose retry calls
     * download again; content without media returns silently. The file is named by content id plus
     * the link's extension, so id "abc" with a link ending in "/v.mp4" is saved as "abc.mp4" under
     * filesDir/history.
     */
    private void download() {
        if (!Rest.isConnected(context)) {
            onShowError(true, null);
            return;
        }

        Media media = content.getMedia();
        if (media == null)
            return;

        File parentFile = new File(context.getFilesDir(), "history");
        parentFile.mkdirs();

        DownloadTask.Builder builder = new DownloadTask.Builder(media.getRecord_link(), parentFile);
        builder.setFilename(content.getContent_id() + getMimeType(media));
        // With passIfAlreadyCompleted off, the library downloads again even if a completed file
        // already exists; one connection and a high priority are used.
        builder.setPassIfAlreadyCompleted(false);
        builder.setConnectionCount(1);
        builder.setPriority(1000);
        task = builder.build();
        // The content id is the tag, and DownloadInstance receives the task; start and checkResume
        // later look tasks up there by the same content id.
        task.setTag(content.getContent_id());

        DownloadInstance.getInstance().addTask(task);
        task.enqueue(createListener());

        // The view is shown here, and checkState hides it again when the task ends for any cause.
        setVisibility(View.VISIBLE);
    }

    // Returns the file extension of the record link: the part after its last dot, with the dot, or
    // nothing when the link's last path part has no dot
    public String getMimeType(Media media) {
        // Walks the reversed link until the first dot or slash. For "a/b/clip.mp4", the reversed
        // text "4pm.pilc/b/a" collects "4pm" before the dot, and reversing that gives ".mp4". For
        // "a/b/clip", the slash comes first and the result is empty. A link with neither character
        // yields "." followed by the whole link.
        String reverse = new StringBuilder(media.getRecord_link()).reverse().toString();
        StringBuilder builder = new StringBuilder();
        for (char c : reverse.toCharArray()) {
            if (c == '/')
                return "";
            if (c == '.')
                break;
            builder.append(c);
        }
        return "." + builder.reverse().toString();
    }

    /**
     * Each call builds a new listener tied to this view's widgets, which is why checkResume asks
     * for a fresh one before re-enqueuing.
     */
    private DownloadListener1 createListener() {

        return new DownloadListener1() {
            @Override
            public void taskStart(DownloadTask task, Listener1Assist.Listener1Model cause) {
                onStartDownload(task);
                Log.wtf("DOWNLOADER", "taskStart: ");
            }

            @Override
            public void connected(DownloadTask task, int blockCount, long currentOffset, long totalLength) {
                Log.wtf("DOWNLOADER", "connected: ");
            }

            @Override
            public void progress(DownloadTask task, long currentOffset, long totalLength) {
                // Updates that arrive before the total length is known are skipped so the
                // percentage is never computed against a zero total.
                if (totalLength == 0)
                    return;
                onDownloadProgress(task, currentOffset, totalLength);
                Log.wtf("DOWNLOADER", "progress: " + currentOffset);
            }

            @Override
            public void retry(DownloadTask task, ResumeFailedCause cause) {

            }

            @Override
            public void taskEnd(DownloadTask task, EndCause cause, Exception realCause, Listener1Assist.Listener1Model model) {
                Log.wtf("DOWNLOADER", "taskEnd: " + cause);

                // COMPLETED stores the file. PRE_ALLOCATE_FAILED shows a fixed storage-space
                // message. CANCELED, as triggered through the cancel button or release, shows
                // nothing. Every other cause shows the default error with a retry.
                switch (cause) {
                    case COMPLETED:
                        onCompleteDownload(task);
                        break;
                    case PRE_ALLOCATE_FAILED:
                        onShowError(false, "فضای حافظه خالی وجود ندارد.");
                        break;
                    case CANCELED:
                        break;
                    default:
                        onShowError(false, null);
                        break;
                }

                // Runs after every end cause, so the panel is reset and hidden whether the task
                // succeeded, failed or was cancelled.
                checkState();
            }
        };
    }

    /**
     * Resetting the bar to 0 and indeterminate leaves it clean for the next download; the view is
     * set GONE right away, without waiting for the fade.
     */
    private void checkState() {
        progressBar.setProgress(0);
        progressBar.setIndeterminate(true);
        process.animate().alpha(0).setDuration(100);
        setVisibility(View.GONE);
    }

    /**
     * When connection is true, the activity's connection prompt is shown; otherwise its error
     * dialog is shown with message, and null means the default text. Both receive a listener whose
     * onRetry restarts download.
     */
    private void onShowError(boolean connection, String message) {

        ResultClass listener = new ResultClass() {
            @Override
            public void onRetry() {
                download();
            }
        };

        if (connection)
            context.showConnection(listener);
        else
            context.showError(listener, message);
    }

    private void onDownloadProgress(DownloadTask task, long currentOffset, long totalLength) {
        progressBar.setIndeterminate(false);
        process.animate().alpha(1f).setDuration(ANIM_TIME);

        // The percentage is computed in doubles as currentOffset*100/totalLength: 2,500,000 of
        // 10,000,000 bytes gives 25.0.
        final double offsetD = currentOffset * 100d;
        final double lengthD = totalLength * 1d;
        double progress = offsetD / lengthD;

        // Clamp to 0..100 and round values between 0.5 and 1 up to 1
        if (progress > 100) {
            progress = 100;
        } else if (progress < 0) {
            progress = 0;
        } else if (progress >= 0.5) {
            if (progress < 1)
                progress = 1;
        }

        // Anything still under 1 percent, such as 0.3, shows a connecting message on an
        // indeterminate bar instead of 0%; 0.7 was raised to 1 above and shows as 1%.
        if (progress < 1) {
            processText.setText("در حال برقراری ارتباط ...");
            progressBar.setIndeterminate(true);
            return;
        }

        // The cast truncates, so 25.9 shows as 25.
        int percent = (int) progress;
        progressBar.setProgress(percent);

        String part, total;

        // Sizes use decimal units, integer division and strict thresholds: 2,500,000 shows as 2
        // megabytes, exactly 1,000,000 falls through to 1000 kilobytes, and 999 stays in bytes.
        if (currentOffset > 1000000L) {
            long megs = currentOffset / 1000000L;
            part = "" + megs + " مگابایت";
        } else if (currentOffset > 1000L) {
            long kilo = currentOffset / 1000L;
            part = "" + kilo + " کیلوبایت";
        } else {
            part = "" + currentOffset + " بایت";
        }

        if (totalLength > 1000000L) {
            long megs = totalLength / 1000000L;
            total = "" + megs + " مگابایت";
        } else if (totalLength > 1000L) {
            long kilo = totalLength / 1000L;
            total = "" + kilo + " کیلوبایت";
        } else {
            total = "" + totalLength + " بایت";
        }

        // The total size comes first, followed by the part downloaded so far.
        processText.setText("" + total + " / " + part);
    }

    /**
     * Called from taskStart; it shows a preparing message and fades the panel in, while the bar
     * stays indeterminate until progress reaches 1%.
     */
    private void onStartDownload(DownloadTask task) {
        processText.setText("در حال آماده سازی ...");
        progressBar.setIndeterminate(true);
        process.animate().alpha(1f).setDuration(ANIM_TIME);
    }

    /**
     * The absolute path is stored on content before saving so getFile can find the file later; a
     * task without a file shows the default error instead, and resultAbstract gets onResult(null)
     * only on success.
     */
    private void onCompleteDownload(DownloadTask task) {

        if (task.getFile() != null) {
            content.setPath(task.getFile().getAbsolutePath());
            saveSession(content, context);
            if (resultAbstract != null)
                resultAbstract.onResult(null);


        } else {
            onShowError(false, null);
        }

    }

    /**
     * Does nothing until a task has been set by download, start or checkResume.
     */
    public void onCancelDownload() {
        if (task != null)
            task.cancel();
    }


    /**
     * When DownloadInstance has a task with info for this id, that task is cancelled and enqueued
     * again with a new listener bound to this view, so its callbacks reach these widgets.
     */
    public void checkResume(Content content) {
        task = DownloadInstance.getInstance().getTask(content.getContent_id());
        if (task != null && task.getInfo() != null) {
            DownloadListener1 listener = createListener();
            task.cancel();
            task.enqueue(listener);
        }

    }

    /**
     * True only if getFile finds a history entry whose path still exists on disk.
     */
    private static boolean isExist(Content content, Context context) {
        File file = getFile(content.getContent_id(), context);
        return file != null;
    }

    /**
     * Returns null when no history entry has this id, when the entry has no path, or when the file
     * is no longer on disk.
     */
    public static File getFile(String uuid, Context context) {
        Content content = findSession(uuid, context);
        if (content != null && content.getPath() != null) {
            File file = new File(content.getPath());
            if (file.exists()) {
                return file;
            }
        }
        return null;
    }

    /**
     * If an entry with the same content id is already stored, this returns without writing, so
     * this method adds no duplicates. Otherwise, it appends the entry and rewrites the whole array
     * with apply.
     */
    private static void saveSession(Content content, Context context) {
        ArrayList<Content> list = getHistory(context);
        for (Content p : list)
            if (p != null && p.getContent_id() != null)
                if (p.getContent_id().equals(content.getContent_id()))
                    return;

        list.add(content);
        SharedPreferences.Editor editor = BaseActivity.db(context).edit();
        editor.putString(HISTORY, GSON.toJson(list.toArray(new Content[list.size()])));
        editor.apply();
    }

    /**
     * Always returns a new mutable list, which is empty when the key is missing, when the parse
     * yields null, or when reading or parsing throws; entries may be null, so callers check each
     * one.
     */
    public static ArrayList<Content> getHistory(Context context) {
        ArrayList<Content> list = new ArrayList<>();
        try {
            SharedPreferences myPreference = BaseActivity.db(context);
            String json = myPreference.getString(HISTORY, null);

            if (json != null) {
                Content[] array = GSON.fromJson(json, Content[].class);
                if (array != null) {
                    Collections.addAll(list, array);
                }
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Linear search over the stored list; a null id matches nothing.
     */
    private static Content findSession(String session_id, Context context) {
        ArrayList<Content> list = getHistory(context);
        for (Content p : list) {
            if (session_id != null)
                if (p != null && p.getContent_id() != null)
                    if (p.getContent_id().equals(session_id))
                        return p;
        }
        return null;
    }

    /**
     * Rebuilds the list without every entry matching the id and deletes each matching file. Any
     * error while deleting, including a null path, is swallowed, and the entry is still dropped.
     */
    public static void removeSession(String session_id, Context context) {
        if (session_id == null)
            return;
        ArrayList<Content> list = getHistory(context);
        ArrayList<Content> newList = new ArrayList<>();
        for (Content p : list)
            if (p != null && p.getContent_id() != null && p.getContent_id().equals(session_id)) {
                try {
                    File file = new File(p.getPath());
                    if (file.exists())
                        file.delete();
                } catch (Throwable e) {
                }
            } else {
                newList.add(p);
            }

        SharedPreferences.Editor editor = BaseActivity.db(context).edit();
        editor.putString(HISTORY, GSON.toJson(newList.toArray(new Content[newList.size()])));
        editor.apply();
    }

    /**
     * A new download starts only when DownloadInstance has no task for this id, or has one without
     * info; otherwise the existing task is just remembered so cancelling reaches it.
     */
    public void start() {
        if (content == null || content.getContent_id() == null)
            return;
        task = DownloadInstance.getInstance().getTask(content.getContent_id());
        if (task == null || task.getInfo() == null)
            download();
    }

    /**
     * Cancels only when both content and a task are set.
     */
    public void release() {
        if (content != null && task != null) {
            onCancelDownload();
        }
    }

}
