/*
 * Lists sessions saved on the device for playback and lets them be deleted. onCreate loads the
 * download history from Downloader and the collections from UserInstance, closing with a toast
 * when either is empty; otherwise it builds the view and listens locally for the app's exit
 * action. The static isAvailable helper lets other screens open this one from a dialog.
 */
package com.drarotro.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Toast;

import com.drarotro.android.Application;
import com.drarotro.android.instance.UserInstance;
import com.drarotro.android.lib.BaseActivity;
import com.drarotro.android.lib.oracle.ResultInterface;
import com.drarotro.android.lib.ui.dialog.AppAlertDialog;
import com.drarotro.android.model.Collection;
import com.drarotro.android.model.Session;
import com.drarotro.android.view.DownloadView;
import com.drarotro.android.view.session.Downloader;

import java.util.ArrayList;

public class DownloadActivity extends BaseActivity {

    public ArrayList<Session> list;
    public ArrayList<Collection> collections;
    private DownloadView downloadView;
    private BroadcastReceiver exitReceiver;

    @Override
    public void onCreate() {
        setFullScreenStatus();
        setStatusColor(0);

        // Both lists are read first, so setContentView is reached only with at least one saved
        // session and one collection.
        list = Downloader.getHistory(this);
        collections = UserInstance.getCollections(this);

        if (collections.size() == 0 || list == null || list.size() == 0) {
            toast("جلسه ای ذخیره نشده است.", Toast.LENGTH_SHORT);
            finish();
        } else {
            setContentView();

            // The receiver exists only when the screen actually opened, which is why onDestroy
            // checks it for null before unregistering.
            exitReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    finish();
                }
            };
            LocalBroadcastManager.getInstance(this).registerReceiver(exitReceiver, new IntentFilter(Application.ACTION_EXIT));
        }
    }

    @Override
    protected void onDestroy() {
        if (exitReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(exitReceiver);
            // Cleared so a later pass through onDestroy cannot unregister it again.
            exitReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    public View createViewObject() {
        downloadView = new DownloadView(this);
        return downloadView;
    }

    public void deleteSession(final Session session) {
        // A session already marked deleted is ignored; otherwise confirming the dialog removes it
        // from storage by id, then from the list on screen.
        if (!session.isDeleted())
            showAlertMessage("آیا این فایل را از حافظه حذف میکنید؟", "بله", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Downloader.removeSession(session.getSession_id(), DownloadActivity.this);
                    downloadView.delete(session);
                    dialogInterface.dismiss();
                }
            });
    }

    @Override
    public void onCompletionPlaying() {
        // After the base handling of a finished track, the list is asked to advance with
        // nextTrack.
        super.onCompletionPlaying();
        if (downloadView != null) {
            downloadView.nextTrack();
        }
    }

    // When offline, offers the saved sessions if there are any; returns whether it did
    public static boolean isAvailable(final BaseActivity context, final ResultInterface resultInterface) {
        // Offers the dialog only when a user is stored and the download history is non-empty;
        // otherwise nothing is shown and false is returned.
        boolean allowed = false;
        if (!UserInstance.isEmpty(context)) {
            final ArrayList<Session> sessions = Downloader.getHistory(context);
            if (sessions != null && sessions.size() > 0)
                allowed = true;

            if (allowed) {
                // The dialog has three outcomes: open DownloadActivity and finish the calling
                // screen, dismiss and call the caller's onRetry, or just finish the caller.
                AppAlertDialog dialog = new AppAlertDialog(context);
                dialog.setPositiveButton("   جلسات ذخیره شده   ", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        context.redirect(DownloadActivity.class);
                        context.finish();
                    }
                });
                dialog.setNegativeButton("  تلاش مجدد  ", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        resultInterface.onRetry();
                    }
                });
                dialog.setNeutralButton(" خروج ", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        context.finish();
                    }
                });
                dialog.setMessage("اتصال اینترنت شما قطع است. ولی حتی بدون اینترنت هم میتوانید به فایلهایی که قبلا دانلود کرده اید دسترسی داشته باشید. برای رفتن به بخش 'جلسات ذخیره شده' دکمه مربوطه در زیر را لمس کنید. برای دسترسی به بقیه محتوای اپلیکیشن، پس\u200cاز اتصال به اینترنت، 'تلاش مجدد' را لمس کنید.");
                // Not cancelable, so the user must pick one of the three buttons.
                dialog.setCancelable(false);
                dialog.show();
            }
        }

        // True means the dialog is already showing; the choice arrives later through its buttons,
        // after this method has returned.
        return allowed;
    }
}
