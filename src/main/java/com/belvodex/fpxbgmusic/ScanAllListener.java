/*
 * Starts ScanningActivity for a full scan. It passes title and back-label string resource ids, the
 * list name when the scan activity has one, and flag1 set to 0.
 */
package com.belvodex.fpxbgmusic;

import android.content.Intent;
import android.view.View;

class ScanAllListener implements View.OnClickListener {
    final ScanActivity activity;

    ScanAllListener(ScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(activity,
                ScanningActivity.class);
        // These extras carry resource ids as ints, not resolved strings.
        intent.putExtra("title",
                R.string.title_all_scan);
        intent.putExtra("back",
                R.string.title_scan);
        if (activity.listName != null) {
            intent.putExtra("listname", activity.listName);
        }
        intent.putExtra("flag1",
                0);
        activity.startActivity(intent);
    }
}
