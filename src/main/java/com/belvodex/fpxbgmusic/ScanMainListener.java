/*
 * Opens MainActivity_scan from the scan screen. listName is forwarded as the listname extra only
 * when set; otherwise that extra is absent.
 */
package com.belvodex.fpxbgmusic;

import android.content.Intent;
import android.view.View;

class ScanMainListener implements View.OnClickListener {
    final ScanActivity activity;

    ScanMainListener(ScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(activity,
                MainActivity_scan.class);
        if (activity.listName != null) {
            intent.putExtra("listname", activity.listName);
        }
        activity.startActivity(intent);
    }
}
