/*
 * Gives the SQLite lifecycle of "mdq.db" to the provider: both creation and upgrade call back into
 * it, so table definitions exist only there.
 */
package com.belvodex.fpxbgmusic.downloading;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the download queue database; the provider owns the schema of its tables.
 */
class DatabaseHelper extends SQLiteOpenHelper {
	final DownloadQueueProvider provider;

	DatabaseHelper(DownloadQueueProvider provider) {
		// Schema version 1; raising it makes onUpgrade run, which wipes the queue.
		super(provider.getContext(), "mdq.db", null, 1);
		this.provider = provider;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		provider.createTables(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the queue and its child tasks.
		provider.dropTables(db);
		// The drop runs before the create, so tables left by an older schema never clash with the
		// new definitions.
		provider.createTables(db);
	}
}
