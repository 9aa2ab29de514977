/*
 * Per-row cache of the child views of a download row, filled once in DownloadAdapter.newView and
 * stored as the view's tag so that bindView can update them without looking them up again.
 */
package com.belvodex.fpxbgmusic;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

class ViewHolder {
    final DownloadAdapter adapter;
    TextView title;
    ImageView icon;
    ProgressBar progressBar;
    ProgressBar progressBar2;
    View downloadingBlock;
    TextView errorMsg;
    TextView percent;
    TextView artist;
	TextView album;

    ViewHolder(DownloadAdapter adapter) {
        this.adapter = adapter;
    }
}
