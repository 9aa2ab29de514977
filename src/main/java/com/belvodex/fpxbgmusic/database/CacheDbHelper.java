/*
 * Opens the SQLite file mmdc.db at schema version 20 and creates its one table, CacheTable, when
 * the file is first made. CacheStore builds a new helper for each write.
 */
package com.belvodex.fpxbgmusic.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class CacheDbHelper extends SQLiteOpenHelper {
	final CacheStore owner;

	public CacheDbHelper(CacheStore owner, Context context) {
		super(context, "mmdc.db", null, 20);
		this.owner = owner;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		db.execSQL("create table CacheTable("
				+ "download_id integer primary key autoincrement,"
				+ "songname varchar(20)," + "atist varchar(20),"
				+ "album varchar(10)," + "lyricurl varchar(200),"
				+ "d_url varchar(400)," + "fpath varchar(200) not null,"
				+ "d_duration integer," + "d_size integer,"
				+ "d_status integer," + "d_cachtime integer,"
				+ "m_sid varchar(20) not null) ");

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Moving to any higher version drops CacheTable with all its rows and rebuilds it empty.
		db.execSQL("drop table if exists CacheTable");
		onCreate(db);
	}
}
