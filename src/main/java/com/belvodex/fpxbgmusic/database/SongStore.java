/*
 * Keeps a local song library in AllSongTable. Query methods return cursors that skip songs whose
 * r_duration does not exceed the AppSettings filter. Path lookups give a song's m_sid or favorite
 * flag, and the insert, update and delete methods change rows keyed by m_fpath or m_sid.
 * importLocalSongs ties these together: it reads audio entries from the system MediaStore and, for
 * each file, updates the row with that path or inserts a new one. Every method gets a database
 * from helper, closes it in finally, and logs failures, reporting them by its return value.
 */
package com.belvodex.fpxbgmusic.database;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.provider.MediaStore;

import com.belvodex.fpxbgmusic.util.AppSettings;
import com.belvodex.fpxbgmusic.util.Logger;

import java.io.File;

public class SongStore {

	private SongDbHelper helper;
	/**
	 * readDb and writeDb hold only the database opened by the latest call; each method reassigns
	 * them and closes them.
	 */
	private SQLiteDatabase readDb;
	private SQLiteDatabase writeDb;
	private Context context;
	/**
	 * Shared by the path lookups and setFavoriteByPath, which assign it and close it before
	 * returning.
	 */
	private Cursor cursor;
	private AppSettings settings;

	public SongStore(Context context) {
		this.context = context;
		helper = new SongDbHelper(this, context);
		settings = AppSettings.getInstance();
	}

	/**
	 * Returns the filtered library newest first, by descending m_sid, or null if the query throws.
	 * The filter value is pasted into the SQL text.
	 */
	public Cursor queryAllSongs() {
		Cursor c = null;
		try {
			readDb = helper.getReadableDatabase();
			c = readDb.query("AllSongTable", 
					new String[] { "m_sid", "m_title", "m_artist", "m_album",
									"m_lyrics_path", "m_fpath", "m_data_url",
									"m_favorite", "m_pic_path", "r_duration" }, 
					"r_duration > " + settings.getFilterDuration(), null, null, null, "m_sid DESC");
			// getCount runs the query while readDb is still open. Every other cursor-returning
			// method here does the same.
			c.getCount();
		} catch (Exception e) {
			Logger.logError("BBB", "", e);
		} finally {
			if (readDb != null)
				readDb.close();
		}

		return c;
	}

	public Cursor queryFavoriteSongs() {
		Cursor c = null;
		try {
			readDb = helper.getReadableDatabase();
			// Both values are bound as text. m_favorite and r_duration have integer affinity, so
			// SQLite compares them as numbers, and the bound '1' matches a stored 1.
			c = readDb.rawQuery("select * from AllSongTable where m_favorite = ? and r_duration > ?",
							new String[]{"1", settings.getFilterDuration()});
			c.getCount();
		} catch (Exception e) {
			Logger.logError("BBB", "", e);
		} finally {
			if (readDb != null)
				readDb.close();
		}

		return c;
	}
	
	public Cursor queryByArtist(String artist) {
		Cursor c = null;
		try {
			readDb = helper.getReadableDatabase();
			// m_artist uses NOCASE collation, so the match ignores case. A null artist becomes the
			// text "null" through String.valueOf, and rows come back in no set order.
			c = readDb.query("AllSongTable", 
					new String[] { "m_sid", "m_album", "m_artist",
								   "m_data_url", "m_fpath", "m_title",
								   "m_favorite", "r_duration" },
					"m_artist=? and r_duration>" + settings.getFilterDuration(), 
					new String[] { String.valueOf(artist) }, null, null, null);
			c.getCount();
		} catch (Exception e) {
			Logger.logError("BBB", "", e);
		} finally {
			if (readDb != null)
				readDb.close();
		}

		return c;
	}
	
	public Cursor queryAllSongsByArtist(){
		Cursor c = null;
		try {
			readDb = helper.getReadableDatabase();
			// Sorting uses m_artist's NOCASE collation, so 'abba' and 'ABBA' sort together, both
			// ahead of 'Beck'.
			c = readDb.query("AllSongTable", 
					new String[] { "m_sid", "m_album", "m_artist", "m_data_url",
								   "m_fpath", "m_title", "r_duration" }, 
					"r_duration > " + settings.getFilterDuration(), 
					null, null, null, "m_artist ASC");
			c.getCount();
		} catch (Exception e) {
			Logger.logError("BBB", "", e);
		} finally {
			if (readDb != null)
				readDb.close();
		}

		return c;
	}

