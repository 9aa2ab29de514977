/*
 * Handles the share dialog's NO button by doing nothing; the AlertDialog closes on its own after
 * the click.
 */
package com.belvodex.fpxbgmusic.fragment;

import android.content.DialogInterface;

class ShareCancelListener implements DialogInterface.OnClickListener {
	final MoreFragment fragment;

	ShareCancelListener(MoreFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// do nothing
	}
}
