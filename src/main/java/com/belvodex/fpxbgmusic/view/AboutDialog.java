/*
 * An AlertDialog with the app name as its title, a message made of the version and the about text,
 * and a single OK button.
 */
package com.belvodex.fpxbgmusic.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import com.belvodex.fpxbgmusic.R;

/**
 * About box: the app name, its version from the package manager and a line about the app.
 */
public class AboutDialog extends AlertDialog {

	public AboutDialog(Context context) {
		super(context);
		String version = "";
		// If the package lookup throws, the message reads "Version " with nothing after it.
		try {
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		setTitle(context.getString(R.string.app_name));
		setMessage("Version " + version + "\n\n" + context.getString(R.string.about_text));
		// With a null listener the button only dismisses the dialog.
		setButton(BUTTON_POSITIVE, "OK", (DialogInterface.OnClickListener) null);
	}
}
