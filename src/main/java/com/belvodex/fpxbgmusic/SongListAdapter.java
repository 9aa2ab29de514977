package com.belvodex.fpxbgmusic;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belvodex.fpxbgmusic.util.AppUtils;

import java.util.Locale;

/**
 * Lists favorite songs from the pager's arrays; the cursor (every row a favorite) sets only the
 * check box. The row count comes from pager.songCount, which never exceeds the cursor count.
 */
public class SongListAdapter extends BaseAdapter {

    private Context context;
    private Cursor cursor;
    int[] ids;
    private CheckBox checkBox;
    final MyFavoritesPager pager;

    public SongListAdapter(MyFavoritesPager favoritesPager, Context context, Cursor cursor, int[] ids) {
        pager = favoritesPager;
        this.context = context;
        this.cursor = cursor;
        this.ids = ids;
    }

    public int getCount() {
        return pager.songCount;
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View view, ViewGroup parent) {
        SongViewHolder holder;
        // One cursor serves every row, so it must be moved to this row before any column is read.
        cursor.moveToPosition(position);
        if (view == null) {
            holder = new SongViewHolder(this);
            view = LayoutInflater.from(context).inflate(R.layout.song_item, null);
            holder.positionView = (TextView) view.findViewById(R.id.txtPosition);
            holder.nameView = (TextView) view.findViewById(R.id.txtName);
            holder.artistView = (TextView) view.findViewById(R.id.txtArtist);
            holder.durationView = (TextView) view.findViewById(R.id.txtSize);
            view.setTag(holder);
        } else {
            holder = (SongViewHolder) view.getTag();
        }

        // The checkbox is not cached in the holder and gets a new listener on each bind. Its tag
        // carries the row position that the listener reads.
        checkBox = (CheckBox) view.findViewById(R.id.chkFavorite);
        checkBox.setTag(position);
        checkBox.setOnClickListener(new FavoriteCheckClickListener(this));
        // An m_favorite value of 0 shows the box unchecked; any other value shows it checked.
        if (cursor.getInt(cursor.getColumnIndex("m_favorite")) == 0) {
            checkBox.setChecked(false);
        } else {
            checkBox.setChecked(true);
        }

        // Positions are shown 1-based, so row 0 is displayed as "1.".
        holder.positionView.setText((position + 1) + ".");
        // Title, artist and length come from the pager's packed arrays, which skip dropped rows.
        holder.nameView.setText(AppUtils.convertCharset(pager.songTitles[position]));
        holder.artistView.setText(AppUtils.convertCharset(pager.songArtists[position]));
        holder.durationView.setText(formatDuration(pager.songDurations[position]));
        return view;
    }

    /**
     * Converts milliseconds to mm:ss. Minutes do not wrap at 60: 3725000 ms (1:02:05) shows
     * as "62:05".
     */
    public String formatDuration(int duration) {
        int minute = duration / 1000 / 60;
        int second = duration / 1000 % 60;
        return String.format(Locale.getDefault(), "%02d:%02d", minute, second);
    }
}
