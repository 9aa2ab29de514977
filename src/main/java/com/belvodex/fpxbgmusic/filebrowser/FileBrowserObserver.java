/*
 * Adapter observer that, on each data change, refreshes FileBrowser's writable flag for the
 * directory now shown.
 */
package com.belvodex.fpxbgmusic.filebrowser;

import android.database.DataSetObserver;

/**该类继承{@link android.database.DataSetObserver}
 *	由此重写onChanged()方法,用于当Adapter器的数据集发生改变时作出反应。
 * */
class FileBrowserObserver extends DataSetObserver {

	final FileBrowser browser;

    FileBrowserObserver(FileBrowser browser) {
        this.browser = browser;
    }

	@Override
    public void onChanged() {
        super.onChanged();
        browser.updateWritable();
    }
	
}
