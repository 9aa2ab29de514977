/*
 * Sets cancelled on the shared ScanProgressUi first, then finishes the scanning activity; the flag
 * stays on that object for anything holding it.
 */
package com.belvodex.fpxbgmusic;

import android.view.View;

import com.belvodex.fpxbgmusic.mediascan.ScanProgressUi;

class ScanningCancelListener implements View.OnClickListener {
    final ScanningActivity activity;
    final ScanProgressUi progressUi;

    ScanningCancelListener(ScanningActivity activity, ScanProgressUi progressUi) {
        this.activity = activity;
        this.progressUi = progressUi;
    }

    @Override
    public void onClick(View view) {
        progressUi.cancelled = true;
        activity.finish();
    }
}
