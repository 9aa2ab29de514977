/*
 * List adapter for the downloads screen that reads each row from the pager's parallel arrays
 * (songTitles, songArtists, durations, favoriteFlags), with the pager's songCount as the row
 * count. Rows are inflated from song_item and cached in a SongViewHolder2 tag, so recycled views
 * skip the view lookups. Each row's favorite checkbox carries its position as a tag and a
 * FavoriteCheckClickListener2 that flips the flag.
 */
package com.belvodex.fpxbgmusic;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belvodex.fpxbgmusic.util.AppUtils;

import java.util.Locale;

public class DownloadListAdapter extends BaseAdapter {
	private Context context;
	final MydownloadPager pager;
	private Cursor cursor;
	private View currentView;
	public DownloadListAdapter(MydownloadPager pager, Context paramContext, Cursor paramCursor, int[] paramArrayOfInt) {
		this.pager = pager;
		context = paramContext;
		cursor = paramCursor;
	}

	/**
	 * The count comes from the pager, not the cursor, so every array read in getView must hold at
	 * least songCount entries.
	 */
	public int getCount() {
		return this.pager.songCount;
	}

	public Object getItem(int paramInt) {
		return Integer.valueOf(paramInt);
	}

	public long getItemId(int paramInt) {
		return paramInt;
	}

	public View getView(final int paramInt, View paramView,
			ViewGroup paramViewGroup) {
		// The cursor only gates rendering and is moved to the row; all text comes from the pager
		// arrays. With a null or empty cursor the passed-in view is returned unchanged.
		if ((this.cursor != null) && (this.cursor.getCount() != 0)) {
			this.cursor.moveToPosition(paramInt);
			SongViewHolder2 viewHolder;
			// A null view means nothing to recycle, so a new row is inflated and its holder stored
			// as the tag.
			if (paramView == null) {
				viewHolder = new SongViewHolder2(this);
				currentView = LayoutInflater.from(this.context).inflate(
						R.layout.song_item, null);
				viewHolder.positionView = (TextView) this.currentView
						.findViewById(R.id.txtPosition);
				viewHolder.nameView = (TextView) this.currentView
						.findViewById(R.id.txtName);
				viewHolder.artistView = (TextView) this.currentView
						.findViewById(R.id.txtArtist);
				viewHolder.sizeView = (TextView) this.currentView
						.findViewById(R.id.txtSize);
				viewHolder.favoriteCheck = (CheckBox) this.currentView
						.findViewById(R.id.chkFavorite);
				viewHolder.favoriteCheck.setFocusableInTouchMode(false);
				this.currentView.setTag(viewHolder);
			} else {
				this.currentView = paramView;
				viewHolder = (SongViewHolder2) this.currentView.getTag();
			}
			if (this.pager.favoriteFlags[paramInt] == 0)
				viewHolder.favoriteCheck.setChecked(false);
			else
				viewHolder.favoriteCheck.setChecked(true);
			// The position tag is reread on click, so a recycled checkbox reports the row it
			// currently shows.
			viewHolder.favoriteCheck.setTag(Integer.valueOf(paramInt));
			viewHolder.favoriteCheck
					.setOnClickListener(new FavoriteCheckClickListener2(this));
			// Positions are shown one-based, e.g. row 0 shows "1.".
			viewHolder.positionView.setText(1 + paramInt + ".");
			viewHolder.nameView.setText(AppUtils
					.convertCharset(this.pager.songTitles[paramInt]));
			viewHolder.artistView.setText(AppUtils
					.convertCharset(this.pager.songArtists[paramInt]));
			// sizeView shows the track duration, not a file size.
			viewHolder.sizeView.setText(formatDuration(this.pager.durations[paramInt]));
			paramView = this.currentView;
		}
		return paramView;
	}

	/**
	 * Formats milliseconds as mm:ss, with minutes not wrapping at 60. For example, 185000 gives
	 * 03:05, and 3725000 (62 min 5 s) gives 62:05.
	 */
	public String formatDuration(int duration) {
		int time = duration / 1000;
		int minute = time / 60;
		int second = time % 60;
		return String.format(Locale.getDefault(), "%02d:%02d", minute, second);
	}
}
