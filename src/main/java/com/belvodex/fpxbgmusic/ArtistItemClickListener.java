/*
 * Handles the buttons of one song row's options menu on ArtistListPager, and each listener is
 * fixed to one row position. Play binds the streaming service through ArtistMenuConnection, which
 * then plays from that position. Favorite flips a flag in pager.favorites and musicDatabase.
 * Delete, tone, edit and share read the pager's parallel arrays at the same index. The tone button
 * builds pager.ringtoneDialog, whose three buttons go to ArtistDialogClickListener. Every click
 * ends by cancelling pager.songDialog.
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

class ArtistItemClickListener implements View.OnClickListener{

    /**
     * Index into the pager's parallel arrays (songIds, titles, artists, albums, paths, favorites).
     * ArtistMenuConnection reads it after the click, once the service connects.
     */
    int position;

    final ArtistListPager pager;

    public ArtistItemClickListener(ArtistListPager pager, int position){
        this.pager=pager;
        this.position=position;
    }

    public void onClick(View v) {
        switch(v.getId()){
            case R.id.button1:
                // Playback waits until the service connects, and then ArtistMenuConnection hands
                // over songIds and plays from position.
                ServiceConnection connection = new ArtistMenuConnection(this);
                StreamingServiceManager.bindService(pager.context, connection);
                break;
            case R.id.button2:
                // The m_sid id comes from songIds at this position. The flag flips between
                // 0 and 1 in memory and in musicDatabase, then the list redraws.
                final int id = pager.songIds[position];
                if (pager.favorites[position] == 0) {
                    pager.favorites[position] =1;
                    pager.musicDatabase.setFavoriteById( 1, id);
                } else {
                    pager.favorites[position] = 0;
                    pager.musicDatabase.setFavoriteById( 0, id);
                }
                pager.songAdapter.notifyDataSetChanged();
                break;
            case R.id.button3:
                // Deletes pager.currentFile, not this row's position, then reloads and redraws.
                pager.deleteSong(pager.currentFile);
                pager.loadSongs();
                pager.songAdapter.notifyDataSetChanged();
                break;
            case R.id.button4:
                // Reuses the six-button song_dialog layout. Buttons 4 to 6 are hidden below, which
                // leaves ringtone, notification and alarm, the three ids that
                // ArtistDialogClickListener handles.
                LinearLayout optionsLayout = (LinearLayout) pager.getLayoutInflater().inflate(R.layout.song_dialog, null);
                // Kept on the pager so ArtistDialogClickListener can cancel it after a choice.
                pager.ringtoneDialog = new Dialog(pager.context, R.style.Mydialog);
                TextView titleView = (TextView) optionsLayout.findViewById(R.id.title);
                Button ringtone = (Button) optionsLayout.findViewById(R.id.button1);
                Button notification = (Button) optionsLayout.findViewById(R.id.button2);
                Button alarm = (Button) optionsLayout.findViewById(R.id.button3);
                Button btn4 = (Button) optionsLayout.findViewById(R.id.button4);
                Button btn5 = (Button)optionsLayout.findViewById(R.id.button5);
                Button btn6 = (Button)optionsLayout.findViewById(R.id.button6);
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
                titleView.setText(pager.titles[position]);
                ringtone.setOnClickListener(new ArtistDialogClickListener(pager));
                notification.setOnClickListener(new ArtistDialogClickListener(pager));
                alarm.setOnClickListener(new ArtistDialogClickListener(pager));
                pager.ringtoneDialog.show();
                break;
            case R.id.button5:
                // Only this row's title, artist, album and file path are passed to EditPager.
                Intent intent = new Intent(pager.context, EditPager.class);
                intent.putExtra("_titles", pager.titles[position]);
                intent.putExtra("_artists", pager.artists[position]);
                intent.putExtra("_albums", pager.albums[position]);
                intent.putExtra("f_path", pager.paths[position]);
                pager.startActivity(intent);
                break;
            case R.id.button6:
                // ShareHelper receives the whole artists, paths and titles arrays together with
                // this row's position.
                ShareHelper.share(pager.context,position, pager.artists, pager.paths,pager.titles);

                break;

        }
        // Runs after every case, so songDialog must exist whenever this listener fires.
        pager.songDialog.cancel();
    }

}
