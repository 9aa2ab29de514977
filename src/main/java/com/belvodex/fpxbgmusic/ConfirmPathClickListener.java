/*
 * Handles the confirm click of MainActivity1_scan. A selected path equal to "deny" only shows a
 * toast and leaves the screen open. Any other path is written under key "path" in the default
 * shared preferences with commit, which completes before finish runs.
 */
package com.belvodex.fpxbgmusic;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

/**
 * Saves the selected folder path and closes the screen
 *
 * @see ConfirmPathClickListener#onClick(View)
 */
class ConfirmPathClickListener implements View.OnClickListener {
	final MainActivity1_scan activity;

	ConfirmPathClickListener(MainActivity1_scan scanActivity) {
		this.activity = scanActivity;
	}

	public void onClick(View view) {
		String path = activity.getSelectedPath();
		if ("deny".equals(path)) {
			Toast.makeText(this.activity, "Permission deny", Toast.LENGTH_SHORT).show();
		} else {
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.activity);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("path", path);
			editor.commit();
			this.activity.finish();
		}
	}
}