	public Cursor querySongById(int id) {
		Cursor c = null;
		try {
			readDb = helper.getReadableDatabase();
			// Returns every column of the row whose m_sid equals id, with id converted to text for
			// binding. The cursor is empty when no row matches.
			c = readDb.rawQuery("select * from AllSongTable where m_sid=?",
					new String[] {"" + id});
			c.getCount();
		} catch (Exception e) {
			Logger.logError("BBB", "", e);
		} finally {
			if (readDb != null)
				readDb.close();
		}

		return c;
	}// end querySongById

	/**
	 * Returns true when at least one row has exactly this m_fpath. A failed query leaves cnt at 0,
	 * which reads as false.
	 */
	public boolean hasSongAtPath(String path) {
		int cnt = 0;
		try {
			// Replaces helper with a fresh SongDbHelper before opening. Later calls that do not
			// replace it use this new one.
			helper = new SongDbHelper(this, context);
			readDb = helper.getReadableDatabase();
			Cursor c = readDb.rawQuery(
					"select * from AllSongTable where m_fpath=?",
					new String[] {path});
			cnt = c.getCount();
			c.close();
		} catch (Exception e) {
			Logger.logError("BBB", "", e);
		} finally {
			if (readDb != null)
				readDb.close();
		}

		if (cnt < 1) {
			return false;
		} else {
			return true;
		}
	}// end hasSongAtPath

	/**
	 * Returns the m_sid of the first row with this path, or -1 when no row matches or the lookup
	 * throws.
	 */
	public int getSongIdByPath(String path) {
		int s = -1;
		try {
			helper = new SongDbHelper(this, context);
			readDb = helper.getReadableDatabase();
			cursor = readDb.rawQuery(
						"select * from AllSongTable where m_fpath=?",
						new String[] {path});

			if (cursor == null || cursor.getCount() == 0) {
				// Returning here still runs finally, which closes cursor and readDb.
				return s;
			}
			cursor.moveToFirst();
			s = cursor.getInt(cursor.getColumnIndex("m_sid"));
			cursor.close();
		} catch (Exception e) {
			Logger.logError("BBB", "", e);
		} finally {
			if (cursor != null)
				cursor.close();
			if (readDb != null)
				readDb.close();
		}
		return s;
	}// end getSongIdByPath

	/**
	 * Returns the first matching row's m_favorite, so a song missing from the table, or a failed
	 * lookup, reads as 0.
	 */
	public int getFavoriteByPath(String path) {
		int s = 0;
		try {
			helper = new SongDbHelper(this, context);
			readDb = helper.getReadableDatabase();
			cursor = readDb.rawQuery(
						"select * from AllSongTable where m_fpath=?",
						new String[] {path});

			if (cursor == null || cursor.getCount() == 0) {
				return s;
			}
			cursor.moveToFirst();
			s = cursor.getInt(cursor.getColumnIndex("m_favorite"));
			cursor.close();
		} catch (Exception e) {
			Logger.logError("BBB", "", e);
		} finally {
			if (cursor != null)
				cursor.close();
			if (readDb != null)
				readDb.close();
		}
		return s;
	}// end getFavoriteByPath
	
	public Cursor querySongByDataUrl(String dataUrl) {
		Cursor c = null;
		try {
			// A null dataUrl returns null without opening a database, because rawQuery rejects
			// null bind arguments.
			if(dataUrl != null){
				helper = new SongDbHelper(this, context);
				readDb = helper.getReadableDatabase();
				c = readDb.rawQuery(
						"select * from AllSongTable where m_data_url=?",
						new String[] { dataUrl });
				c.getCount();
			}
		} catch (Exception e) {
			Logger.logError("BBB", "", e);
		} finally {
			if (readDb != null)
				readDb.close();
		}
		return c;
	}

	/**
	 * Returns the number of rows deleted for this path, or -1 when the delete throws. finally
	 * still closes writeDb after the early return in catch.
	 */
	public int deleteByPath(String path) {
		int s = -1;
		try {
			helper = new SongDbHelper(this, context);
			writeDb = helper.getWritableDatabase();
			String args[] = {path};
			s = writeDb.delete("AllSongTable", "m_fpath=?", args);

		} catch (Exception e) {
			Logger.logError("BBB", "", e);
			return s;
		} finally {
			if (writeDb != null)
				writeDb.close();
		}
		return s;
	}// end deleteByPath

