/*
 * Handles the six buttons of the recent-song dialog for one data index: play through a service
 * binding, toggle the favorite, delete and reload, open a ringtone/notification/alarm dialog, open
 * EditPager, or share. Each click, even one whose id matches no case, ends by cancelling
 * pager.songDialog.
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

class RecentItemActionListener implements View.OnClickListener {
	final RecentPager pager;
	/**
	 * Data index into the pager's parallel arrays, taken from the long-click handler's mirrored
	 * selectedIndex.
	 */
	int position;

	public RecentItemActionListener(RecentPager recentPager, int position) {
		this.pager = recentPager;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		// Runs before the switch for every button, and throws if filePaths has no entry at position.
		this.pager.selectedFile = new File(this.pager.filePaths[position]);
		switch (v.getId()) {
		case R.id.button1: {
			// Playback waits until the binding connects; RecentItemPlayConnection then reads
			// position from this listener.
			RecentItemPlayConnection conn = new RecentItemPlayConnection(this);
			StreamingServiceManager.bindService(this.pager , conn);
			break;
		}
		case R.id.button2: {
			// songIds uses the same data index as favorites.
			int sid = this.pager.songIds[position];
			if (this.pager.favorites[position] == 0) {
				this.pager.favorites[position] = 1;
				this.pager.songDatabase.setFavoriteById(1, sid);
			} else {
				this.pager.favorites[position] = 0;
				this.pager.songDatabase.setFavoriteById(0, sid);
			}
			// Redraws the list so the row checkbox matches the new flag.
			this.pager.adapter.notifyDataSetChanged();
			break;
		}
		case R.id.button3: {
			// delete file
			this.pager.deleteSongAt(position);
			// The adapter is notified only after loadSongs returns, so it redraws from whatever
			// reload leaves in the pager.
			this.pager.loadSongs(null);
			this.pager.adapter.notifyDataSetChanged();
			break;
		}
		case R.id.button4: {
			LinearLayout layout = (LinearLayout) this.pager.getLayoutInflater()
					.inflate(R.layout.song_dialog, null);
			// Stored on the pager because RingtoneOptionListener cancels pager.ringtoneDialog
			// after a choice.
			this.pager.ringtoneDialog = new Dialog(this.pager.context,
					R.style.Mydialog);
			TextView titleView = (TextView) layout.findViewById(R.id.title);
			Button ringtoneButton = (Button) layout.findViewById(R.id.button1);
			Button notficationButton = (Button) layout
					.findViewById(R.id.button2);
			Button alertButton = (Button) layout.findViewById(R.id.button3);
			Button spareButton = (Button) layout.findViewById(R.id.button4);
			Button spareButton1 = (Button) layout.findViewById(R.id.button5);
			Button spareButton2 = (Button) layout.findViewById(R.id.button6);

			// The six-button song_dialog layout is reused, and only its first three buttons serve
			// here.
			spareButton.setVisibility(View.GONE);
			spareButton1.setVisibility(View.GONE);
			spareButton2.setVisibility(View.GONE);

			titleView.setText(this.pager.getString(R.string.ring_picker_title));
			ringtoneButton.setText(R.string.dlg_btn_ringtone);
			notficationButton.setText(R.string.dlg_btn_notification);
			alertButton.setText(R.string.dlg_btn_alarm);

			// Add the buttons
			this.pager.ringtoneDialog.setContentView(layout);
			this.pager.ringtoneDialog.setCanceledOnTouchOutside(true);
			// Replaces the ring_picker_title text set earlier with the song's name.
			titleView.setText(this.pager.songNames[position]);
			// add listener
			ringtoneButton
					.setOnClickListener(new RingtoneOptionListener(this.pager));
			notficationButton
					.setOnClickListener(new RingtoneOptionListener(this.pager));
			alertButton
					.setOnClickListener(new RingtoneOptionListener(this.pager));

			this.pager.ringtoneDialog.show();
			break;
		}
		case R.id.button5: {
			// Edit
			Intent intent = new Intent(pager.context, EditPager.class);
			// Sends single values at position plus a cause naming this screen, not the whole
			// arrays.
			intent.putExtra("cause", "RecentPager");
			intent.putExtra("_titles", pager.songNames[position]);
			intent.putExtra("_artists", pager.artists[position]);
			intent.putExtra("_albums", pager.albums[position]);
			intent.putExtra("f_path", pager.filePaths[position]);
			pager.startActivity(intent);
			break;
		}
		case R.id.button6: {
			// Share
			ShareHelper.share(pager.context, position, pager.artists,
					pager.filePaths, pager.songNames);
			break;
		}
		}
		// Runs after every case, so the song dialog closes even when a second dialog or screen
		// opens.
		this.pager.songDialog.cancel();
	}

}
