/*
 * Up button handler: moves the browser to the parent directory, then scrolls the list to the row
 * of the directory the user came from.
 */
package com.belvodex.fpxbgmusic.filebrowser;

import android.view.View;

/**<p>该类实现{@link android.view.View.OnClickListener}</p>
 * 用于FileBrowser类中的“返回”按钮
 * <br>在用户点击被操作view时运行*/
class FileBrowserClickListener implements View.OnClickListener {
	final FileBrowser browser;  
  
    FileBrowserClickListener(FileBrowser browser) {  
        this.browser = browser;  
    } 
	@Override
	public void onClick(View v) {
		 browser.goToParent();
		 if(browser.listView!=null)	browser.listView.setSelection(browser.selectedIndex);//选中返回前所在的目录
	}
}
