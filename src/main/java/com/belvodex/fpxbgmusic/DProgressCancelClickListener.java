/*
 * Cancels a download from DProgressPager. It finishes the pager, removes the notification keyed by
 * downloadId, then starts DeleteDownloadTask on a new thread.
 */
package com.belvodex.fpxbgmusic;

import android.view.View;

class DProgressCancelClickListener implements View.OnClickListener {

    final DProgressPager pager;

    DProgressCancelClickListener(DProgressPager pager){
        this.pager=pager;
    }

    public void onClick(View view) {
        pager.finish();
        // The notification id is the long downloadId narrowed to int.
        pager.notificationManager.cancel((int) pager.downloadId);
        new Thread(new DeleteDownloadTask(this)).start();
    }

}
