/*
 * Binds download task rows from a cursor into list rows that show title, artist, album, a status
 * icon, a percent label and one of two progress bars. Column indexes are looked up by name in
 * bindColumns at construction and again on each changeCursor, so bindView can read by index.
 * Progress for a task split into child tasks is summed from the child task provider on every bind.
 * Cursor ownership is shared with the pager: changeCursor closes the pager's previous cursor and
 * stores the new one there.
 */
package com.belvodex.fpxbgmusic;

import android.content.AsyncQueryHandler;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.belvodex.fpxbgmusic.downloading.ChildTaskColumns;
import com.belvodex.fpxbgmusic.downloading.DownloadConstants;

public class DownloadAdapter extends SimpleCursorAdapter {
	
	private AsyncQueryHandler queryHandler;
	/**
	 * Column indexes are filled by bindColumns; each is -1 when the cursor lacks that column, and
	 * all stay 0 after a null constructor cursor until changeCursor supplies one.
	 */
	public int statusColumn;
    public int controlColumn;
	private int titleColumn;
	private int currentBytesColumn;
	private int totalBytesColumn;	
	private int artistColumn;
	private int albumColumn;
    private int idColumn;
    private int subtaskColumn;

    final DownloadTaskPager taskPager;

	DownloadTaskPager pager;

	public DownloadAdapter(
            DownloadTaskPager taskPager,
			Context con, 
			DownloadTaskPager pager, 
			int layout, 
			Cursor cursor, 
			String[] from, 
			int[] to) {
		super(con, layout, cursor, from, to);
        this.taskPager = taskPager;
		this.pager = pager;
		// Queries started with this handler report back to this adapter's pager.
		queryHandler = new CursorQueryHandler(this, con.getContentResolver());
		bindColumns(cursor);
	}

	private void bindColumns(Cursor cur) {
		// A null cursor leaves the previous indexes in place.
		if (cur != null) {
			titleColumn = cur.getColumnIndex("title");
			statusColumn = cur.getColumnIndex("status");
			currentBytesColumn = cur.getColumnIndex("current_bytes");
			totalBytesColumn = cur.getColumnIndex("total_bytes");
			controlColumn = cur.getColumnIndex("control");
			artistColumn = cur.getColumnIndex("artist");
			albumColumn = cur.getColumnIndex("album");
            idColumn = cur.getColumnIndex("_id");
            subtaskColumn = cur.getColumnIndex("subtask_to_one");
		}
	}

	public void setPager(DownloadTaskPager pager) {
		this.pager = pager;
	}

