/*
 * Closes the download task pager activity by calling its finish on any click.
 */
package com.belvodex.fpxbgmusic;

import android.view.View;

class FinishClickListener implements View.OnClickListener {
	
	final DownloadTaskPager pager;
	
	FinishClickListener(DownloadTaskPager pager) {
		this.pager = pager;
	}
	
	public void onClick(View v) {
		pager.finish();
	}
	
}
