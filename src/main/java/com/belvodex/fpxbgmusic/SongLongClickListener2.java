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
    private Button mBtn1;
    private Button mBtn2;
    private Button mBtn3;

    private Button mBtn4;

    private Button mBtn5;

    private Button mBtn6;
    private TextView mTv;
    final ArtistListPager pager;
 
    SongLongClickListener2(ArtistListPager artistlistpager)
    {
        pager = artistlistpager;
    }
 
    /**
     * Opens a six-button action dialog for the long-pressed song. Position i indexes paths,
     * favorites and titles, so all three must stay aligned with the list rows.
     */
    public boolean onItemLongClick(AdapterView adapterview, View view, int i, long l)
    {
        // currentFile is replaced on every long press, even when the file turns out to be
        // missing.
        pager.currentFile = new File(pager.paths[i]);
        // When the file is gone no dialog opens, but the press is still consumed.
        if(pager.currentFile.exists())
        {
            LinearLayout linearlayout = (LinearLayout)pager.getLayoutInflater().inflate(R.layout.song_dialog, null);
            pager.songDialog = new Dialog(pager.context, R.style.Mydialog);
            mTv = (TextView)linearlayout.findViewById(R.id.title);
            mBtn1 = (Button)linearlayout.findViewById(R.id.button1);
            mBtn2 = (Button)linearlayout.findViewById(R.id.button2);
            mBtn3 = (Button)linearlayout.findViewById(R.id.button3);
            mBtn4 = (Button)linearlayout.findViewById(R.id.button4);
            mBtn5 = (Button)linearlayout.findViewById(R.id.button5);
            mBtn6 = (Button)linearlayout.findViewById(R.id.button6);
            mBtn1.setText(R.string.play_now);
            // A nonzero favorites entry means the song is already a favorite, so the second button
            // offers removal.
            if(pager.favorites[i] != 0)
                mBtn2.setText(R.string.dlg_btn_remove_from_favorites);
            else
                mBtn2.setText(R.string.dlg_btn_add_to_favorites);
            mBtn3.setText(R.string.delete);
            mBtn4.setText(R.string.dlg_btn_set_as);
            mBtn5.setText(R.string.dlg_btn_edit_tags);
            mBtn6.setText(R.string.menu_share);
            mBtn6.setBackgroundResource(R.drawable.share_btn_dialog_button);
            pager.songDialog.setContentView(linearlayout);
            pager.songDialog.setCanceledOnTouchOutside(true);
            mTv.setText(pager.titles[i]);
            // Each button gets its own listener, all bound to the same position.
            mBtn1.setOnClickListener(new ArtistItemClickListener(pager, i));
            mBtn2.setOnClickListener(new ArtistItemClickListener(pager, i));
            mBtn3.setOnClickListener(new ArtistItemClickListener(pager, i));
            mBtn4.setOnClickListener(new ArtistItemClickListener(pager, i));
            mBtn5.setOnClickListener(new ArtistItemClickListener(pager, i));
            mBtn6.setOnClickListener(new ArtistItemClickListener(pager, i));
            pager.songDialog.show();
        }
        // Returning true consumes the long press, so no ordinary item click follows it.
        return true;
    }
}
