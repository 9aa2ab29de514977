/*
 * Copies a row check box's state into the FileItem at the position stored as the check box's id.
 * FileListAdapter.bindRow sets that id before attaching this listener.
 */
package com.belvodex.fpxbgmusic.history.browser;

import android.widget.CompoundButton;

class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
	final FileListAdapter adapter;
	
	CheckChangeListener(FileListAdapter adapter){
		this.adapter=adapter;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(isChecked){
			((FileItem)adapter.getItem(buttonView.getId())).selected=true;
		}else{
			((FileItem)adapter.getItem(buttonView.getId())).selected=false;
		}
	}

}
