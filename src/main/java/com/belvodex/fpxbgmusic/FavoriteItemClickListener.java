/*
 * Runs the favorites screen's row actions, chosen by the song dialog's six button ids. Play binds
 * the streaming service through FavoritePlayServiceConnection, which starts the track once bound;
 * unfavorite clears the flag by file path and reloads; delete removes and reloads; set-as opens a
 * ringtone dialog wired to FavoriteDialogClickListener; edit and share pass this row's metadata
 * on. Every click ends by cancelling the pager's songDialog.
 */
package com.belvodex.fpxbgmusic;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvodex.fpxbgmusic.player.service.StreamingServiceManager;
import com.belvodex.fpxbgmusic.view.ShareHelper;

import java.io.File;

/**
 * Handles the song-dialog buttons for one row of the favorites list. position indexes the pager's
 * parallel arrays: songPaths, songTitles, songArtists and songAlbums.
 */
class FavoriteItemClickListener implements View.OnClickListener {
	int position;
	final MyFavoritesPager pager;
	public FavoriteItemClickListener(MyFavoritesPager pager, int position) {
		this.pager =  pager;
		this.position = position;
	}

	public void onClick(View view) {
		// selectedFile is refreshed from this row's path on every click, before any branch runs.
		this.pager.selectedFile = new File(this.pager.songPaths[position]);
		switch (view.getId()) {
		case R.id.button1:
			FavoritePlayServiceConnection playServiceConnection = new FavoritePlayServiceConnection(this);
			// The pager activity itself is the context used for binding.
			StreamingServiceManager.bindService(pager,
					playServiceConnection);
			break;
		case R.id.button2:
			// Favorites are cleared by path here, while the download list sets them by song id;
			// the pager's arrays are reloaded afterwards.
			this.pager.songDatabase.setFavoriteByPath(0, this.pager.songPaths[position]);
			this.pager.reloadSongs();
			break;
		case R.id.button3:
			// After delete and reload, positions held by the dialog's other buttons may no longer
			// refer to the same song.
			this.pager.deleteSong(position);
			this.pager.reloadSongs();
			this.pager.songAdapter.notifyDataSetChanged();
			break;
		case R.id.button4:
			LinearLayout localLinearLayout = (LinearLayout) this.pager.getLayoutInflater()
					.inflate(R.layout.song_dialog, null);
			this.pager.ringtoneDialog = new Dialog(this.pager.context, R.style.Mydialog);

			TextView title = (TextView) localLinearLayout.findViewById(R.id.title);
			Button btnRinging = (Button) localLinearLayout
					.findViewById(R.id.button1);
			Button btnNotifications = (Button) localLinearLayout.findViewById(R.id.button2);
			Button btnAlarms = (Button) localLinearLayout
					.findViewById(R.id.button3);
			Button btnHideThree = (Button) localLinearLayout
					.findViewById(R.id.button4);
			Button btnHideTwo = (Button) localLinearLayout
					.findViewById(R.id.button5);
			Button btnHideOne = (Button) localLinearLayout
					.findViewById(R.id.button6);
			

			// Only the first three of the six dialog buttons are used in the picker.
			btnHideThree.setVisibility(View.GONE);
			btnHideTwo.setVisibility(View.GONE);
			btnHideOne.setVisibility(View.GONE);
			
			title.setText(this.pager.getString(R.string.ring_picker_title));
			btnRinging.setText(R.string.dlg_btn_ringtone);
			btnNotifications.setText(R.string.dlg_btn_notification);
			btnAlarms.setText(R.string.dlg_btn_alarm);

			this.pager.ringtoneDialog.setContentView(localLinearLayout);
			this.pager.ringtoneDialog.setCanceledOnTouchOutside(true);

			// Replaces the picker title set above with the song's title.
			title.setText(this.pager.songTitles[position]);
			btnRinging.setOnClickListener(new FavoriteDialogClickListener(pager));
			btnNotifications.setOnClickListener(new FavoriteDialogClickListener(pager));
			btnAlarms.setOnClickListener(new FavoriteDialogClickListener(pager));
			this.pager.ringtoneDialog.show();
			break;
		case R.id.button5:
			// EditPager gets this row's single values plus its file path under f_path.
			Intent localIntent = new Intent(this.pager.context, EditPager.class);
			localIntent.putExtra("_titles", this.pager.songTitles[position]);
			localIntent.putExtra("_artists", this.pager.songArtists[position]);
			localIntent.putExtra("_albums", this.pager.songAlbums[position]);
			localIntent.putExtra("f_path", this.pager.songPaths[position]);
			this.pager.startActivity(localIntent);
			break;
		case R.id.button6:
			// The whole arrays are passed along with the position, so the share helper picks out
			// the row itself.
			ShareHelper.share(this.pager.context, position, this.pager.songArtists,
					this.pager.songPaths, this.pager.songTitles);
			break;
		}

		// Runs for every button, so the song dialog closes even when the ringtone picker opens on
		// top of it.
		this.pager.songDialog.cancel();
	}
}
