/*
 * Opens the SQLite file named in the constructor and creates the single play-history table on
 * first use. Any version change drops that table and rebuilds it empty. HistoryStore builds a new
 * helper for every operation.
 */
package com.belvodex.fpxbgmusic.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class HistoryDbHelper extends SQLiteOpenHelper {
	final HistoryStore store;

	public HistoryDbHelper(HistoryStore store,Context ctx){
		// At version 20, raising this number runs onUpgrade, which discards every stored row.
		super(ctx, "mmdh.db", null, 20);
		this.store=store;
		
	}
	
	@Override
	public void onCreate(SQLiteDatabase db){
		String sql="create table historyTable (hp_id integer primary key autoincrement,"
				+ "m_sid integer not null," 
				+ "hp_songname varchar(20)," 
				+ "hp_atist varchar(20)," 
				+ "hp_album varchar(100)," 
				+ "hp_lyricurl varchar(200)," 
				+ "hp_timestamp integer not null," 
				+ "hp_fpath varchar(200))";
		db.execSQL(sql);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db,int oldVersion,int newVersion){
		db.execSQL("drop table if exists historyTable");
		this.onCreate(db);
	}
}
