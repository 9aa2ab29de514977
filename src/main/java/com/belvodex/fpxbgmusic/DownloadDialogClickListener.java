/*
 * Handles the ringtone picker dialog's three buttons by view id, calling the matching set-as
 * method on the pager; every click, matched or not, then cancels the pager's ringtoneDialog.
 */
package com.belvodex.fpxbgmusic;

import android.view.View;

class DownloadDialogClickListener implements View.OnClickListener {
	final MydownloadPager pager;
	DownloadDialogClickListener(MydownloadPager pager) {
		this.pager = pager;
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.button1:
			pager.setAsRingtone();
			break;
		case R.id.button2:
			pager.setAsNotification();
			break;
		case R.id.button3:
			pager.setAsAlarm();
			break;

		}

		pager.ringtoneDialog.cancel();
	}
}
