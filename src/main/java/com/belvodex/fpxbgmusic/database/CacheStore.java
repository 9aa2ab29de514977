/*
 * Writes song records into CacheTable. Each insert creates a new CacheDbHelper and closes the
 * database it opened once the insert ends.
 */
package com.belvodex.fpxbgmusic.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class CacheStore {

	private SQLiteDatabase database;
	private Context context;

	public CacheStore(Context context) {
		this.context = context;
	}

	/**
	 * Returns the new row's download_id, or -1 when the insert fails or throws. Only the columns
	 * put below are filled, so d_size, d_status and d_cachtime stay null in the new row.
	 */
	public long insertCache(String name, String artist, String album,
			String url, String fpath, String dataurl, long sid, int d_duration,
			int d_size, int flag, long createtime) {
		long r = -1;
		try {
			database = new CacheDbHelper(this, context).getWritableDatabase();

			ContentValues values = new ContentValues();
			values.put("songname", name);
			values.put("atist", artist);
			values.put("album", album);
			values.put("lyricurl", url);
			values.put("fpath", fpath);
			values.put("d_url", dataurl);
			values.put("m_sid", sid);
			values.put("d_duration", d_duration);
			r = database.insert("CacheTable", null, values);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (database != null)
				database.close();
		}

		return r;
	}// end insertCache
}
