/*
 * Dialog button handler that keeps a reference to the main pager and ignores every click.
 */
package com.belvodex.fpxbgmusic;

import android.content.DialogInterface;

class EmptyDialogClickListener implements DialogInterface.OnClickListener {
	final Main_pager pager;

	EmptyDialogClickListener(Main_pager mainPager) {
		this.pager = mainPager;
	}

	public void onClick(DialogInterface dialog, int which) {
	}
}
