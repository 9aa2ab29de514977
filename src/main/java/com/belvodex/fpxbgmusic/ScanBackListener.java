/*
 * Back-button listener that closes the scan screen by finishing its activity.
 */
package com.belvodex.fpxbgmusic;

import android.view.View;

class ScanBackListener implements View.OnClickListener {
    final ScanActivity activity;

    ScanBackListener(ScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
