/*
 * Holds the views of one recent-song row, so RecentSongAdapter can reuse them through the row's
 * tag instead of searching the layout again.
 */
package com.belvodex.fpxbgmusic;

import android.widget.CheckBox;
import android.widget.TextView;

public class SongViewHolder3 {
	TextView positionView;
	TextView nameView;
	TextView artistView;
	TextView sizeView;
	CheckBox favoriteBox;
	final RecentSongAdapter adapter;

	public SongViewHolder3(RecentSongAdapter recentSongAdapter) {
		this.adapter = recentSongAdapter;
	}
}
