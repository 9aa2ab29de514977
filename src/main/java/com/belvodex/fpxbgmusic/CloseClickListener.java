package com.belvodex.fpxbgmusic;

import android.view.View;

/**
 * Finishes the downloads pager when its close control is clicked.
 */
class CloseClickListener implements View.OnClickListener {
	final MydownloadPager pager;
	CloseClickListener(MydownloadPager paramMusicStoreActivity) {
		this.pager = paramMusicStoreActivity;
	}

	public void onClick(View paramView) {
		this.pager.finish();
	}
}