	/**
	 * Works like deleteByPath but is keyed by m_sid; for example, id 7 is bound as "7".
	 */
	public int deleteById(int id) {
		int s = -1;
		try {
			helper = new SongDbHelper(this, context);
			writeDb = helper.getWritableDatabase();
			String args[] = {"" + id};
			s = writeDb.delete("AllSongTable", "m_sid=?", args);

		} catch (Exception e) {
			Logger.logError("BBB", "", e);
			return s;
		} finally {
			if (writeDb != null)
				writeDb.close();
		}
		return s;
	}// end deleteById

	/**
	 * Overwrites every listed column of the rows whose m_fpath equals tpath, nulls included.
	 * Passing null for the lyrics path, picture path or data url therefore clears those columns.
	 * Returns the rows changed, or -1 on error.
	 */
	public int updateSong(String tname, String tartist, String talbum,
			String tlrcfolderpath, String tpath, String tpicpath,
			String dataUrl, Integer duration, Integer sysId) {
		int s = -1;
		try {
			helper = new SongDbHelper(this, context);
			writeDb = helper.getWritableDatabase();

			ContentValues values = new ContentValues();
			values.put("m_title", tname);
			values.put("m_artist", tartist);
			values.put("m_album", talbum);
			values.put("m_lyrics_path", tlrcfolderpath);
			values.put("m_fpath", tpath);
			values.put("m_album", talbum);
			values.put("m_pic_path", tpicpath);
			values.put("m_data_url", dataUrl);
			values.put("r_duration", duration);
			values.put("_sysid", sysId);

			s = writeDb.update("AllSongTable", values, "m_fpath=?",
					new String[] {tpath});
		} catch (Exception e) {
			Logger.logError("BBB", "", e);
		} finally {
			if (writeDb != null)
				writeDb.close();
		}
		return s;
	}// end updateSong

	/**
	 * Changes only the title, artist and album of rows with this path, using the helper already
	 * held. Returns the number of rows changed, or -1.
	 */
	public int updateTags(String tname, String tartist, String talbum,
			String tlrcfolderpath, String tpath) {
		int s = -1;
		try {
			writeDb = helper.getWritableDatabase();

			ContentValues values = new ContentValues();
			values.put("m_title", tname);
			values.put("m_artist", tartist);
			values.put("m_album", talbum);

			String args[] = {tpath};
			s = writeDb.update("AllSongTable", values, "m_fpath=?", args);
		} catch (Exception e) {
			Logger.logError("BBB", "", e);
		} finally {
			if (writeDb != null)
				writeDb.close();
		}
		return s;
	}// end updateTags

	/**
	 * Same as updateTags, but also writes m_genres.
	 */
	public int updateTagsWithGenre(String tname, String tartist, String talbum,
			String genre, String tlrcfolderpath, String tpath) {
		int s = -1;
		try {
			writeDb = helper.getWritableDatabase();

			ContentValues values = new ContentValues();
			values.put("m_title", tname);
			values.put("m_artist", tartist);
			values.put("m_album", talbum);
			values.put("m_genres", genre);
			String args[] = {tpath};
			s = writeDb.update("AllSongTable", values, "m_fpath=?", args);
		} catch (Exception e) {
			Logger.logError("BBB", "", e);
		} finally {
			if (writeDb != null)
				writeDb.close();
		}
		return s;
	}// end updateTagsWithGenre

	/**
	 * Runs the same update on the named table, which must have m_title, m_artist, m_album,
	 * m_genres and m_fpath columns. The table name goes into the SQL unbound.
	 */
	public int updateTagsInTable(String tablename, String tname,
			String tartist, String talbum, String genre, String tlrcfolderpath,
			String tpath) {
		int s = -1;
		try {
			writeDb = helper.getWritableDatabase();

			ContentValues values = new ContentValues();
			values.put("m_title", tname);
			values.put("m_artist", tartist);
			values.put("m_album", talbum);
			values.put("m_genres", genre);
			String args[] = {tpath};
			s = writeDb.update(tablename, values, "m_fpath=?", args);
		} catch (Exception e) {
			Logger.logError("BBB", "", e);
		} finally {
			if (writeDb != null)
				writeDb.close();
		}
		return s;
	}// end updateTagsInTable

