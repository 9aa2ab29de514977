/*
 * Receives the results of asynchronous queries started through the adapter's handler and passes
 * each finished cursor to the adapter's pager through updateCursor, on the thread that created the
 * handler.
 */
package com.belvodex.fpxbgmusic;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

class CursorQueryHandler extends AsyncQueryHandler {

	final DownloadAdapter adapter;
	
	public CursorQueryHandler(DownloadAdapter adapter, ContentResolver cr) {
		super(cr);
		this.adapter = adapter;
	}

	@Override
	protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
		adapter.pager.updateCursor(cursor);
	}
	
}
