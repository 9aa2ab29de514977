/*
 * Click handler that writes control 0 to the row for pager.downloadId. Control 0 is the value
 * DownloadNotifier requires when it lists active downloads. Other columns and the child-task rows
 * are left unchanged.
 */
package com.belvodex.fpxbgmusic;

import android.content.ContentValues;
import android.net.Uri;
import android.view.View;

import com.belvodex.fpxbgmusic.downloading.DownloadConstants;

class StartDownloadListener implements View.OnClickListener {
	final DProgressPager pager;

	StartDownloadListener(DProgressPager dpager) {
		this.pager = dpager;
	}

	@Override
	public void onClick(View v) {
		ContentValues values = new ContentValues();
		values.put("control", 0);
		pager.resolver.update(
				Uri.parse(DownloadConstants.CONTENT_URI + "/" + pager.downloadId),
				values, null, null);
	}

}
