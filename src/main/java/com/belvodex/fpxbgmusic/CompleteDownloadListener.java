/*
 * Re-creates the current download from its stored metadata. It reads the row for pager.downloadId
 * and deletes any regular file at its _data path. It then copies uri, hint, mimetype, title,
 * artist and album into new values, deletes that row and its child-task rows, and inserts the
 * values as a new row. When the row exists, the pager is finished whether or not these steps
 * succeed.
 */
package com.belvodex.fpxbgmusic;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;

import com.belvodex.fpxbgmusic.downloading.ChildTaskColumns;
import com.belvodex.fpxbgmusic.downloading.DownloadConstants;
import com.belvodex.fpxbgmusic.util.Logger;

import java.io.File;

class CompleteDownloadListener implements View.OnClickListener {

	/**
	 * Supplies the resolver, download id, preferences and finish call that onClick relies on.
	 */
	final DProgressPager pager;
	
	CompleteDownloadListener(DProgressPager dp){
		pager = dp;
	}
	
	@Override
	public void onClick(View v) {
		ContentValues values = new ContentValues();
		Cursor c = pager.resolver.query(Uri.parse(DownloadConstants.CONTENT_URI
				+ "/" + pager.downloadId), null, null, null,
				null);
		// A null cursor or an empty result changes nothing and leaves the pager open.
		if (c != null) {
			c.moveToFirst();
			if (!c.isAfterLast()) {
				try{
				String fileName = c.getString(c
						.getColumnIndex("_data"));
					if (fileName != null) {
						File f = new File(fileName);
						if (f.exists()&&f.isFile()) 
							f.delete();
					}
					// Every value is read from the cursor before the old row is deleted below.
					values.put("uri", c
							.getString(c
									.getColumnIndex("uri")));
					values.put("hint",
							c.getString(c
									.getColumnIndex("hint")));
					values.put(
							"mimetype",
							c.getString(c
									.getColumnIndex("mimetype")));
					// Control 0 matches the filter DownloadNotifier uses to list active downloads.
					values.put("control", 0);
					values.put("title",
							c.getString(c
									.getColumnIndex("title")));
					values.put(
							"artist",
							c.getString(c
									.getColumnIndex("artist")));
					values.put("album",
							c.getString(c
									.getColumnIndex("album")));
					// The subtask count comes from the threadnum preference, stored as a string
					// with default "3". A non-numeric value throws here, before any delete, so the
					// old row is kept and the error is only logged.
					values.put("remsubtask", Integer
							.parseInt(pager.preferences
									.getString("threadnum", "3")));
					// The parent row and its child-task rows matched on TASK_ID are both removed
					// before the insert, so no old segment rows remain under this id.
					pager.resolver.delete(
							Uri.parse(DownloadConstants.CONTENT_URI
									+ "/" + pager.downloadId), null,
							null);
					pager.resolver.delete(
							ChildTaskColumns.CONTENT_URI,
							ChildTaskColumns.TASK_ID + "=?",
							new String[] { pager.downloadId + "" });
					pager.resolver.insert(
							DownloadConstants.CONTENT_URI, values);
				}catch(Exception ex){
					Logger.logError("samplemusicplayer", ex.toString());
				}finally{
					// Runs even after a logged exception, so the pager always closes once a row
					// was found.
					pager.finish();
					c.close();
				}
			} else {
				c.close();
			}
		}

	}
	

}
