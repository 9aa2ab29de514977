/*
 * Backs the download queue with a SQLite database exposed as a content provider: mdq holds one row
 * per download and mdqchild holds rows tied to a download through a task id column. Each call
 * first maps its URI through uriMatcher to the whole queue, one queue row by numeric id, or the
 * child table, then runs the matching SQLite operation through dbHelper. Queue inserts and queue
 * updates that carry a control value start DownloadService, and queue changes notify observers
 * registered on the cursors that query returns. Insert, query, update and delete catch their own
 * failures and report them as a null result or a count of 0 instead of throwing.
 */
package com.belvodex.fpxbgmusic.downloading;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.belvodex.fpxbgmusic.util.Logger;

/**
 * Content provider that stores the download queue ("mdq") and the child tasks
 * of each download ("mdqchild").
 */
public class DownloadQueueProvider extends ContentProvider {

	/**
	 * Codes uriMatcher returns; every CRUD method switches on them to pick the table and how to
	 * build the WHERE clause.
	 */
	static final int DOWNLOADS = 1;
	static final int DOWNLOADS_ID = 2;
	static final int DOWNLOADS_CHILD = 3;

	/**
	 * NO_MATCH (-1) is the value match() returns for any URI none of the patterns below accept.
	 */
	private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		uriMatcher.addURI("com.belvodex.fpxbgmusic.mdq", "mdq", DOWNLOADS);
		// The # wildcard accepts only digits, so "mdq/42" matches DOWNLOADS_ID, and the methods
		// read the id back from path segment 1.
		uriMatcher.addURI("com.belvodex.fpxbgmusic.mdq", "mdq/#", DOWNLOADS_ID);
		uriMatcher.addURI("com.belvodex.fpxbgmusic.mdq", "mdqchild", DOWNLOADS_CHILD);
	}
	/**
	 * Set once in onCreate and used by every CRUD method; if construction failed it stays null,
	 * and the resulting exception is swallowed by each method's catch.
	 */
	private SQLiteOpenHelper dbHelper = null;
	/**
	 * Returns false only when building DatabaseHelper throws, which tells the platform the
	 * provider could not start.
	 */
	public boolean onCreate() {
		try {
			this.dbHelper = new DatabaseHelper(this);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Only the queue URIs have a MIME type; a mdqchild URI reaches the default branch and throws
	 * IllegalArgumentException.
	 */
	public String getType(Uri uri) {
		String type;
		switch (uriMatcher.match(uri)) {
		case DOWNLOADS:
			type = "vnd.android.cursor.dir/vnd.com.belvodex.fpxbgmusic.mdq";
			break;
		case DOWNLOADS_ID:
			type = "vnd.android.cursor.item/vnd.com.belvodex.fpxbgmusic.mdq";
			break;
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		return type;
	}

	final void createTables(SQLiteDatabase db) {
		try {
			db.execSQL("CREATE TABLE mdq(_id INTEGER PRIMARY KEY AUTOINCREMENT,uri TEXT, method INTEGER, hint TEXT, _data TEXT, mimetype TEXT, visibility INTEGER, control INTEGER, status INTEGER, numfailed INTEGER, lastmod BIGINT, total_bytes INTEGER, current_bytes INTEGER, etag TEXT, title TEXT, album TEXT, artist TEXT, lyric TEXT, scaned BOOLEAN, remsubtask INTEGER,subtask_to_one INTEGER,hand_paused INTEGER,firsturl text);");

			// Column names for mdqchild come from ChildTaskColumns, the same constants
			// DownloadReceiver uses when it deletes child rows by task id.
			db.execSQL("CREATE TABLE mdqchild(" + ChildTaskColumns.ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + ChildTaskColumns.TASK_ID + " INTEGER," + ChildTaskColumns.CHILD_ID + " INTEGER,"
					+ ChildTaskColumns.ORIGINAL_START + " INTEGER," + ChildTaskColumns.CLIENT_LIFE + " INTEGER," + ChildTaskColumns.START_POS + " INTEGER," + ChildTaskColumns.END_POS + " INTEGER,"
					+ ChildTaskColumns.FINAL_STATUS + " INTEGER" + ");");
		} catch (SQLException e) {
			Logger.logError("demomusicplayer", "couldn't create table in downloads database");
			// The error is logged and then rethrown so the caller still sees the failed schema
			// creation.
			throw e;
		}
	}

	final void dropTables(SQLiteDatabase db) {
		try {
			// IF EXISTS keeps this from failing when a table was never created.
			db.execSQL("DROP TABLE IF EXISTS mdq");
			db.execSQL("DROP TABLE IF EXISTS mdqchild");
		} catch (SQLException e) {
			Logger.logError("demomusicplayer", "couldn't drop table in downloads database");
			throw e;
		}
	}

	/**
	 * Returns the new row's URI only for a successful queue insert; child inserts and failures
	 * return null.
	 */
	public Uri insert(Uri uri, ContentValues values) {
		Uri newUri = null;
		try {
			SQLiteDatabase db = this.dbHelper.getWritableDatabase();

			if ((uriMatcher.match(uri) == DOWNLOADS) || (uriMatcher.match(uri) == DOWNLOADS_CHILD)) {
				if (uriMatcher.match(uri) == DOWNLOADS) {

					Context context = getContext();
					context.startService(new Intent(context, DownloadService.class));

					// A new row waits as pending, so the task list and the notifications show it
					// before the service picks it up.
					if (values.get("status") == null) {
						// Works on a copy so the caller's ContentValues object does not gain the
						// status and lastmod keys.
						values = new ContentValues(values);
						values.put("status", DownloadConstants.STATUS_PENDING);
						values.put("lastmod", System.currentTimeMillis());
					}
					// SQLiteDatabase.insert returns -1 when the row could not be written, which
					// selects the else branch below.
					long rowID = db.insert("mdq", null, values);

					if (rowID != -1L) {
						Intent intent = new Intent(context, DownloadService.class);
						context.startService(intent);
						// The row id is appended to DownloadConstants.CONTENT_URI, e.g. row 7
						// gives CONTENT_URI followed by "/7".
						newUri = Uri.parse(DownloadConstants.CONTENT_URI + "/" + rowID);

						context.getContentResolver().notifyChange(uri, null);
					} else {
						Logger.logDebug("demomusicplayer", "couldn't insert into CommentListCache database");
						newUri = null;
					}
				} else {
					// The child row id is not returned, so newUri stays null for this branch.
					db.insert("mdqchild", null, values);
				}

			} else {
				Logger.logDebug("demomusicplayer", "calling insert on an unknown/invalid URI: " + uri);
				throw new IllegalArgumentException("Unknown/Invalid URI " + uri);
			}

		} catch (Exception e) {
			// This also catches the IllegalArgumentException thrown above, so callers get null
			// rather than an exception for an unknown URI.
			e.printStackTrace();
		}
		return newUri;
	}

	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor c = null;

		try {
			SQLiteDatabase db = this.dbHelper.getReadableDatabase();
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			switch (uriMatcher.match(uri)) {
			case DOWNLOADS:
				qb.setTables("mdq");
				break;
			case DOWNLOADS_ID:
				qb.setTables("mdq");
				// SQLiteQueryBuilder ANDs this clause with the caller's selection, e.g. "mdq/42"
				// plus "status=?" queries rows where (_id=42) AND (status=?).
				qb.appendWhere("_id=");
				qb.appendWhere(String.valueOf(Long.parseLong(uri.getPathSegments().get(1))));
				break;
			case DOWNLOADS_CHILD:
				qb.setTables("mdqchild");
				break;
			default:
				Logger.logVerbose("demomusicplayer", "querying unknown URI: " + uri);
				throw new IllegalArgumentException("Unknown URI: " + uri);
			}

			c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);

			if (c != null) {
				c = new CursorWrapper(c);
			}

			if (c != null) {
				// Registers the cursor on the query URI so notifyChange calls from insert, update
				// and delete can tell its observers to requery.
				c.setNotificationUri(getContext().getContentResolver(), uri);

				Logger.logVerbose("demomusicplayer", "created cursor " + c);
			} else {
				Logger.logVerbose("demomusicplayer", "query failed in downloads database");
			}
		} catch (Exception e) {
			// Any failure, including an unknown URI, yields a null cursor.
			c = null;
		}

		return c;
	}

	public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
		int count = 0;
		try {

			SQLiteDatabase db = this.dbHelper.getWritableDatabase();
			int match = uriMatcher.match(uri);
			boolean startService = false;
			switch (match) {
			case DOWNLOADS:
			case DOWNLOADS_ID:
				// A control value in the update is what makes the service start after the write.
				if (values.getAsInteger("control") != null) {
					startService = true;
				}
				String myWhere = "";
				if (where != null) {
					if (match == DOWNLOADS) {
						myWhere = "( " + where + " )";
					} else {
						myWhere = "( " + where + " ) AND ";
					}
				}

				// The row id is parsed from the path, so "mdq/5" with where "status=?" becomes "(
				// status=? ) AND  ( _id = 5 ) ".
				if (match == DOWNLOADS_ID) {
					long rowId = Long.parseLong(uri.getPathSegments().get(1));
					myWhere = myWhere + " ( _id = " + rowId + " ) ";
				}

				// With no values the write is skipped and count stays 0, but observers are still
				// notified.
				if (values.size() > 0) {
					// For the plain queue URI with a null where, myWhere is the empty string,
					// which SQLiteDatabase treats as no WHERE clause, so every row is updated.
					count = db.update("mdq", values, myWhere, whereArgs);
				}
				getContext().getContentResolver().notifyChange(uri, null);
				break;
			case DOWNLOADS_CHILD:
				// Child updates neither notify observers nor start the service.
				count = db.update("mdqchild", values, where, whereArgs);

				break;
			default:
				Logger.logDebug("demomusicplayer", "updating unknown/invalid URI: " + uri);
				throw new UnsupportedOperationException("Cannot update URI: " + uri);
			}

			if (startService) {
				Context context = getContext();
				Intent intent = new Intent(context, DownloadService.class);
				context.startService(intent);
			}
		} catch (Exception e) {
			// Failures, including the UnsupportedOperationException for an unknown URI, are
			// reported as 0 rows updated.
			count = 0;
		}
		return count;
	}

	public int delete(Uri uri, String where, String[] whereArgs) {
		int count = 0;
		try {
			SQLiteDatabase db = this.dbHelper.getWritableDatabase();
			int match = uriMatcher.match(uri);
			switch (match) {
			// Only single-row queue deletes and child deletes are matched; a plain "mdq" URI falls
			// to the default branch and the caught exception returns 0.
			case DOWNLOADS_ID:
				String myWhere = "";
				if (where != null) {
					if (match == DOWNLOADS) {
						myWhere = "( " + where + " )";
					} else {
						myWhere = "( " + where + " ) AND ";
					}
				}
				if (match == DOWNLOADS_ID) {
					long rowId = Long.parseLong(uri.getPathSegments().get(1));
					myWhere = myWhere + " ( _id = " + rowId + " ) ";
				}
				count = db.delete("mdq", myWhere, whereArgs);
				break;
			case DOWNLOADS_CHILD:
				// The caller's where is passed through unchanged, e.g. DownloadReceiver's task id
				// filter with the parent row id as argument.
				count = db.delete("mdqchild", where, whereArgs);
				break;
			default:
				Logger.logDebug("demomusicplayer", "deleting unknown/invalid URI: " + uri);
				throw new UnsupportedOperationException("Cannot delete URI: " + uri);
			}
			// Both tables' deletes notify DownloadConstants.CONTENT_URI rather than the URI that
			// was passed in.
			getContext().getContentResolver().notifyChange(DownloadConstants.CONTENT_URI, null);
		} catch (Exception e) {
			count = 0;
		}
		return count;
	}

}
