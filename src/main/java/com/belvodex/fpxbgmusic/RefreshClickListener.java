package com.belvodex.fpxbgmusic;

import android.view.View;

class RefreshClickListener implements View.OnClickListener {
	final MainActivity1_scan activity;

	RefreshClickListener(MainActivity1_scan scanActivity) {
		this.activity = scanActivity;
	}

	/**
	 * Handles the new-folder button by opening the scan activity's new-folder dialog.
	 */
	public void onClick(View view) {
		activity.showNewFolderDialog();
	}
}
