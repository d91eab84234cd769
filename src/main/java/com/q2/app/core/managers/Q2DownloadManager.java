/*
 * Hands a web download to Android's DownloadManager and opens the finished file. downloadFile
 * names the file and builds a request carrying the page's user agent and cookies. It then
 * re-registers the one static completion receiver on the activity and enqueues the request. When
 * the system broadcasts completion, the receiver looks the download up and starts a viewer only if
 * it succeeded.
 */
package com.q2.app.core.managers;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.webkit.CookieManager;
import android.webkit.URLUtil;

import androidx.annotation.Nullable;

import com.q2.app.core.events.network.DownloadEvent;
import com.q2.app.core.ui.MainActivity;

/**
 * Downloads the web app's files through Android's DownloadManager into the public Downloads
 * folder, with the web session's cookies, and opens each file once it has arrived. The completion
 * receiver is shared, so the activity can unregister it from any instance.
 */
public class Q2DownloadManager {
    private static final BroadcastReceiver onDownloadReceived = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Gives -1 if the broadcast carries no ID; no download has that ID, so the query below
            // finds no row and the method returns.
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            // try-with-resources closes the cursor before the viewer starts. A missing row, or any
            // status other than STATUS_SUCCESSFUL (for example STATUS_FAILED), ends the method
            // without opening anything.
            try (Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(id))) {
                if (!cursor.moveToFirst() || cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS))
                        != DownloadManager.STATUS_SUCCESSFUL) {
                    return;
                }
            }
            // NEW_TASK lets startActivity run from a context that need not be an activity, and the
            // read grant lets the viewer app open the content URI.
            context.startActivity(new Intent(Intent.ACTION_VIEW, manager.getUriForDownloadedFile(id))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION));
        }
    };

    private final MainActivity activity;

    public Q2DownloadManager(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * @param fileName the name to save as; null takes it from the response's content disposition
     */
    public void downloadFile(DownloadEvent event, @Nullable String fileName) {
        if (fileName == null) {
            // For example, a URL ending in report.pdf with no content disposition gives the name
            // report.pdf.
            fileName = URLUtil.guessFileName(event.getUrl(), event.getContentDisposition(), event.getMimeType());
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(event.getUrl()))
                .setMimeType(event.getMimeType())
                .addRequestHeader("User-Agent", event.getUserAgent())
                .setTitle(fileName)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        // Forwarding the WebView's cookies for this URL lets the download use the signed-in web
        // session; null means none are stored, and then no header is added.
        String cookies = CookieManager.getInstance().getCookie(event.getUrl());
        if (cookies != null) {
            request.addRequestHeader("Cookie", cookies);
        }

        // The shared receiver is registered once: an earlier registration is dropped first, so a
        // finished download is opened once however many are queued.
        try {
            // Throws IllegalArgumentException when the receiver is not currently registered, which
            // the empty catch ignores.
            activity.unregisterReceiver(onDownloadReceived);
        } catch (IllegalArgumentException notRegistered) {
        }
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // Context.RECEIVER_EXPORTED exists from API 33 (TIRAMISU); older versions use the
        // two-argument overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(onDownloadReceived, filter, Context.RECEIVER_EXPORTED);
        } else {
            activity.registerReceiver(onDownloadReceived, filter);
        }
        ((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
    }

    /**
     * Exposes the single static receiver so the activity can unregister it.
     */
    public BroadcastReceiver getOnDownloadReceived() {
        return onDownloadReceived;
    }
}
