/*
 * Finishes the scanning activity on click without touching any progress or cancel state.
 */
package com.belvodex.fpxbgmusic;

import android.view.View;

class ScanningCloseListener implements View.OnClickListener {
    final ScanningActivity activity;

    ScanningCloseListener(ScanningActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