	/**
	 * Looks up the m_sid for this path, then sets m_favorite on the row with that id. Returns the
	 * rows changed, or -1 on error.
	 */
	public int setFavoriteByPath(int favorite, String path) {
		int r = -1;
		// Stays -2 when no row has the path, and the update then targets m_sid -2.
		int id = -2;
		try {
			readDb = helper.getWritableDatabase();
			cursor = readDb.rawQuery(
					"select * from AllSongTable where m_fpath=?",
					new String[] {path});

			if (cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();
				id = cursor.getInt(cursor.getColumnIndex("m_sid"));
				cursor.close();
			}
			cursor.close();

			writeDb = helper.getWritableDatabase();

			ContentValues values = new ContentValues();
			values.put("m_favorite", favorite);
			String args[] = {id + ""};

			r = writeDb.update("AllSongTable", values, "m_sid=?", args);
		} catch (Exception e) {
			Logger.logError("BBB", "", e);
		} finally {
			if (writeDb != null)
				writeDb.close();
			if (readDb != null)
				readDb.close();
		}
		return r;
	}// end setFavoriteByPath

	/**
	 * Sets m_favorite on the row with this m_sid and returns how many rows changed, which is 0 if
	 * the id is absent.
	 */
	public int setFavoriteById(int favorite, int id) {
		int r = -1;
		try {
			writeDb = helper.getWritableDatabase();

			ContentValues values = new ContentValues();
			values.put("m_favorite", favorite);
			String args[] = {id + ""};

			r = writeDb.update("AllSongTable", values, "m_sid=?", args);
		} catch (Exception e) {
			Logger.logError("BBB", "", e);
		} finally {
			if (writeDb != null)
				writeDb.close();
		}
		return r;
	}// end setFavoriteById

	// returns the row id of the new song
	public long insertSong(String tname, String tartist, String talbum,
			String tlrcfolderpath, String tpath, String tpicpath,
			String dataUrl, Integer duration) {
		// A result of -1 means the insert failed. _sysid and m_genres stay null, and m_favorite
		// takes its default of 0.
		long r = -1;
		try {
			writeDb = helper.getWritableDatabase();

			ContentValues values = new ContentValues();
			values.put("m_title", tname);
			values.put("m_artist", tartist);
			values.put("m_album", talbum);
			values.put("m_lyrics_path", tlrcfolderpath);
			values.put("m_fpath", tpath);
			values.put("m_album", talbum);
			values.put("m_pic_path", tpicpath);
			values.put("m_data_url", dataUrl);
			values.put("r_duration", duration);

			r = writeDb.insert("AllSongTable", null, values);

		} catch (Exception e) {
			Logger.logError("BBB", "", e);
		} finally {
			if (writeDb != null)
				writeDb.close();
		}

		return r;
	}// end insertSong
	
	/**
	 * Works like insertSong but also stores sysId in _sysid; importLocalSongs passes the
	 * MediaStore _ID here.
	 */
	public long insertSongWithSysId(String tname, String tartist, String talbum,
			String tlrcfolderpath, String tpath, String tpicpath,
			String dataUrl, Integer duration, Integer sysId) {
		long r = -1;
		try {
			writeDb = helper.getWritableDatabase();

			ContentValues values = new ContentValues();
			values.put("m_title", tname);
			values.put("m_artist", tartist);
			values.put("m_album", talbum);
			values.put("m_lyrics_path", tlrcfolderpath);
			values.put("m_fpath", tpath);
			values.put("m_album", talbum);
			values.put("m_pic_path", tpicpath);
			values.put("m_data_url", dataUrl);
			values.put("r_duration", duration);
			values.put("_sysid", sysId);

			r = writeDb.insert("AllSongTable", null, values);

		} catch (Exception e) {
			Logger.logError("BBB", "", e);
		} finally {
			if (writeDb != null)
				writeDb.close();
		}

		return r;
	}// end insertSongWithSysId
	
	/**
	 * Works like insertSong but also stores genre in m_genres.
	 */
	public long insertSongWithGenres(String tname, String tartist,
			String talbum, String tlrcfolderpath, String tpath, String tpicpath,
			String dataUrl, Integer duration, String genre) {
		long r = -1;
		try {
			writeDb = helper.getWritableDatabase();

			ContentValues values = new ContentValues();
			values.put("m_title", tname);
			values.put("m_artist", tartist);
			values.put("m_album", talbum);
			values.put("m_lyrics_path", tlrcfolderpath);
			values.put("m_fpath", tpath);
			values.put("m_album", talbum);
			values.put("m_genres", genre);
			values.put("m_pic_path", tpicpath);
			values.put("m_data_url", dataUrl);
			values.put("r_duration", duration);

			r = writeDb.insert("AllSongTable", null, values);

		} catch (Exception e) {
			Logger.logError("BBB", "", e);
		} finally {
			if (writeDb != null)
				writeDb.close();
		}

		return r;
	}// end insertSongWithGenres
	
