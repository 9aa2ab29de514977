package com.belvodex.fpxbgmusic;

import android.view.View;

import com.belvodex.fpxbgmusic.mediascan.ScanTask2;

class ScanningCancelListener implements View.OnClickListener {
    final ScanningActivity activity;
    final ScanTask2 task;

    ScanningCancelListener(ScanningActivity activity, ScanTask2 task) {
        this.activity = activity;
        this.task = task;
    }

    @Override
    public void onClick(View view) {
        // Only sets the flag before finishing. Nothing here stops the task directly.
        task.cancelled = true;
        activity.finish();
    }
}
