/*
 * Broadcast receiver that reloads the pager's download list on any intent it receives; which
 * actions reach it depends on the filter it is registered with.
 */
package com.belvodex.fpxbgmusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class DownloadRefreshReceiver extends BroadcastReceiver {
	final MydownloadPager pager;
    DownloadRefreshReceiver(MydownloadPager pager) {
		super();
		this.pager = pager;
	}

	public void onReceive(Context context, Intent intent) {
		this.pager.reloadDownloads();
	}
}
