/*
 * Opens an action dialog for a long-pressed favorites row. Each long press inflates a fresh
 * song_dialog layout into a new Dialog stored as pager.songDialog. It labels six buttons play,
 * remove from favorites, delete, set as, edit tags and share, and shows the row's title. Every
 * button gets its own FavoriteItemClickListener carrying the same row position.
 */
package com.belvodex.fpxbgmusic;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

class SongLongClickListener implements AdapterView.OnItemLongClickListener {
    final MyFavoritesPager pager;
    /**
     * These view fields are reassigned on every long press and hold only the latest dialog's
     * views.
     */
    private TextView titleView;
    private Button playButton;
    private Button removeButton;
    private Button deleteButton;
    private Button setAsButton;
    private Button editTagsButton;
    private Button shareButton;

    SongLongClickListener(MyFavoritesPager favoritesPager) {
        pager = favoritesPager;
    }

    public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
        LinearLayout layout = (LinearLayout) pager.getLayoutInflater().inflate(R.layout.song_dialog, null);
        // The new dialog replaces whatever pager.songDialog held, so afterwards the pager refers
        // to the dialog just built.
        pager.songDialog = new Dialog(pager.context, R.style.Mydialog);
        titleView = (TextView) layout.findViewById(R.id.title);
        playButton = (Button) layout.findViewById(R.id.button1);
        removeButton = (Button) layout.findViewById(R.id.button2);
        deleteButton = (Button) layout.findViewById(R.id.button3);
        setAsButton = (Button) layout.findViewById(R.id.button4);
        editTagsButton = (Button) layout.findViewById(R.id.button5);
        shareButton = (Button) layout.findViewById(R.id.button6);
        playButton.setText(R.string.play_now);
        removeButton.setText(R.string.dlg_btn_remove_from_favorites);
        deleteButton.setText(R.string.delete);
        setAsButton.setText(R.string.dlg_btn_set_as);
        editTagsButton.setText(R.string.dlg_btn_edit_tags);
        shareButton.setText(R.string.menu_share);
        shareButton.setBackgroundResource(R.drawable.share_btn_dialog_button);
        pager.songDialog.setContentView(layout);
        pager.songDialog.setCanceledOnTouchOutside(true);
        // position indexes pager.songTitles directly, so titles must be in the same order as the list
        // rows.
        titleView.setText(pager.songTitles[position]);
        // Each button gets a separate listener instance, and all of them carry the same position.
        playButton.setOnClickListener(new FavoriteItemClickListener(pager, position));
        removeButton.setOnClickListener(new FavoriteItemClickListener(pager, position));
        deleteButton.setOnClickListener(new FavoriteItemClickListener(pager, position));
        setAsButton.setOnClickListener(new FavoriteItemClickListener(pager, position));
        editTagsButton.setOnClickListener(new FavoriteItemClickListener(pager, position));
        shareButton.setOnClickListener(new FavoriteItemClickListener(pager, position));
        pager.songDialog.show();
        // Returning true consumes the long press, so the list does not also deliver a normal item
        // click.
        return true;
    }
}
