/*
 * Runnable that deletes the current download completely. It looks up the row for the listener's
 * pager.downloadId and removes the file named in _data if it exists as a regular file. It then
 * deletes the download row and every child-task row with that TASK_ID. If the row is not found,
 * nothing is deleted.
 */
package com.belvodex.fpxbgmusic;

import android.database.Cursor;
import android.net.Uri;

import com.belvodex.fpxbgmusic.downloading.ChildTaskColumns;
import com.belvodex.fpxbgmusic.downloading.DownloadConstants;

import java.io.File;

class DeleteDownloadTask implements Runnable {
	final DProgressCancelClickListener listener;
	
	DeleteDownloadTask(DProgressCancelClickListener listener){
		this.listener = listener;
	}
	
	@Override
	public void run() {
		Cursor c = listener.pager.resolver.query(Uri.parse(DownloadConstants.CONTENT_URI+"/"+listener.pager.downloadId), null, null, null, null);
		String fileName = null;
		if (c != null) {
			c.moveToFirst();
			if (!c.isAfterLast()) {
				fileName = c.getString(c
						.getColumnIndex("_data"));
				// Only the file path is needed from the row, so the cursor is closed before the
				// deletes.
				c.close();
				if (fileName != null) {
					File f = new File(fileName);
					if (f.exists()&&f.isFile()) 
						f.delete();
				}
				listener.pager.resolver.delete(Uri.parse(DownloadConstants.CONTENT_URI
						+ "/" + listener.pager.downloadId), null, null);
				listener.pager.resolver.delete(
						ChildTaskColumns.CONTENT_URI,
						ChildTaskColumns.TASK_ID+"=?", new String[]{listener.pager.downloadId+""});
			}
			if(c!=null)
				c.close();
		}

	}

}
