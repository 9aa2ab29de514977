/*
 * Holds the icon, name text and check box of one browser row, found once by
 * FileListAdapter.newHolder and reused when the row view is recycled.
 */
package com.belvodex.fpxbgmusic.history.browser;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

public class FileRowHolder extends BaseRowHolder {
	public ImageView icon;
	public TextView nameText;
	public CheckBox checkBox;
	public FileRowHolder(ImageView icon,TextView nameText,CheckBox cb){
		this.icon=icon;
		this.nameText=nameText;
		this.checkBox=cb;
	}
}
