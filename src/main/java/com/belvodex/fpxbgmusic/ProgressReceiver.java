/*
 * Turns any broadcast it receives into empty message 0 on the pager's handler, so the refresh work
 * runs on that handler's thread.
 */
package com.belvodex.fpxbgmusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ProgressReceiver extends BroadcastReceiver {
	
	final DownloadTaskPager pager;
	
	ProgressReceiver(DownloadTaskPager pager) {
		this.pager = pager;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		pager.handler.sendEmptyMessage(0);
	}
	
}
