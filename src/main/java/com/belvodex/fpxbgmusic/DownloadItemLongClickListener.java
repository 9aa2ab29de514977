/*
 * Opens the per-song action dialog when a download row is long-pressed. It records the row's file
 * in the pager's selectedFile, builds songDialog from song_dialog, labels its six buttons and
 * gives each one a DownloadItemClickListener for the same row. That listener runs the chosen
 * action and cancels the dialog, so songDialog must be set before any of its buttons can be
 * clicked.
 */
package com.belvodex.fpxbgmusic;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

class DownloadItemLongClickListener implements AdapterView.OnItemLongClickListener {
	final MydownloadPager pager;

	DownloadItemLongClickListener(MydownloadPager pager) {
		this.pager = pager;
	}

	public boolean onItemLongClick(AdapterView<?> paramAdapterView,
			View paramView, int paramInt, long paramLong) {
		// selectedFile is set from the row's path even when the file turns out to be missing.
		this.pager.selectedFile = new File(this.pager.songPaths[paramInt]);
		// A row whose file no longer exists on disk shows no dialog, yet the long press is still
		// consumed.
		if (this.pager.selectedFile.exists()) {
			LinearLayout localLinearLayout = (LinearLayout) this.pager
					.getLayoutInflater().inflate(R.layout.song_dialog, null);

			this.pager.songDialog = new Dialog(this.pager.context,
					R.style.Mydialog);
			this.titleView = (TextView) localLinearLayout
					.findViewById(R.id.title);
			this.playButton = (Button) localLinearLayout
					.findViewById(R.id.button1);

			this.favoriteButton = (Button) localLinearLayout.findViewById(R.id.button2);
			this.deleteButton = (Button) localLinearLayout.findViewById(R.id.button3);
			this.setAsButton = (Button) localLinearLayout
					.findViewById(R.id.button4);
			this.editTagsButton = (Button) localLinearLayout
					.findViewById(R.id.button5);
			this.shareButton = (Button) localLinearLayout
					.findViewById(R.id.button6);

			this.playButton.setText(R.string.play_now);
			// The label follows the current flag: 0 offers adding to favorites, any other value
			// offers removal.
			if (this.pager.favoriteFlags[paramInt] == 0)
				this.favoriteButton.setText(R.string.dlg_btn_add_to_favorites);
			else
				this.favoriteButton.setText(R.string.dlg_btn_remove_from_favorites);
			this.deleteButton.setText(R.string.delete);
			this.setAsButton.setText(R.string.dlg_btn_set_as);
			this.editTagsButton.setText(R.string.dlg_btn_edit_tags);
			this.shareButton.setText(R.string.menu_share);
			// Only the share button gets its own background drawable.
			this.shareButton.setBackgroundResource(R.drawable.share_btn_dialog_button);

			this.pager.songDialog.setContentView(localLinearLayout);
			this.pager.songDialog.setCanceledOnTouchOutside(true);
			this.titleView.setText(this.pager.songTitles[paramInt]);
			// Each button gets its own listener instance holding the pressed position; the
			// listener dispatches on the button id.
			this.playButton.setOnClickListener(new DownloadItemClickListener(
					pager, paramInt));
			this.favoriteButton.setOnClickListener(new DownloadItemClickListener(
					pager, paramInt));
			this.deleteButton.setOnClickListener(new DownloadItemClickListener(
					pager, paramInt));
			this.setAsButton.setOnClickListener(new DownloadItemClickListener(
					pager, paramInt));
			this.editTagsButton.setOnClickListener(new DownloadItemClickListener(
					pager, paramInt));
			this.shareButton.setOnClickListener(new DownloadItemClickListener(
					pager, paramInt));
			this.pager.songDialog.show();
		}
		// Returning true tells the list the long press was handled.
		return true;
	}

	/**
	 * These view references belong to the most recent dialog and are overwritten on each long
	 * press.
	 */
	private Button shareButton;
	private Button editTagsButton;
	private Button favoriteButton;
	private Button playButton;
	private Button setAsButton;
	private Button deleteButton;
	private TextView titleView;
}