	public AsyncQueryHandler getQueryHandler() {
		return queryHandler;
	}
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// The base class inflates the layout; the holder caches every child view so that bindView
		// avoids findViewById on each bind.
		View view = super.newView(context, cursor, parent);
		ViewHolder holder = new ViewHolder(this);
		holder.title = (TextView)view.findViewById(R.id.Title);
		holder.icon = (ImageView)view.findViewById(R.id.Icon);
		holder.progressBar = (ProgressBar)view.findViewById(R.id.ProgressBar);
		holder.progressBar2 = (ProgressBar)view.findViewById(R.id.ProgressBar2);
		holder.downloadingBlock = view.findViewById(R.id.DownloadingBlock);
		holder.errorMsg = (TextView)view.findViewById(R.id.ErrorMsg);
		holder.percent = (TextView)view.findViewById(R.id.Percent);
		holder.artist = (TextView)view.findViewById(R.id.Artist);
		holder.album = (TextView)view.findViewById(R.id.Album);
		view.setTag(holder);
		return view;
	}

	@Override
	public void bindView(View view, Context context, final Cursor cursor) {
		ViewHolder holder = (ViewHolder)view.getTag();
		int status = cursor.getInt(statusColumn);
		// Error, paused and running statuses each get a pager bitmap; any other status leaves
		// whatever icon the recycled row showed last.
		if (DownloadConstants.isStatusError(status)) {
			holder.icon.setImageBitmap(pager.busyIcon);
		} else if (DownloadConstants.isStatusPaused(status)) {
			holder.icon.setImageBitmap(pager.awayIcon);
		} else if (DownloadConstants.isStatusRunning(status)) {
			holder.icon.setImageBitmap(pager.onlineIcon);
		}
		holder.title.setText(cursor.getString(titleColumn));
		holder.artist.setText(cursor.getString(artistColumn));
		holder.album.setText(cursor.getString(albumColumn));
		// Error rows hide the progress block and show the status text instead; every other row
		// does the reverse.
		if (DownloadConstants.isStatusError(status)) {
			holder.downloadingBlock.setVisibility(View.GONE);
			holder.errorMsg.setVisibility(View.VISIBLE);
			holder.errorMsg.setText(DownloadConstants.getErrorText(
                    pager.getResources(), status));
		} else {
			holder.downloadingBlock.setVisibility(View.VISIBLE);
			holder.errorMsg.setVisibility(View.GONE);
			int currentBytes;
			// When either of these flags is 1, the row's own current_bytes is used; otherwise
			// progress is summed from its child tasks.
			if ((cursor.getInt(9) == 1) || (cursor.getInt(subtaskColumn) == 1)) {
				currentBytes = cursor.getInt(currentBytesColumn);
			} else {
				// sum the downloaded ranges of all child tasks
				Cursor cur = DownloadTaskPager.contentResolver.query(
						ChildTaskColumns.CONTENT_URI,
						new String[] {
                                ChildTaskColumns.ORIGINAL_START,
                                ChildTaskColumns.START_POS
                        },
						ChildTaskColumns.TASK_ID + "=?",
						new String[] { "" + cursor.getInt(idColumn) }, null);
				// START_POS is the next byte to fetch: ORIGINAL_START 1000 and START_POS 1500 count
				// as 500 bytes. This query runs synchronously on every bind.
				if (cur != null) {
					currentBytes = 0;
					// Each child row adds index 1 minus index 0 of the projection; a null cursor
					// from the provider leaves progress at 0.
					while (cur.moveToNext()) {
						currentBytes +=
		                        cur.getInt(1) - cur.getInt(0);
					}
					cur.close();
				} else {
					currentBytes = 0;
				}
			}
			// A total of zero or less means the size is unknown: the percent text is empty and the
			// visible bar becomes indeterminate.
			int totalBytes = cursor.getInt(totalBytesColumn);
			holder.percent.setText(
                    formatPercent(totalBytes, currentBytes));
			// A control value of 0 shows progressBar, and any other value shows progressBar2; both
			// bars are filled in the same way.
			if (cursor.getInt(controlColumn) == 0) {
				holder.progressBar.setVisibility(View.VISIBLE);
				holder.progressBar2.setVisibility(View.GONE);
				if (totalBytes > 0) {
					holder.progressBar.setIndeterminate(false);
					holder.progressBar.setMax(totalBytes);
					holder.progressBar.setProgress(currentBytes);
				} else {
					// Progress is reset to 0 so the bar carries no value over from a recycled row.
					holder.progressBar.setProgress(0);
					holder.progressBar.setIndeterminate(true);
				}
			} else {
				holder.progressBar2.setVisibility(View.VISIBLE);
				holder.progressBar.setVisibility(View.GONE);
				if (totalBytes > 0) {
					holder.progressBar2.setIndeterminate(false);
					holder.progressBar2.setMax(totalBytes);
					holder.progressBar2.setProgress(currentBytes);
				} else {
					holder.progressBar2.setProgress(0);
					holder.progressBar2.setIndeterminate(true);
				}
			}
		}
	}
	
	@Override
	public void changeCursor(Cursor cursor) {
		// Passing in the cursor already held does nothing, so that cursor is neither closed nor
		// rebound.
		if (cursor == pager.cursor) {
			return;
		}
		// The pager's previous cursor is closed here, then the new one is stored on the pager and
		// its columns are looked up before the base class swaps it in, so the indexes already
		// match when the list rebinds.
		if (pager.cursor != null) {
			pager.cursor.close();
		}
		pager.cursor = cursor;
		bindColumns(pager.cursor);
		super.changeCursor(cursor);
	}
	
	/**
	 * Integer percent of v over maxValue, truncated: 2,500 of 10,000 gives 25% and 9,999 of 10,000
	 * gives 99%. The product is taken in long, and a non-positive maximum returns an empty string
	 * instead of dividing by zero.
	 */
	private String formatPercent(long maxValue, long v) {
		if (maxValue <= 0) {
			return "";
		} else {
			long percent = 100 * v / maxValue;
			return "" + percent + "%";
		}
	}

	
}
