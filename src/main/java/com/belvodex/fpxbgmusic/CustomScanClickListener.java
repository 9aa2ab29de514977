/*
 * Starts ScanningActivity for the folders picked in MainActivity_scan. The selection is handed
 * over through the AllStore application object, which is set before the intent is sent. The intent
 * itself carries two string resource ids for back and title text, flag1 set to 1, and the
 * activity's list name.
 */
package com.belvodex.fpxbgmusic;

import android.content.Intent;
import android.view.View;

/**
 * Function execute when request to scan folder
 *
 * @see CustomScanClickListener#onClick(View)
 */
class CustomScanClickListener implements View.OnClickListener {
    final MainActivity_scan activity;

    CustomScanClickListener(MainActivity_scan scanActivity) {
        this.activity = scanActivity;
    }

    public void onClick(View view) {
        ((AllStore) this.activity.getApplication()).setSelectedFiles(this.activity.getSelectedFiles());
        Intent intent = new Intent(this.activity, ScanningActivity.class);
        intent.putExtra("back", R.string.title_custon);
        intent.putExtra("title", R.string.title_custon_scan);
        intent.putExtra("flag1", 1);
        intent.putExtra("listname", this.activity.listName);
        this.activity.startActivity(intent);
    }
}
