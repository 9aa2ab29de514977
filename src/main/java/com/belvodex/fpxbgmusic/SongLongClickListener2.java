/*
 * Long-press handler for a song row in ArtistListPager. It resolves the row's path to a file and,
 * only if that file exists, builds a dialog from the song_dialog layout. It then labels the
 * dialog's buttons and shows it on the pager. The six buttons each get a separate
 * ArtistItemClickListener built with identical pager and position arguments.
 */
package com.belvodex.fpxbgmusic;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

class SongLongClickListener2 implements AdapterView.OnItemLongClickListener
{
    /**
     * These view fields are reassigned on every press, so they refer only to the most recent
     * dialog.
     */
    private Button playButton;
    private Button addButton;
    private Button deleteButton;

    private Button setAsButton;

    private Button editButton;

    private Button shareButton;
    private TextView titleView;
    final ArtistListPager pager;
 
    SongLongClickListener2(ArtistListPager artistlistpager)
    {
        pager = artistlistpager;
    }
 
    /**
     * Opens a six-button action dialog for the long-pressed song. The position indexes paths,
     * favorites and titles, so all three must stay aligned with the list rows.
     */
    public boolean onItemLongClick(AdapterView adapterview, View view, int position, long id)
    {
        // currentFile is replaced on every long press, even when the file turns out to be
        // missing.
        pager.currentFile = new File(pager.paths[position]);
        if(pager.currentFile.exists())
        {
            LinearLayout linearlayout = (LinearLayout)pager.getLayoutInflater().inflate(R.layout.song_dialog, null);
            // A new dialog replaces the pager's previous reference on each press; the older dialog
            // is not dismissed here.
            pager.songDialog = new Dialog(pager.context, R.style.Mydialog);
            titleView = (TextView)linearlayout.findViewById(R.id.title);
            playButton = (Button)linearlayout.findViewById(R.id.button1);
            addButton = (Button)linearlayout.findViewById(R.id.button2);
            deleteButton = (Button)linearlayout.findViewById(R.id.button3);
            setAsButton = (Button)linearlayout.findViewById(R.id.button4);
            editButton = (Button)linearlayout.findViewById(R.id.button5);
            shareButton = (Button)linearlayout.findViewById(R.id.button6);
            playButton.setText(R.string.play_now);
            // A non-zero favorites entry for the row makes the second button offer removal instead
            // of adding.
            if(pager.favorites[position] != 0)
                addButton.setText(R.string.dlg_btn_remove_from_favorites);
            else
                addButton.setText(R.string.dlg_btn_add_to_favorites);
            deleteButton.setText(R.string.delete);
            setAsButton.setText(R.string.dlg_btn_set_as);
            editButton.setText(R.string.dlg_btn_edit_tags);
            shareButton.setText(R.string.menu_share);
            // Only the share button gets its own background resource; the others keep the
            // layout's.
            shareButton.setBackgroundResource(R.drawable.share_btn_dialog_button);
            pager.songDialog.setContentView(linearlayout);
            // Touching outside the dialog cancels it.
            pager.songDialog.setCanceledOnTouchOutside(true);
            titleView.setText(pager.titles[position]);
            playButton.setOnClickListener(new ArtistItemClickListener(pager, position));
            addButton.setOnClickListener(new ArtistItemClickListener(pager, position));
            deleteButton.setOnClickListener(new ArtistItemClickListener(pager, position));
            setAsButton.setOnClickListener(new ArtistItemClickListener(pager, position));
            editButton.setOnClickListener(new ArtistItemClickListener(pager, position));
            shareButton.setOnClickListener(new ArtistItemClickListener(pager, position));
            pager.songDialog.show();
        }
        // Returning true in both cases consumes the press, so no ordinary item click follows it.
        return true;
    }
}
