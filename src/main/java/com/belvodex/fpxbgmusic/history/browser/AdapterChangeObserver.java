/*
 * Refreshes the browser's writable flag each time the file list adapter reports a data change,
 * such as after a directory load.
 */
package com.belvodex.fpxbgmusic.history.browser;

import android.database.DataSetObserver;

class AdapterChangeObserver extends DataSetObserver {
	final FileBrowser browser;
	
	AdapterChangeObserver(FileBrowser browser){
		super();
		this.browser=browser;
	}
	
	@Override
	public void onChanged(){
		super.onChanged();
		browser.updateWritable();
	}
}
