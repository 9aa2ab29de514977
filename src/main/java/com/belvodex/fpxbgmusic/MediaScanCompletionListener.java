/*
 * Drives the media scan that WriteTagsTask.saveToDatabase starts for one file. Once the connection
 * held in pager.scanner is up, it scans the stored path. When the scan completes it disconnects
 * that scanner, finishes the activity behind pager.context and broadcasts an intent with action
 * "commit_recent_to_refresh_data".
 */
package com.belvodex.fpxbgmusic;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;

class MediaScanCompletionListener implements MediaScannerConnection.MediaScannerConnectionClient {
    final WriteTagsTask task;
    final String path;

    MediaScanCompletionListener(WriteTagsTask writeTagsTask, String filePath) {
        this.task = writeTagsTask;
        this.path = filePath;
    }

    public void onScanCompleted(String scannedPath, Uri uri) {
        if (task.pager.scanner != null) {
            task.pager.scanner.disconnect();
        }

        ((Activity) task.pager.context).finish();

        Intent intent = new Intent("commit_recent_to_refresh_data");
        task.pager.sendBroadcast(intent);
    }

    public void onMediaScannerConnected() {
        task.pager.scanner.scanFile(path, null);
    }
}
