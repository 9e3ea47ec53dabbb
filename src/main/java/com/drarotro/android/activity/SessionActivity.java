/*
 * Shows one session taken from AppInstance and makes every server call its screen needs: reloading
 * the session, marking it finished, toggling a favorite, posting a written summary, posting a
 * rated comment, and loading comments and public summaries into lists. Each call builds a small
 * request model and passes it to oracle() with an anonymous ResultInterface. On a result it
 * updates the session field or one of the Comment lists, then asks SessionView to redraw, and
 * onRetry repeats the same call with the same arguments. SessionView registers its RecyclerViews
 * in map, and a list is filled only when its RecyclerView and adapter are present. Local
 * broadcasts close the screen or unlock a free session; the receivers are registered in onCreate
 * and removed in onDestroy.
 */
package com.drarotro.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.Gson;
import com.drarotro.android.instance.AppInstance;
import com.drarotro.android.lib.BaseActivity;
import com.drarotro.android.lib.activity.AlertPromptManager;
import com.drarotro.android.lib.oracle.ResultInterface;
import com.drarotro.android.lib.ui.AppSwipeRefresh;
import com.drarotro.android.lib.ui.dialog.AppAlertDialog;
import com.drarotro.android.lib.ui.text.AppEditText;
import com.drarotro.android.model.Attach;
import com.drarotro.android.model.Category;
import com.drarotro.android.model.Comment;
import com.drarotro.android.model.CommentList;
import com.drarotro.android.model.Session;
import com.drarotro.android.model.Step;
import com.drarotro.android.model.Summary;
import com.drarotro.android.model.SummaryList;
import com.drarotro.android.view.SessionView;

import java.util.ArrayList;
import java.util.HashMap;

public class SessionActivity extends BaseActivity {
    private SessionView sessionView;

    public Session session;
    /**
     * RecyclerViews keyed by MY_XP, OTHER_XP or COMMENT. getMySummaries, getSummaries and
     * getComments look their list up here and leave the list untouched when the key is absent or
     * the view has no adapter.
     */
    public HashMap<Integer, RecyclerView> map = new HashMap<>();

    /**
     * All three lists hold Comment items. A summary is stored as its main entry, followed by its
     * answer entry when the answer is not blank. A comment is followed by its reply when
     * admin_reply is not empty.
     */
    public ArrayList<Comment> mySummaryList = new ArrayList<>();
    public ArrayList<Comment> summaryList = new ArrayList<>();
    public ArrayList<Comment> commentList = new ArrayList<>();

    /**
     * commentSize holds the all_comments total from the last comment reply. commentPage counts the
     * pages loaded so far, so starting from 0 the first request asks for page 1.
     */
    public int commentSize;
    public int commentPage;
    /**
     * Keys into map; the values must differ from one another so each list keeps its own entry.
     */
    public static final int MY_XP = 56486809;
    public static final int OTHER_XP = 5668;
    public static final int COMMENT = 5648;

    @Override
    public void onCreate() {
        setFullScreenStatus();
        setStatusColor(0);
        session = AppInstance.getInstance().getSession();
        // The screen opens only for a non-null session with at least one of a collection, category
        // or step object; otherwise it finishes at once. In that case setContentView and the
        // receiver registration never run, and sessionView stays null, which is why finish and
        // onDestroy check it.
        if (session != null && (
                session.getCollection_object() != null ||
                session.getCategory_object() != null ||
                session.getStep_object() != null
        )) {
            setContentView();
            LocalBroadcastManager.getInstance(this)
                    .registerReceiver(exitReceiver, new IntentFilter("ACTION_EXIT"));
            LocalBroadcastManager.getInstance(this)
                    .registerReceiver(receiver, new IntentFilter("UPDATED"));
        }else finish();
    }

    @Override
    public View createViewObject() {
        sessionView = new SessionView(this);
        return sessionView;
    }

