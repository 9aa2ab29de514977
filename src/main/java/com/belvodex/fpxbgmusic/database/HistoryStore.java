/*
 * Reads and writes rows of historyTable, building a fresh HistoryDbHelper for each call and
 * closing the database in each finally block. Every method catches exceptions, prints them and
 * returns its default: null for the queries and -1 for the writes. The two query methods return
 * cursors after their database has been closed, so they call getCount first to make the query run
 * while the database is still open.
 */
package com.belvodex.fpxbgmusic.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class HistoryStore {
	/**
	 * db is shared by both queries and update, and writedb by the deletes and insert. Each call
	 * reassigns its field before use.
	 */
	private SQLiteDatabase db=null;
	private SQLiteDatabase writedb=null;
	private Context ctx;
	private HistoryDbHelper helper=null;
	private HistoryDbHelper readhelper=null;
	
	public HistoryStore(Context ctx){
		this.ctx=ctx;
	}
	
	public Cursor queryHistory(){
		Cursor cur=null;
		try{
			helper=new HistoryDbHelper(this, ctx);
			db=helper.getReadableDatabase();
			String[] columns=new String[]{
				"hp_id",
				"m_sid",
				"hp_album",
				"hp_atist",
				"hp_fpath",
				"hp_songname",
				"hp_timestamp"
			};
			// Oldest plays come first.
			String orderBy="hp_timestamp ASC";	
			cur=db.query("historyTable", columns, null, null, null, null, orderBy);
			// Forces the lazily filled cursor to execute now, before finally closes the database.
			cur.getCount();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(db!=null){
				db.close();
			}
		}
		return cur;
	}
	public Cursor queryWhere(String[] columns,String selection,String[] values){
		Cursor cur=null;
		try{
			readhelper=new HistoryDbHelper(this, ctx);
			db=readhelper.getReadableDatabase();
			// selection is a single column name, so "m_sid" becomes "m_sid=?", and values must
			// hold exactly one argument for it.
			selection=selection+"=?";
			cur=db.query("historyTable", columns, selection, values, null, null, null);
			cur.getCount();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(db!=null){
				db.close();
			}
		}
		return cur;
	}
	public int deleteById(int id){
		int result=-1;
		try{
			HistoryDbHelper helper=new HistoryDbHelper(this, ctx);
			writedb=helper.getWritableDatabase();
			String whereClause="hp_id=?";
			// The int id is turned into text for the bound argument, so 7 becomes "7".
			String[] whereArgs=new String[]{
				id+""
			};
			// result is the number of rows removed, which is 0 when no row has that id.
			result=writedb.delete("historyTable", whereClause, whereArgs);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(writedb!=null){
				writedb.close();
			}
		}
		return result;
	}
	
	public int deleteByPath(String path){
		int result=-1;
		try{
			HistoryDbHelper helper=new HistoryDbHelper(this, ctx);
			writedb=helper.getWritableDatabase();
			String whereClause="hp_fpath=?";
			String[] whereArgs=new String[]{
				path
			};
			// Every row whose stored path equals path is removed, and the count is returned.
			result=writedb.delete("historyTable", whereClause, whereArgs);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(writedb!=null){
				writedb.close();
			}
		}
		return result;	
	}
	
	/**
	 * The database is kept in the db field, which finally closes. Returns the number of rows
	 * changed, or -1 if the update threw.
	 */
	public int update(ContentValues cv,String selection,String[] selectionArgs){
		int result=-1;
		try{
			HistoryDbHelper helper=new HistoryDbHelper(this, ctx);
			this.db=helper.getWritableDatabase();
			// As in queryWhere, selection names one column, so "hp_fpath" becomes "hp_fpath=?" and
			// is matched against selectionArgs[0].
			selection=selection+"=?";
			result=this.db.update("historyTable", cv, selection, selectionArgs);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(db!=null){
				db.close();
			}
		}
		return result;
	}
	
	/**
	 * Returns the new row id, or -1 if opening the database or inserting failed.
	 */
	public long insert(int sid,String songname,String artist,String album,String lyricurl,String fpath,long timestamp){
		long result=-1;
		try{
			HistoryDbHelper helper=new HistoryDbHelper(this, ctx);
			writedb=helper.getWritableDatabase();
			ContentValues cv=new ContentValues();
			cv.put("m_sid", sid);
			cv.put("hp_songname", songname);
			cv.put("hp_atist", artist);
			cv.put("hp_album", album);
			cv.put("hp_lyricurl", lyricurl);
			cv.put("hp_fpath", fpath);
			// hp_timestamp is the order key of queryHistory. Both m_sid and hp_timestamp are not
			// null columns, and hp_id is assigned by autoincrement.
			cv.put("hp_timestamp", timestamp);
			result=writedb.insert("historyTable", null, cv);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(writedb!=null){
				writedb.close();
			}
		}
		return result;
	}
}
