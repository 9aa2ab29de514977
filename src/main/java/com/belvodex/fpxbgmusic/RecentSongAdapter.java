package com.belvodex.fpxbgmusic;

import android.content.Context;
import android.database.Cursor;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belvodex.fpxbgmusic.util.AppUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Adapter over the pager's parallel arrays. Rows are reversed, so the last data entry is shown
 * first.
 */
public class RecentSongAdapter extends BaseAdapter {
	final RecentPager pager;

	public SparseBooleanArray checkedItems;
	SparseBooleanArray selectedItems;
	private Context context;
	private Cursor cursor;
	/**
	 * Recomputed at the start of every getView call, and valid only during that call.
	 */
	private int reversedIndex;
	int[] songIds;

	public RecentSongAdapter(RecentPager recentPager, Context context,
			Cursor cursor, int[] songIds) {
		this.pager = recentPager;
		this.context = context;
		this.cursor = cursor;
		this.songIds = songIds;
		// start with no items checked
		this.checkedItems = new SparseBooleanArray();
		// Marks every cursor row unchecked up front. This count comes from the cursor, while
		// getCount uses pager.songCount.
		for (int i = 0; i < this.cursor.getCount(); i++) {
			this.checkedItems.put(i, false);
		}
		this.selectedItems = new SparseBooleanArray();
	}

	@Override
	public int getCount() {
		// The row count comes from pager.songCount, not from the cursor passed in.
		return pager.songCount;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Row p shows data index songCount - p - 1. With songCount 5, row 0 shows index 4 and row 4 shows
	 * index 0.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// newest entries are shown first
		reversedIndex = pager.songCount - position - 1;

		SongViewHolder3 holder;

		// Recycled rows keep their holder in the tag, so every field below must be set again on
		// each call.
		if (convertView == null) {
			holder = new SongViewHolder3(this);

			convertView = LayoutInflater.from(context).inflate(
					R.layout.song_item, null);

			holder.positionView = (TextView) convertView
					.findViewById(R.id.txtPosition);
			holder.nameView = (TextView) convertView.findViewById(R.id.txtName);
			holder.artistView = (TextView) convertView
					.findViewById(R.id.txtArtist);
			holder.sizeView = (TextView) convertView.findViewById(R.id.txtSize);
			holder.favoriteBox = (CheckBox) convertView
					.findViewById(R.id.chkFavorite);
			convertView.setTag(holder);
		} else {
			holder = (SongViewHolder3) convertView.getTag();
		}

		// ///////////// Set Checkbox///////////////////////
		if (pager.favorites[reversedIndex] == 0) {
			holder.favoriteBox.setChecked(false);
		} else {
			holder.favoriteBox.setChecked(true);
		}
		// The tag carries the data index, not the row, so the click handler can index
		// favorites and songIds directly.
		holder.favoriteBox.setTag(reversedIndex);
		holder.favoriteBox.setOnClickListener(new FavoriteClickListener(this));
		// ///////////////////////////////////////////

		holder.positionView.setText((position + 1) + ".");
		holder.nameView.setText(AppUtils
				.convertCharset(pager.songNames[reversedIndex]));
		holder.artistView.setText(AppUtils
				.convertCharset(pager.artists[reversedIndex]));
		// Values from timestamps go through formatDate, which reads them as milliseconds since the
		// epoch.
		holder.sizeView
				.setText(formatDate(pager.timestamps[reversedIndex]));

		return convertView;
	}

	/**
	 * Uses the default locale and time zone, with the 24-hour clock.
	 */
	public String formatDate(long time) {
		Date date = new Date(time);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.getDefault());
		return sdf.format(date);
	}

}
