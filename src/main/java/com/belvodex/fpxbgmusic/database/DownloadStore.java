/*
 * Reads and changes rows of DownloadTable through one DownloadDbHelper made in the constructor.
 * Each method gets a database from the helper, runs one statement and closes it in finally,
 * keeping it in readDb or writeDb, which every call overwrites. The query hides rows whose
 * d_duration does not exceed the AppSettings filter. Failures are printed and reported only
 * through the return value.
 */
package com.belvodex.fpxbgmusic.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belvodex.fpxbgmusic.util.AppSettings;
import com.belvodex.fpxbgmusic.util.Logger;

public class DownloadStore {

	private DownloadDbHelper helper;
	private SQLiteDatabase readDb;
	private SQLiteDatabase writeDb;
	private AppSettings settings;

	public DownloadStore(Context context) {
		helper = new DownloadDbHelper(this, context);
		settings = AppSettings.getInstance();
	}

	public Cursor queryDownloads() {
		Cursor c = null;

		try {
			readDb = helper.getReadableDatabase();
			// Newest downloads come first, by descending download_id. The filter value is pasted
			// into the SQL text rather than bound.
			c = readDb.query("DownloadTable", new String[] { "download_id",
					"songname", "atist", "album", "lyricurl", "d_duration",
					"fpath", "d_url", "m_sid" }, "d_duration > "
					+ settings.getFilterDuration(), null, null, null,
					"download_id DESC");
			// Calling getCount makes the cursor run its query now, while readDb is still open. If
			// the query throws, c stays null and null is returned.
			c.getCount();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (readDb != null)
				readDb.close();
		}
		return c;
	}// end queryDownloads

	/**
	 * Returns how many rows had exactly this fpath: 0 if none, -1 if opening or deleting throws.
	 * removeByPath behaves the same way.
	 */
	public int deleteByPath(String fpath) {
		int r = -1;
		try {
			writeDb = helper.getWritableDatabase();
			String[] args = { fpath };
			r = writeDb.delete("DownloadTable", "fpath=?", args);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (writeDb != null)
				writeDb.close();
		}
		return r;
	}// end deleteByPath

	public int removeByPath(String fpath) {
		int r = -1;
		try {
			writeDb = helper.getWritableDatabase();

			String[] args = { fpath };
			r = writeDb.delete("DownloadTable", "fpath=?", args);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (writeDb != null)
				writeDb.close();
		}
		return r;
	}// end removeByPath

	/**
	 * Sets the given columns on every row with this fpath and returns the row count. A result of 0
	 * means either no match or an exception.
	 */
	public int updateByPath(ContentValues values, String fpath) {
		int r = 0;
		try {
			writeDb = helper.getWritableDatabase();

			r = writeDb.update("DownloadTable", values, "fpath=?",
					new String[] { fpath });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (writeDb != null)
				writeDb.close();
		}

		return r;
	}// end updateByPath

	/**
	 * Returns the new download_id, or -1 on failure. A null fpath breaks the column's not-null
	 * rule, so insert then returns -1.
	 */
	public long insertDownload(String name, String artist, String album,
			String url, String fpath, String dataurl, long sid, int d_duration,
			int d_size, int flag, long createtime) {
		long r = -1;
		try {
			Logger.logInfo("AAA", d_duration + "D_DURATION");
			writeDb = helper.getWritableDatabase();

			ContentValues values = new ContentValues();
			values.put("songname", name);
			values.put("atist", artist);
			values.put("album", album);
			values.put("lyricurl", url);
			values.put("fpath", fpath);
			values.put("d_url", dataurl);
			values.put("m_sid", sid);
			values.put("d_duration", d_duration);
			r = writeDb.insert("DownloadTable", null, values);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (writeDb != null)
				writeDb.close();
		}

		return r;
	}// end insertDownload
}
