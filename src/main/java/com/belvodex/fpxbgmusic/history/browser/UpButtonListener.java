/*
 * Moves the browser to the parent directory, then scrolls the list to focusPosition, which
 * loadDirectory set to the folder just left.
 */
package com.belvodex.fpxbgmusic.history.browser;

import android.view.View;

class UpButtonListener implements View.OnClickListener {
	final FileBrowser browser;
	
	UpButtonListener(FileBrowser browser){
		this.browser=browser;
	}

	@Override
	public void onClick(View view) {
		browser.goUp();
		if(browser.listView!=null){
			browser.listView.setSelection(browser.focusPosition);
		}
	}

}
