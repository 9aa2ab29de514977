package com.belvodex.fpxbgmusic;

import android.view.View;

/**
 * Function execute when cancel the scan folder
 *
 * @see CancelScanClickListener#onClick(View)
 */
class CancelScanClickListener implements View.OnClickListener {
	final MainActivity1_scan activity;

	CancelScanClickListener(MainActivity1_scan scanActivity) {
		this.activity = scanActivity;
	}

	/**
	 * Clears the folder browser's entries first, then closes the screen.
	 */
	public void onClick(View view) {
		this.activity.browser.clearEntries();
		this.activity.finish();
	}
}