    /**
     * Free sessions are requested by video id through getFreeSession, all others by session id
     * through getSession. isFree is read before the request because the session field may be
     * replaced when the reply arrives.
     */
    public void sendRequest() {
        final boolean isFree = session.isIs_free();
        // This local shadows the field and is only the request object, carrying a single id.
        Session session = new Session();
        if (isFree) session.setVideo_id(this.session.getSession_id());
        else session.setSession_id(this.session.getSession_id());
        ResultInterface result = new ResultInterface() {
            @Override
            public void onBefore() {

            }

            @Override
            public void onResult(String data) {
                hideSnack();
                sessionView.setRefreshing(false);
                // For a free session the reply body is not parsed; only the local visit counter
                // goes up by one.
                if (isFree)
                    SessionActivity.this.session.setSession_visits(SessionActivity.this.session.getSession_visits() + 1);
                else {
                    Category category = SessionActivity.this.session.getCategory_object();
                    Step step = SessionActivity.this.session.getStep_object();

                    // The parsed session replaces the field, and then the category and step saved
                    // above are put back. Whatever the reply holds for them is therefore
                    // overwritten by the values from before the reload.
                    SessionActivity.this.session = new Gson().fromJson(data, Session.class);
                    SessionActivity.this.session.setCategory_object(category);
                    SessionActivity.this.session.setStep_object(step);
                }
                sessionView.fetch();
            }

            @Override
            public void onError(String data) {
                sessionView.setRefreshing(false);
                showErrorSnack(this, data);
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
        };
        if (isFree)
            oracle().getFreeSession(result, session);
        else oracle().getSession(result, session);
    }

    /**
     * session_index is sent as a string. On success the session is marked as having a written
     * summary, and the message shown depends on whether session_force is 1. The dialog passed in
     * is dismissed, and then finishSession(false) runs; with fromEnd false it never reopens the
     * summary dialog.
     */
    public void postSummary(final AppAlertDialog appAlertDialog, final String txt, final boolean publicSummary) {
        Summary summary = new Summary();
        summary.setSession_index(String.valueOf(this.session.getSession_index()));
        summary.setSession_id(this.session.getSession_id());
        summary.setSummary_text(txt);
        summary.setIs_public(publicSummary);
        oracle().postSummary(new ResultInterface() {

            @Override
            public void onBefore() {
                showWait();
            }

            @Override
            public void onResult(String data) {
                hideDialog();
                session.setSummary_writed(true);
                if (session.getSession_force() == 1) showAlertMessage("تجربه این جلسه ثبت شد. با تشکر از مشارکت شما، اکنون میتوانید در جلسه بعدی شرکت نمایید.");
                else showAlertMessage("تجربه این جلسه با موفقیت ثبت شد. با تشکر از همیاری شما");
                appAlertDialog.dismiss();

                finishSession(false);
            }

            @Override
            public void onError(String data) {
                showError(this, data);
            }

            @Override
            public void onConnection() {
                showConnection(this);
            }

            @Override
            public void onRetry() {
                postSummary(appAlertDialog, txt, publicSummary);
            }
        }, summary);
    }

    @Override
    public void onCompletionPlaying() {
        super.onCompletionPlaying();
        if (this.session != null && !this.session.isIs_free()) {
            finishSession(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2033 returning RESULT_OK (-1) is handled exactly like playback completing.
        if (requestCode == 2033 && resultCode == -1) {
            onCompletionPlaying();
        }
    }

    /**
     * Only the session id is sent. fromEnd decides whether the summary dialog may follow: after
     * playback ends, onCompletionPlaying calls finishSession(true) and the dialog appears if no
     * summary is written yet. After a summary is posted, finishSession(false) shows nothing.
     */
    public void finishSession(final boolean fromEnd) {
        Session session = new Session();
        session.setSession_id(this.session.getSession_id());
        oracle().finishSession(new ResultInterface() {
            @Override
            public void onBefore() {

            }

            @Override
            public void onResult(String data) {
                hideSnack();
                // sessionView is checked because the reply can arrive after the view has been
                // released or was never built.
                if (fromEnd && sessionView != null && !SessionActivity.this.session.isSummary_writed()) {
                    showSummaryDialog();
                }
            }

            @Override
            public void onError(String data) {
                showErrorSnack(this, data);
            }

            @Override
            public void onConnection() {
                showConnectionSnack(this);
            }

            @Override
            public void onRetry() {
                finishSession(fromEnd);
            }
        }, session);
    }

    /**
     * Exactly one id is filled, chosen by is_free, and the other is sent as an empty string. flag
     * true calls addToFavorites and false calls removeFromFavorite. The local flag changes only
     * after the server accepts the change.
     */
    public void favorite(final boolean flag) {
        Session session = new Session();
        if (this.session.isIs_free()) {
            session.setSession_id("");
            session.setVideo_id(this.session.getSession_id());
        }
        else {
            session.setSession_id(this.session.getSession_id());
            session.setVideo_id("");
        }

        ResultInterface result = new ResultInterface() {
            @Override
            public void onBefore() {

            }

            @Override
            public void onResult(String data) {
                hideSnack();
                SessionActivity.this.session.setIs_favorite(flag);
                sessionView.checkFavorite();

                // The action "UPDATE_" differs from the "UPDATED" action this screen listens for,
                // so receiver here does not react to it.
                LocalBroadcastManager.getInstance(SessionActivity.this)
                        .sendBroadcast(new Intent("UPDATE_"));
            }

            @Override
            public void onError(String data) {
                showErrorSnack(this, data);
            }

            @Override
            public void onConnection() {
                showConnectionSnack(this);
            }

            @Override
            public void onRetry() {
                favorite(flag);
            }
        };
        if (flag) oracle().addToFavorites(result, session);
        else oracle().removeFromFavorite(result, session);
    }

    /**
     * If a summary has already been written, only an alert is shown. Otherwise, when session_force
     * is 1 the dialog cannot be cancelled, so the user must submit or press the neutral button.
     */
    public void showSummaryDialog() {
        if (session.isSummary_writed()) showAlertMessage("تجربه شما قبلا ارسال شده است، لطفا منتظر تایید یا رد شدن تجربه خود بمانید. با تشکر");
        else {
            final AppAlertDialog appAlertDialog = new AppAlertDialog(this);
            if (session.getSession_force() == 1) {
                appAlertDialog.setCancelable(false);
                appAlertDialog.setMessage("تجربه خود را از این جلسه ثبت کنید. برای مشاهده جلسات بیشتر در این مقام، باید تجربه شما بررسی و تایید شود.");
            }else {
                appAlertDialog.setCancelable(true);
                appAlertDialog.setMessage("تجربه خود را از این جلسه ثبت کنید.");
            }
            final View view = sessionView.createView();
            appAlertDialog.setView(view);

            appAlertDialog.setNeutralButton("بازگشت", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            appAlertDialog.setPositiveButton("ثبت تجربه", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // ids of the text field and the "public" check box inside the dialog view
                    AppEditText editText = (AppEditText) view.findViewById(65418148);
                    AppCompatCheckBox checkBox = (AppCompatCheckBox) view.findViewById(65419148);
                    // An empty field and a field whose trimmed text has fewer than 70 characters
                    // are rejected with an error on the field. Only text that passes both checks
                    // is posted.
                    if (editText.length() == 0) {
                        editText.setError("متنی وارد نشده است");
                        editText.requestFocus();
                    } else {
                        // Length is measured after trimming, but the untrimmed text is what gets
                        // posted. For example, 65 letters padded with spaces to 80 characters
                        // still fails here.
                        if (editText.getText().toString().trim().length() < 70) {
                            editText.setError("متن تجربه باید حداقل 70 حرف باشد");
                            editText.requestFocus();
                        } else {
                            editText.setError(null);
                            closeSoftKey(editText);
                            postSummary(appAlertDialog, editText.getText().toString(), checkBox.isChecked());
                        }
                    }
                }
            });
            appAlertDialog.show();
        }
    }

    /**
     * Does nothing when SessionView has no refresh control. Each call asks for the next page of 7
     * comments for this session's id and appends them to commentList.
     */
    public void getComments() {
        final AppSwipeRefresh refresh = sessionView.refresh;
        if (refresh != null) {
            Comment comment = new Comment();
            comment.setPage(String.valueOf(commentPage + 1));
            comment.setCount(String.valueOf(7));
            comment.setVideo_id(session.getSession_id());
            oracle().getVideoComments(new ResultInterface() {
                @Override
                public void onBefore() {
                    refresh.setRefreshing(true);
                }

                @Override
                public void onResult(String data) {
                    hideSnack();
                    // commentPage advances on every successful reply, so the next call asks for
                    // the following page.
                    commentPage++;

                    RecyclerView recyclerView = map.get(COMMENT);
                    if (recyclerView != null && recyclerView.getAdapter() != null) {
                        CommentList commentList = new Gson().fromJson(data, CommentList.class);
                        if (commentList != null) {

                            commentSize = commentList.getAll_comments();

                            // Each comment is appended, and its reply is placed right after it
                            // when admin_reply is not empty. For example, two comments where only
                            // the first has a reply give three rows: comment 1, reply 1, comment
                            // 2.
                            for (Comment c : commentList.getComments()) {
                                SessionActivity.this.commentList.add(c);
                                if (c.getAdmin_reply() != null && c.getAdmin_reply().length() > 0)
                                    SessionActivity.this.commentList.add(c.getReply());
                            }

                            recyclerView.getAdapter().notifyDataSetChanged();
                        }
                    }
                    sessionView.fetchedComments = true;
                    // The refresh indicator stays on for 1000 ms after the list updates, whereas
                    // errors turn it off at once.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refresh.setRefreshing(false);
                        }
                    }, 1000);
                }

                @Override
                public void onError(String data) {
                    showErrorSnack(this, data);
                    refresh.setRefreshing(false);
                }

                @Override
                public void onConnection() {
                    showConnectionSnack(this);
                    refresh.setRefreshing(false);
                }

                @Override
                public void onRetry() {
                    getComments();
                }
            }, comment);
        }
    }

    /**
     * Loads the public summaries for this session in a single request, with no page number, and
     * appends the flattened main and answer entries to summaryList without clearing it first.
     */
    public void getSummaries() {
        final AppSwipeRefresh refresh = sessionView.refresh;
        if (refresh != null) {
            Summary comment = new Summary();
            comment.setSession_id(session.getSession_id());
            oracle().getPublicSummariesBySessionID(new ResultInterface() {
                @Override
                public void onBefore() {
                    refresh.setRefreshing(true);
                }

                @Override
                public void onResult(String data) {
                    hideSnack();

                    RecyclerView recyclerView = map.get(OTHER_XP);
                    if (recyclerView != null && recyclerView.getAdapter() != null) {
                        SummaryList summaryList1 = new Gson().fromJson(data, SummaryList.class);
                        if (summaryList1 != null) {
                            for (Summary summary : summaryList1.getSummaries()) {
                                if (summary != null) {
                                    summaryList.add(summary.getMain());
                                    if (summary.getSummary_answer() != null && summary.getSummary_answer().trim().length() > 0)
                                        summaryList.add(summary.getAnswer());
                                }
                            }
                            recyclerView.getAdapter().notifyDataSetChanged();
                        }
                    }

                    sessionView.fetchedSummaries = true;
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refresh.setRefreshing(false);
                        }
                    }, 1000);
                }

                @Override
                public void onError(String data) {
                    showErrorSnack(this, data);
                    refresh.setRefreshing(false);
                }

                @Override
                public void onConnection() {
                    showConnectionSnack(this);
                    refresh.setRefreshing(false);
                }

                @Override
                public void onRetry() {
                    getSummaries();
                }
            }, comment);
        }
    }

    /**
     * The comment text and rating go to the server under this session's id. On success the dialog
     * is hidden and a toast says the comment appears only after approval.
     */
    public void applyComment(final AppAlertDialog dialog, final String comment, final float rating) {
        Comment comment1 = new Comment(comment, rating);
        comment1.setVideo_id(session.getSession_id());
        oracle().commentOnVideo(new ResultInterface() {
            @Override
            public void onBefore() {
                showWait();
            }

            @Override
            public void onResult(String data) {
                hideDialog();
                dialog.hide();
                AlertPromptManager.toast(SessionActivity.this, "نظر شما پس از بررسی و تایید نمایش داده خواهد شد.", 0);
            }

            @Override
            public void onError(String data) {
                showError(this, data);
            }

            @Override
            public void onConnection() {
                showConnection(this);
            }

            @Override
            public void onRetry() {
                applyComment(dialog, comment, rating);
            }
        }, comment1);
    }

    /**
     * Reads summaries already held in session with no network call. The list is cleared first, so
     * calling this again rebuilds the same rows instead of adding duplicates. fetchedMySummaries
     * is set only when the RecyclerView is present.
     */
    public void getMySummaries() {
        RecyclerView recyclerView = map.get(MY_XP);
        if (recyclerView != null && recyclerView.getAdapter() != null) {
            mySummaryList.clear();
            if (session != null && session.getSummaries() != null) {
                for (Summary summary : session.getSummaries()) {
                    if (summary != null) {
                        mySummaryList.add(summary.getMain());
                        if (summary.getSummary_answer() != null && summary.getSummary_answer().trim().length() > 0)
                            mySummaryList.add(summary.getAnswer());
                    }
                }
            }
            recyclerView.getAdapter().notifyDataSetChanged();
            sessionView.fetchedMySummaries = true;
        }
    }

    public void openAttach() {
        try {
            Attach attach = session.getAttaches()[0];
            String url = attach.getMedia_link();
            if (url != null) {
                if (!url.startsWith("http")) url = "http://" + url;
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(browserIntent);
            }
        }catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void finish() {
        // release runs here and again in onDestroy, so SessionView.release may be called twice for
        // one screen.
        if (sessionView != null) sessionView.release();
        super.finish();
    }

    @Override
    protected void onDestroy() {
        if (sessionView != null) sessionView.release();
        LocalBroadcastManager.getInstance(this)
                .unregisterReceiver(receiver);
        LocalBroadcastManager.getInstance(this)
                .unregisterReceiver(exitReceiver);
        super.onDestroy();
    }

    /**
     * Any local ACTION_EXIT broadcast closes this screen.
     */
    private BroadcastReceiver exitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    /**
     * On an UPDATED broadcast, a free session not yet marked as bought is marked bought and
     * unlocked in the view. This happens locally, with no server call.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (session != null && session.isIs_free() && !session.is_buy()) {
                session.setIs_buy(true);
                if (sessionView != null) sessionView.setLock(false);
            }
        }
    };
}
