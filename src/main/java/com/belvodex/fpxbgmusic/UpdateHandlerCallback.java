/*
 * Answers every message, whatever it contains, by asking the pager to requery tasks through the
 * adapter's asynchronous query handler, and reports the message as handled.
 */
package com.belvodex.fpxbgmusic;

import android.os.Handler;
import android.os.Message;

class UpdateHandlerCallback implements Handler.Callback {
	
	final DownloadTaskPager pager;
	
	UpdateHandlerCallback(final DownloadTaskPager pager) {
		this.pager = pager;
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		pager.queryTasks(pager.adapter.getQueryHandler());
		return true;
	}
	
}
