/*
 * Holds one download row's views so DownloadListAdapter can reuse a recycled row without repeating
 * findViewById; sizeView holds the duration text.
 */
package com.belvodex.fpxbgmusic;

import android.widget.CheckBox;
import android.widget.TextView;

public class SongViewHolder2 {
	TextView positionView;
	CheckBox favoriteCheck;
	TextView nameView;
	TextView artistView;
	TextView sizeView;
	final DownloadListAdapter adapter;
	public SongViewHolder2(DownloadListAdapter paramLocal) {
		this.adapter = paramLocal;
	}
}
