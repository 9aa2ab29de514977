/*
 * Dialog button handler that holds the scan activity but takes no action when pressed.
 */
package com.belvodex.fpxbgmusic;

import android.content.DialogInterface;

/**
 * Empty listener
 */
class DialogCancelListener implements DialogInterface.OnClickListener {
    final MainActivity1_scan activity;

    DialogCancelListener(MainActivity1_scan scanActivity) {
        this.activity = scanActivity;
    }

    public void onClick(DialogInterface dialog, int which) {
    }
}
