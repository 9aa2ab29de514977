/*
 * Feeds the SongsPager song list from the pager's parallel arrays by row position and shows
 * pager.validCount rows. The constructor resets pager.checkedItems to one false entry per cursor
 * row. Each row reuses a song_item view through a SongViewHolder4 in its tag. The favorite
 * checkbox is set from favorites and tagged with its position, so SongFavoriteClickListener flips
 * the same index. A row also shows a 1-based number, the title, the artist and the formatted
 * duration.
 */
package com.belvodex.fpxbgmusic;

import android.content.Context;
import android.database.Cursor;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belvodex.fpxbgmusic.util.AppUtils;
import com.belvodex.fpxbgmusic.util.Logger;

import java.util.Locale;

class SongsAdapter extends BaseAdapter {

    private Context context;
    /**
     * Holds the view built or reused by the latest getView call; each call overwrites it before
     * returning it.
     */
    private View itemView;
    private Cursor cursor;

    final SongsPager pager;

    public SongsAdapter(final SongsPager pager, Context context, Cursor cursor, int[] songIds) {
        this.pager = pager;
        this.context = context;
        this.cursor = cursor;
        // Replaces any earlier checkedItems; for example, a 3-row cursor gives keys 0, 1 and 2,
        // all false. The cursor must be non-null here.
        pager.checkedItems = new SparseBooleanArray();
        for (int i = 0; i < this.cursor.getCount(); i++) {
            pager.checkedItems.put(i, false);
        }
    }

    public int getCount() {
        // The row count is pager.validCount, not the cursor count, so each array must hold at least
        // validCount entries.
        return pager.validCount;
    }

    /**
     * Returns the position itself, because row data is read from the pager arrays.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View view, ViewGroup parent) {
        SongViewHolder4 holder;
        // Null means there is no recycled row, so a new view and holder are inflated; otherwise
        // the tagged holder is reused.
        if (view == null) {
            holder = new SongViewHolder4(this);
            itemView = LayoutInflater.from(context).inflate(R.layout.song_item, null);
            holder.positionText = (TextView) itemView.findViewById(R.id.txtPosition);
            holder.nameText = (TextView) itemView.findViewById(R.id.txtName);
            holder.artistText = (TextView) itemView.findViewById(R.id.txtArtist);
            holder.favoriteBox = (CheckBox) itemView.findViewById(R.id.chkFavorite);
            holder.sizeText = (TextView) itemView.findViewById(R.id.txtSize);
            itemView.setTag(holder);
        } else {
            itemView = view;
            holder = (SongViewHolder4) itemView.getTag();
        }

        // Both branches set the state, because a recycled checkbox keeps the state of its previous
        // row.
        if (pager.favorites[position] == 0) {
            holder.favoriteBox.setChecked(false);
        } else {
            holder.favoriteBox.setChecked(true);
        }
        Logger.logError("BBB", position + "position");
        holder.favoriteBox.setTag(position);
        // A fresh tag and listener on each bind keep a recycled checkbox tied to its current row.
        holder.favoriteBox.setOnClickListener(new SongFavoriteClickListener(this));

        // Row 0 shows "1.".
        holder.positionText.setText(position + 1 + ".");
        holder.nameText.setText(AppUtils.convertCharset(pager.songTitles[position]));
        holder.artistText.setText(AppUtils.convertCharset(pager.songArtists[position]));
        holder.sizeText.setText(formatDuration(pager.durations[position]));

        return itemView;
    }

    // formats milliseconds as mm:ss, minutes not wrapped at 60
    public String formatDuration(int duration){
        // For example, 3,725,000 ms becomes 3725 s, which is 62 min 5 s, shown as 62:05.
        // Milliseconds below a full second are dropped.
        duration = duration / 1000;
        int minutes = duration / 60;
        int seconds = duration % 60;
        return String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
    }
}
