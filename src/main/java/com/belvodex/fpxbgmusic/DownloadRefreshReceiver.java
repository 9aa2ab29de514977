package com.belvodex.fpxbgmusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Reloads the downloads list on every broadcast this receiver is registered for.
 */
class DownloadRefreshReceiver extends BroadcastReceiver {
	final MydownloadPager pager;
    DownloadRefreshReceiver(MydownloadPager paramMusicStoreActivity) {
		super();
		this.pager = paramMusicStoreActivity;
	}

	public void onReceive(Context paramContext, Intent paramIntent) {
		this.pager.reloadDownloads();
	}
}
