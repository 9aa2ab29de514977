/*
 * Click handler that finishes the download pager activity it was given, closing that screen.
 */
package com.belvodex.fpxbgmusic;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
	final MydownloadPager pager;
	CloseClickListener(MydownloadPager pager) {
		this.pager = pager;
	}

	public void onClick(View view) {
		this.pager.finish();
	}
}
