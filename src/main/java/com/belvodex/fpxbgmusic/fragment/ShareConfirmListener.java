/*
 * Handles the YES button of MoreFragment's share dialog by sending a plain-text message that
 * promotes the app and ends with its store link, letting the user pick the target app in a
 * chooser.
 */
package com.belvodex.fpxbgmusic.fragment;

import android.content.DialogInterface;
import android.content.Intent;

import com.belvodex.fpxbgmusic.R;

class ShareConfirmListener implements DialogInterface.OnClickListener {
	final MoreFragment fragment;

	ShareConfirmListener(MoreFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String first = "The app of " + fragment.activity.getString(R.string.app_name) + " is an application that features funny sounds that can be use as ringtones. Click sound to save as ringtones, notification ringtones, or alarm ringtones. Therefore I highly recommend it to you, sincerely hope you will love it. ";
        // The link uses the running package name, so it points at whichever package is installed.
        String APLink = "https://play.google.com/store/apps/details?id=" + fragment.activity.getPackageName();

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, first + APLink);
		shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The chooser is titled with the app name and is started through the fragment, which needs
		// to be attached to an activity at that moment.
		fragment.startActivity(Intent.createChooser(shareIntent, fragment
				.getText(R.string.app_name)));
	}
}
