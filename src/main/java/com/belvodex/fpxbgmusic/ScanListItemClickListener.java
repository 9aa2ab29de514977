/*
 * Forwards a tapped row position unchanged to the browser's openEntry, so the list rows and the
 * browser's entries must share the same order.
 */
package com.belvodex.fpxbgmusic;

import android.view.View;
import android.widget.AdapterView;

/**
 * Function click on an item on the list.
 */
class ScanListItemClickListener implements AdapterView.OnItemClickListener {
	final MainActivity1_scan activity;

	ScanListItemClickListener(MainActivity1_scan scanActivity) {
		this.activity = scanActivity;
	}

	public void onItemClick(AdapterView parent, View view, int position, long id) {
		this.activity.browser.openEntry(position);
	}
}
