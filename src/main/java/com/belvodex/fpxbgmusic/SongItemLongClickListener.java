/*
 * Builds and shows the action dialog for a long-pressed song in SongsPager. Unlike the recent
 * list, it uses the clicked row position directly, with no mirroring, as the index into favorites
 * and songTitles. It hands that same position to a SongItemClickListener on each of the six
 * buttons.
 */
package com.belvodex.fpxbgmusic;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

class SongItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final SongsPager pager;

    SongItemLongClickListener(SongsPager pager) {
        this.pager = pager;
    }

    /**
     * Views of the latest dialog only; each long press replaces them.
     */
    private TextView titleView;
    private Button playButton;
    private Button addButton;
    private Button deleteButton;
    private Button setAsButton;
    private Button editButton;
    private Button shareButton;

    public boolean onItemLongClick(AdapterView adapterView, View view,
            int position, long id) {
        // Inflated fresh on each press, so no view state carries over between dialogs.
        LinearLayout dialogLayout = (LinearLayout) pager.getLayoutInflater()
                .inflate(R.layout.song_dialog, null);
        // A new dialog replaces pager.songDialog on each long press. This handler does not set
        // selectedPosition.
        pager.songDialog = new Dialog(pager, R.style.Mydialog);

        titleView = (TextView) dialogLayout.findViewById(R.id.title);
        playButton = (Button) dialogLayout.findViewById(R.id.button1);
        addButton = (Button) dialogLayout.findViewById(R.id.button2);
        deleteButton = (Button) dialogLayout.findViewById(R.id.button3);
        setAsButton = (Button) dialogLayout.findViewById(R.id.button4);
        editButton = (Button) dialogLayout.findViewById(R.id.button5);
        shareButton = (Button) dialogLayout.findViewById(R.id.button6);

        playButton.setText(R.string.play_now);
        // The second button reads add or remove depending on the flag at this position.
        if (pager.favorites[position] == 0) {
            addButton.setText(R.string.dlg_btn_add_to_favorites);
        } else {
            addButton.setText(R.string.dlg_btn_remove_from_favorites);
        }
        deleteButton.setText(R.string.delete);
        setAsButton.setText(R.string.dlg_btn_set_as);
        editButton.setText(R.string.dlg_btn_edit_tags);

        shareButton.setText(R.string.menu_share);
        shareButton.setBackgroundResource(R.drawable.share_btn_dialog_button);

        // Add the buttons
        pager.songDialog.setContentView(dialogLayout);
        // Touching outside the dialog dismisses it.
        pager.songDialog.setCanceledOnTouchOutside(true);
        titleView.setText(pager.songTitles[position]);
        // add listener
        playButton.setOnClickListener(new SongItemClickListener(pager, position));
        addButton.setOnClickListener(new SongItemClickListener(pager, position));
        deleteButton.setOnClickListener(new SongItemClickListener(pager, position));
        setAsButton.setOnClickListener(new SongItemClickListener(pager, position));
        editButton.setOnClickListener(new SongItemClickListener(pager, position));
        shareButton.setOnClickListener(new SongItemClickListener(pager, position));
        pager.songDialog.show();
        // Returning true marks the long press consumed.
        return true;
    }
}
