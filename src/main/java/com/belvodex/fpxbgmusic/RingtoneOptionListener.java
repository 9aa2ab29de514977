/*
 * Runs the chosen ringtone, notification or alarm action on the recent pager by button id, then
 * cancels pager.ringtoneDialog, also for an unmatched id.
 */
package com.belvodex.fpxbgmusic;

import android.view.View;

class RingtoneOptionListener implements View.OnClickListener {
	final RecentPager pager;

	RingtoneOptionListener(RecentPager pager) {
		this.pager = pager;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.button1: {
			this.pager.setAsRingtone();
			break;
		}
		case R.id.button2: {
			this.pager.setAsNotification();
			break;
		}
		case R.id.button3: {
			this.pager.setAsAlarm();
			break;
		}
		}
		this.pager.ringtoneDialog.cancel();

	}
}
