/*
 * Holds one song row's four text views; SongListAdapter stores it as the row's tag so recycled
 * rows skip lookups.
 */
package com.belvodex.fpxbgmusic;

import android.widget.TextView;

public class SongViewHolder {
	final SongListAdapter adapter;

	TextView positionView;

	TextView nameView;

	TextView artistView;

	TextView durationView;

	public SongViewHolder(SongListAdapter songListAdapter) {
		adapter = songListAdapter;
	}
}
