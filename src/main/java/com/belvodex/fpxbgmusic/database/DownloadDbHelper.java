/*
 * Opens mmdd.db at schema version 20 and, when the file is first made, creates DownloadTable with
 * the same columns as CacheTable. DownloadStore holds one of these helpers and asks it for
 * databases.
 */
package com.belvodex.fpxbgmusic.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class DownloadDbHelper extends SQLiteOpenHelper {
	final DownloadStore owner;

	public DownloadDbHelper(DownloadStore owner, Context context) {
		super(context, "mmdd.db", null, 20);
		this.owner = owner;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table DownloadTable("
				+ "download_id integer primary key autoincrement,"
				+ "songname varchar(20)," + "atist varchar(20),"
				+ "album varchar(10)," + "lyricurl varchar(200),"
				+ "d_url varchar(400)," + "fpath varchar(200) not null,"
				+ "d_duration integer ," + "d_size integer,"
				+ "d_status integer," + "d_cachtime integer,"
				+ "m_sid varchar(20) not null) ");

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Moving to any higher version discards every download row, because the table is dropped
		// and recreated empty.
		db.execSQL("drop table if exists DownloadTable");
		onCreate(db);
	}
}
