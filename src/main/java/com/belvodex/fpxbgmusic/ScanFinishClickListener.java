/*
 * Finishes MainActivity_scan on click, leaving its folder browser and any selection as they are.
 */
package com.belvodex.fpxbgmusic;

import android.view.View;

/**
 * Closes the screen
 *
 * @see ScanFinishClickListener#onClick(View)
 */
class ScanFinishClickListener implements View.OnClickListener {
    final MainActivity_scan activity;

    ScanFinishClickListener(MainActivity_scan scanActivity) {
        this.activity = scanActivity;
    }

    public void onClick(View view) {
        this.activity.finish();
    }
}
