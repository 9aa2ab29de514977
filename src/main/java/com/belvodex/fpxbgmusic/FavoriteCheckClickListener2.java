package com.belvodex.fpxbgmusic;

import android.view.View;

/**
 * Flips a song's favorite state from its checkbox in the downloads list.
 */
public class FavoriteCheckClickListener2 implements View.OnClickListener {
	final DownloadListAdapter adapter;
	public FavoriteCheckClickListener2(DownloadListAdapter downListAdapter) {
		this.adapter = downListAdapter;
	}

	// Toggles the favorite flag of the song at the row stored in the view's tag.
	public void onClick(View paramView) {
		int position = ((Integer) paramView.getTag()).intValue();
		// The cursor must sit on the row before m_sid is read. The list is not refreshed, because
		// the checkbox has already toggled itself.
		this.adapter.pager.cursor.moveToPosition(position);
		int sid = this.adapter.pager.cursor.getInt(this.adapter.pager.cursor
				.getColumnIndex("m_sid"));
		if (this.adapter.pager.fileIds[position] == 0) {
			this.adapter.pager.fileIds[position] = 1;
			this.adapter.pager.songDatabase.setFavoriteById(1, sid);
		} else {
			this.adapter.pager.fileIds[position] = 0;
			this.adapter.pager.songDatabase.setFavoriteById(0, sid);
		}
	}
}
