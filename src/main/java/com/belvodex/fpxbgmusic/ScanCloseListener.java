/*
 * Closes the scan screen on click by calling finish on the held activity.
 */
package com.belvodex.fpxbgmusic;

import android.view.View;

class ScanCloseListener implements View.OnClickListener {
    final ScanActivity activity;

    ScanCloseListener(ScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
