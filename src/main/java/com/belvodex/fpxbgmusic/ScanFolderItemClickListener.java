package com.belvodex.fpxbgmusic;

import android.view.View;
import android.widget.AdapterView;

/**
 * Function call when click on an item in folder list
 *
 * @see ScanFolderItemClickListener#onItemClick(AdapterView, View, int, long)
 */
class ScanFolderItemClickListener implements AdapterView.OnItemClickListener {
    final MainActivity_scan activity;

    ScanFolderItemClickListener(MainActivity_scan scanActivity) {
        this.activity = scanActivity;
    }

    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // The tapped position goes straight to the folder browser, so list and adapter positions
        // must match.
        this.activity.browser.openItem(position);
    }
}
