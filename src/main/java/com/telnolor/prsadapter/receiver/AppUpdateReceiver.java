/*
 * Handles DownloadManager broadcasts. A click on a download notification opens the system
 * downloads screen, and a finished download only reads the download id from the intent. installApk
 * starts the package installer for a downloaded APK when DownloadManager has a URI for that
 * download.
 */
package com.telnolor.prsadapter.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class AppUpdateReceiver extends BroadcastReceiver {

    private static final String TAG = "AppUpdateReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e(TAG, "-------> in ");
        if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
            intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        } else if (intent.getAction().equals(DownloadManager.ACTION_NOTIFICATION_CLICKED)) {
            Intent downloadsIntent = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
            // The activity is started from a receiver's context, which has no activity task, so it
            // needs a new task.
            downloadsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(downloadsIntent);
        }
    }

    private static void installApk(Context context, long downloadId, String apkPath) {
        Log.e(TAG, "downloadId: " + downloadId);
        Log.e(TAG, "apkPath: " + apkPath);
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        Uri downloadFileUri = dm.getUriForDownloadedFile(downloadId);
        Log.e(TAG, "downloadFileUri: " + downloadFileUri);
        // A null URI means DownloadManager has no finished file for this id. Otherwise the URI is
        // only logged, and the installer is given a file URI built from apkPath.
        if (downloadFileUri != null) {
            Log.e(TAG, downloadFileUri.toString());
            installIntent.setDataAndType(Uri.parse("file://" + apkPath), "application/vnd.android.package-archive");
            installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(installIntent);
        } else {
            Log.e(TAG, "download app error");
        }

    }
}
