/*
 * Shares the app from a dialog button. It builds a plain-text ACTION_SEND intent whose text is a
 * fixed recommendation naming the app, followed directly by a store link ending in the package
 * name. The intent opens through a chooser titled with the app name. Any exception is swallowed,
 * leaving the click with no effect.
 */
package com.belvodex.fpxbgmusic;

import android.content.DialogInterface;
import android.content.Intent;

class ShareAppClickListener implements DialogInterface.OnClickListener {

	final Main_pager pager;

	ShareAppClickListener(Main_pager mainPager) {
		pager = mainPager;
	}

	public void onClick(DialogInterface dialog, int which) {
		try {
			String text = "The app of " + pager.context.getString(R.string.app_name)
					+ " is an application that features funny sounds that can be use as ringtones. Click sound to save as ringtones, notification ringtones, or alarm ringtones. Therefore I highly recommend it to you, sincerely hope you will love it. ";
			String link = "https://play.google.com/store/apps/details?id=" + pager.context.getPackageName();
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, text + link);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			pager.startActivity(Intent.createChooser(intent, pager.getText(R.string.app_name)));
		} catch (Exception e) {
			;
		}

	}
}
