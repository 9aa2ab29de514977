package com.belvodex.fpxbgmusic;

import android.view.View;

class RefreshClickListener implements View.OnClickListener {
	final MainActivity1_scan activity;

	RefreshClickListener(MainActivity1_scan scanActivity) {
		this.activity = scanActivity;
	}

	/**
	 * Handles the refresh button by delegating entirely to the scan activity's refresh.
	 */
	public void onClick(View view) {
		activity.refresh();
	}
}