	/**
	 * Inserts into the named table with an explicit m_sid. In AllSongTable, an id already in use
	 * conflicts with the primary key, so insert returns -1.
	 */
	public long insertSongIntoTable(String tablename, int id, String tname,
			String tartist, String talbum, String tlrcfolderpath, String tpath,
			String tpicpath, String dataUrl, Integer duration, String genre) {
		long r = -1;
		try {
			writeDb = helper.getWritableDatabase();

			ContentValues values = new ContentValues();
			values.put("m_sid", id);
			values.put("m_title", tname);
			values.put("m_artist", tartist);
			values.put("m_album", talbum);
			values.put("m_lyrics_path", tlrcfolderpath);
			values.put("m_fpath", tpath);
			values.put("m_album", talbum);
			values.put("m_genres", genre);
			values.put("m_pic_path", tpicpath);
			values.put("m_data_url", dataUrl);
			values.put("r_duration", duration);

			r = writeDb.insert(tablename, null, values);
		} catch (Exception e) {
			Logger.logError("BBB", "", e);
		} finally {
			if (writeDb != null)
				writeDb.close();
		}

		return r;
	}// end insertSongIntoTable

	/**
	 * Imports device audio and returns how many rows the filtered library gained. Returns -1 when
	 * external storage is not mounted or anything throws.
	 */
	public int importLocalSongs() {
		// This column order fixes the indexes read below: 0 title, 1 duration, 2 artist, 3 _ID, 4
		// display name, 5 album, 6 file path.
		String[] columns = { MediaStore.Audio.Media.TITLE,
				MediaStore.Audio.Media.DURATION,
				MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media._ID,
				MediaStore.Audio.Media.DISPLAY_NAME,
				MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DATA };
		// Only entries with a file path and a duration above the AppSettings filter are returned.
		String condition = MediaStore.Audio.Media.DATA + " is not null"
							+ " and "
							+ MediaStore.Audio.Media.DURATION
							+ " > "
							+ settings.getFilterDuration();
		int previousRows = -1;
		int insertedRows = -1;

		try {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				Cursor cu = context.getContentResolver().query(
						MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 
						columns, condition, null,
						MediaStore.Audio.Media._ID + " DESC");
				// A second SongStore does the counting and writing, so the loop reassigns its
				// fields, not this object's.
				SongStore ss = new SongStore(context);
				Cursor ct = ss.queryAllSongs();

				// previousRows counts the filtered library rows before the import. For example, 40
				// rows before and 43 after gives insertedRows 3; songs that were only updated add
				// nothing.
				previousRows = ct.getCount();
				ct.close();

				if (cu == null || cu.getCount() == 0) {
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setMessage("No Songs...").setPositiveButton("Confirm",	null);
					builder.create().show();
				}

				if (cu != null) {
					// moveToFirst puts the cursor on the first entry. The loop then advances once
					// per entry on both branches, so pass i reads entry i.
					cu.moveToFirst();
				}
				for (int i = 0; i < cu.getCount(); i++) {
					String filePath = cu.getString(6);
					File file = new File(filePath);

					// skip missing or empty files and songs shorter than 5 seconds
					if (filePath == null || !file.exists() || file.length() == 0 
							|| cu.getInt(1) < 5000) {
						cu.moveToNext();
					} else {
						// Works as an upsert by path: an existing row is overwritten with fresh
						// tags, duration and _ID, and a new path gets a new row. Each of these
						// calls opens and closes its own database.
						if (ss.hasSongAtPath(filePath)) {
							ss.updateSong(cu.getString(0), cu.getString(2), cu.getString(5),
										null, cu.getString(6), null, null,
										cu.getInt(1),
										cu.getInt(cu.getColumnIndex("_id")));
						} else {
							ss.insertSongWithSysId(cu.getString(0),
									cu.getString(2), cu.getString(5), null,
									cu.getString(6), null, null, cu.getInt(1),
									cu.getInt(cu.getColumnIndex("_id")));
						}
						cu.moveToNext();
					}
				}
				cu.close();

				// Counting again with the same filter gives currentRows, so the difference is the
				// net number of new rows above the filter.
				ct = ss.queryAllSongs();
				int currentRows = ct.getCount();
				insertedRows = currentRows - previousRows;
				ct.close();
			} else {
				Logger.logError("allsongopenhelper", "SD card not exist");
			}
		} catch (Exception e) {
			Logger.logError("BBB", "", e);
			insertedRows = -1;
		}

		return insertedRows;
	}// end importLocalSongs
}// end class SongStore
