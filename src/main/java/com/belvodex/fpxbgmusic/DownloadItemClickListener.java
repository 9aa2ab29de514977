/*
 * Carries out the action chosen in a download row's song dialog, by button id, for the row
 * position fixed at construction. Play binds the streaming service with a connection that starts
 * the track once bound; favorite flips both the pager's in-memory flag and the database; delete
 * removes and reloads; set-as opens a second, ringtone dialog wired to
 * DownloadDialogClickListener; edit and share pass this row's metadata on. Every branch ends by
 * cancelling the pager's songDialog, which the long-click handler must have created first.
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

class DownloadItemClickListener implements View.OnClickListener {
	int position;
	final MydownloadPager pager;
	public DownloadItemClickListener(MydownloadPager pager, int position) {
		this.pager = pager;
		this.position = position;
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.button1:
			// Binding is asynchronous, so the track only starts later in
			// DownloadItemPlayServiceConnection.onServiceConnected, which reads this listener's
			// pager and position.
			DownloadItemPlayServiceConnection playServiceConnection = new DownloadItemPlayServiceConnection(this);

			StreamingServiceManager.bindService(pager.context,
					playServiceConnection);
			// This acts only on a service already held in currentService at this moment; the new
			// connection's callback has not run yet.
			if (StreamingServiceManager.currentService != null)
				StreamingServiceManager.currentService.onCallStateChanged(1);
			break;
		case R.id.button2:
			// Favorites are stored by the song's m_sid, not by path.
			int songId = this.pager.songIds[position];

			// Flag 0 means not a favorite; updating the in-memory array as well as the database
			// keeps the row checkbox in step when notifyDataSetChanged redraws the list.
			if (this.pager.favoriteFlags[position] == 0) {
				this.pager.favoriteFlags[position] = 1;
				this.pager.songDatabase.setFavoriteById(1, songId);
			} else {
				this.pager.favoriteFlags[position] = 0;
				this.pager.songDatabase.setFavoriteById(0, songId);
			}
			this.pager.adapter.notifyDataSetChanged();
			break;
		case R.id.button3:
			// After deletion the pager's arrays are reloaded, so positions held by the dialog's
			// other listeners may now point at a different song.
			this.pager.deleteDownload(position);
			this.pager.reloadDownloads();
			this.pager.adapter.notifyDataSetChanged();
			break;
		case R.id.button4:
			LinearLayout localLinearLayout = (LinearLayout) this.pager
					.getLayoutInflater().inflate(R.layout.song_dialog, null);
			this.pager.ringtoneDialog = new Dialog(this.pager.context,
					R.style.Mydialog);

			TextView title = (TextView) localLinearLayout
					.findViewById(R.id.title);
			Button btnRinging = (Button) localLinearLayout
					.findViewById(R.id.button1);
			Button btnNotifications = (Button) localLinearLayout
					.findViewById(R.id.button2);
			Button btnAlarms = (Button) localLinearLayout
					.findViewById(R.id.button3);
			Button btnHideThree = (Button) localLinearLayout
					.findViewById(R.id.button4);
			Button btnHideTwo = (Button) localLinearLayout
					.findViewById(R.id.button5);
			Button btnHideOne = (Button) localLinearLayout
					.findViewById(R.id.button6);

			// song_dialog has six buttons; only the first three are kept, for ringtone,
			// notification and alarm.
			btnHideThree.setVisibility(View.GONE);
			btnHideTwo.setVisibility(View.GONE);
			btnHideOne.setVisibility(View.GONE);

			title.setText(this.pager.getString(R.string.ring_picker_title));
			btnRinging.setText(R.string.dlg_btn_ringtone);
			btnNotifications.setText(R.string.dlg_btn_notification);
			btnAlarms.setText(R.string.dlg_btn_alarm);

			this.pager.ringtoneDialog.setContentView(localLinearLayout);
			this.pager.ringtoneDialog.setCanceledOnTouchOutside(true);
			// Overwrites the picker title set above, so the dialog shows the song's title.
			title.setText(this.pager.songTitles[position]);
			// All three buttons share one listener class, which tells them apart by view id.
			btnRinging.setOnClickListener(new DownloadDialogClickListener(
					this.pager));
			btnNotifications.setOnClickListener(new DownloadDialogClickListener(
					this.pager));
			btnAlarms.setOnClickListener(new DownloadDialogClickListener(
					this.pager));
			this.pager.ringtoneDialog.show();
			break;
		case R.id.button5:
			// EditPager receives this row's single values and its file path under f_path, not the
			// whole arrays.
			Intent localIntent = new Intent(this.pager.context, EditPager.class);
			localIntent.putExtra("_titles", this.pager.songTitles[position]);
			localIntent.putExtra("_artists", this.pager.songArtists[position]);
			localIntent.putExtra("_albums", this.pager.songAlbums[position]);
			localIntent.putExtra("f_path", this.pager.songPaths[position]);
			this.pager.startActivity(localIntent);
			break;
		case R.id.button6:
			ShareHelper.share(this.pager.context, position, this.pager.songArtists,
					this.pager.songPaths, this.pager.songTitles);
			break;
		}
		// Runs for every button, so the song dialog closes even when the ringtone picker has just
		// been shown over it.
		this.pager.songDialog.cancel();
	}
}
