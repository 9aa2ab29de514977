/*
 * Handles the options menu buttons for one row of SongsPager, and each listener is fixed to that
 * row's position. Each click first records the row in pager.selectedPosition and
 * pager.selectedFile, which SongMenuConnection and the delete case read. Play binds the streaming
 * service, and favorite flips pager.favorites and songDatabase. Delete passes selectedFile to
 * pager.deleteFile, broadcasts and reloads. Tone opens pager.ringtoneDialog, served by
 * SongDialogClickListener; edit opens EditPager, and share calls ShareHelper. Every click ends by
 * cancelling pager.songDialog.
 */
package com.belvodex.fpxbgmusic;

import android.app.Dialog;
import android.content.Intent;
import android.content.ServiceConnection;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvodex.fpxbgmusic.player.service.StreamingServiceManager;
import com.belvodex.fpxbgmusic.view.ShareHelper;

import java.io.File;

class SongItemClickListener implements View.OnClickListener {

    /**
     * Row index into the pager's parallel arrays (songIds, songTitles, songArtists, songAlbums,
     * filePaths, favorites).
     */
    private int position;

    final SongsPager pager;

    public SongItemClickListener(SongsPager pager, int position) {
        this.pager = pager;
        this.position = position;
    }

    public void onClick(View v) {
        // Set before the switch because SongMenuConnection reads selectedPosition later, when the
        // service connects.
        pager.selectedPosition = position;
        // This runs for every button, so filePaths must have an entry at this position even when the
        // button never uses the file.
        pager.selectedFile = new File(pager.filePaths[pager.selectedPosition]);
        switch (v.getId()) {
            case R.id.button5:
                // Sends the whole songIds array but only this row's title, artist, album and path.
                Intent intent = new Intent(pager, EditPager.class);
                intent.putExtra("_ids", pager.songIds);
                intent.putExtra("_titles", pager.songTitles[pager.selectedPosition]);
                intent.putExtra("_artists", pager.songArtists[pager.selectedPosition]);
                intent.putExtra("_albums", pager.songAlbums[pager.selectedPosition]);
                intent.putExtra("f_path", pager.filePaths[pager.selectedPosition]);
                pager.startActivity(intent);
                break;

            case R.id.button1:
                // Playback starts in SongMenuConnection once the service binds, from
                // selectedPosition.
                ServiceConnection connection = new SongMenuConnection(this);
                StreamingServiceManager.bindService(pager, connection);

                break;

            case R.id.button6:
                // ShareHelper receives the full arrays and this row's index.
                ShareHelper.share(pager.context,pager.selectedPosition, pager.songArtists, pager.filePaths,pager.songTitles);

                break;

            case R.id.button2:
                // The m_sid id comes from songIds at this position, the same packed index as the
                // favorites array. The flag flips between 0 and 1 in memory and in songDatabase.
                final int id = pager.songIds[position];
                if (pager.favorites[position] == 0) {
                    pager.favorites[position] = 1;
                    pager.songDatabase.setFavoriteById(1, id);
                } else {
                    pager.favorites[position] = 0;
                    pager.songDatabase.setFavoriteById(0, id);
                }
                pager.songAdapter.notifyDataSetChanged();
                break;
            case R.id.button3:
                // selectedFile was built from filePaths at this row before the switch.
                pager.deleteFile(pager.selectedFile);
                // Broadcast after the file is deleted so receivers of download_complete can
                // reload; loadSongs then updates this list.
                pager.sendBroadcast(new Intent("download_complete"));
                pager.loadSongs();
                break;

            case R.id.button4:
                // Reuses the six-button song_dialog layout and hides buttons 4 to 6, which leaves
                // the three ids SongDialogClickListener handles.
                LinearLayout optionsLayout = (LinearLayout) pager.getLayoutInflater().inflate(R.layout.song_dialog, null);
                // Kept on the pager so SongDialogClickListener can cancel it.
                pager.ringtoneDialog = new Dialog(pager, R.style.Mydialog);
                TextView titleView = (TextView) optionsLayout.findViewById(R.id.title);
                Button ringtone = (Button) optionsLayout.findViewById(R.id.button1);
                Button notification = (Button) optionsLayout.findViewById(R.id.button2);
                Button alarm = (Button) optionsLayout.findViewById(R.id.button3);
                Button btn4 = (Button) optionsLayout.findViewById(R.id.button4);
                Button btn5 = (Button) optionsLayout.findViewById(R.id.button5);
                Button btn6 = (Button) optionsLayout.findViewById(R.id.button6);
                btn4.setVisibility(View.GONE);
                btn5.setVisibility(View.GONE);
                btn6.setVisibility(View.GONE);
                titleView.setText(pager.getString(R.string.ring_picker_title));
                ringtone.setText(R.string.dlg_btn_ringtone);
                notification.setText(R.string.dlg_btn_notification);
                alarm.setText(R.string.dlg_btn_alarm);
                pager.ringtoneDialog.setContentView(optionsLayout);
                // cancel the dialog when touched outside of it
                pager.ringtoneDialog.setCanceledOnTouchOutside(true);
                // Replaces the picker title set above with this row's song title.
                titleView.setText(pager.songTitles[position]);

                ringtone.setOnClickListener(new SongDialogClickListener(pager));
                notification.setOnClickListener(new SongDialogClickListener(pager));
                alarm.setOnClickListener(new SongDialogClickListener(pager));
                pager.ringtoneDialog.show();

                break;

        }
        // Runs after every case, including unmatched ids, so songDialog must exist whenever this
        // listener fires.
        pager.songDialog.cancel();
    }

}
