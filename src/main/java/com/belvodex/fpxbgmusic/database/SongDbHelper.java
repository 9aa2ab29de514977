/*
 * Opens mmdf.db at schema version 20 and creates AllSongTable, the song library keyed by an
 * autoincrement m_sid. SongStore makes these helpers.
 */
package com.belvodex.fpxbgmusic.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class SongDbHelper extends SQLiteOpenHelper {
	final SongStore owner;

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		if (!db.isReadOnly()) {
			db.execSQL("PRAGMA foreign_keys=ON;");
		}
	}

	public SongDbHelper(SongStore owner, Context context) {
		super(context, "mmdf.db", null, 20);
		this.owner = owner;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// COLLATE NOCASE on title, artist and genres makes = and ORDER BY on those columns ignore
		// ASCII case, so 'Adele' matches 'adele'. New rows get m_favorite 0.
		db.execSQL("create table AllSongTable("
				+ "m_sid integer primary key autoincrement,"
				+ "m_title varchar(20) COLLATE NOCASE,"
				+ "m_artist varchar(20) COLLATE NOCASE,"
				+ "m_album varchar(10)," + "r_duration integer,"
				+ "m_fpath varchar(200)," + "m_lyrics_path varchar(200),"
				+ "m_pic_path varchar(200)," + "m_data_url varchar(400),"
				+ "m_custom_list varchar(400),"
				+ "m_favorite integer default 0," + "_sysid integer,"
				+ "m_genres varchar(20) COLLATE NOCASE,"
				+ "download_id varchar(20))");

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("drop table if exists AllSongTable");
		onCreate(db);
	}
}
