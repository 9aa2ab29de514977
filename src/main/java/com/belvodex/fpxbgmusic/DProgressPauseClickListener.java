/*
 * Pauses the download shown on DProgressPager by updating its row through the content resolver,
 * with control set to paused and hand_paused set to 1.
 */
package com.belvodex.fpxbgmusic;

import android.content.ContentValues;
import android.net.Uri;
import android.view.View;

import com.belvodex.fpxbgmusic.downloading.DownloadConstants;

class DProgressPauseClickListener implements View.OnClickListener {

    final DProgressPager pager;

    DProgressPauseClickListener(DProgressPager pager){
        this.pager=pager;
    }

    public void onClick(View view) {
        ContentValues values = new ContentValues();
        values.put("control", DownloadConstants.CONTROL_PAUSED);
        values.put("hand_paused", 1);
        // The row URI is CONTENT_URI followed by "/" and downloadId; for example, id 42 gives
        // CONTENT_URI/42.
        pager.resolver.update(Uri.parse(DownloadConstants.CONTENT_URI+"/"+ pager.downloadId), values, null, null);
    }
}
