/*
 * Feeds the song list for one artist from ArtistListPager's parallel arrays, indexed by row
 * position, with pager.songCount rows. Each row reuses a song_item view through an
 * ArtistListViewHolder kept in the view tag. A row shows the favorite checkbox from favorites, a
 * 1-based number, the title, the artist and the formatted duration. The checkbox carries its
 * position as a tag so ArtistFavoriteClickListener flips the same index.
 */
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
 * Song list for one artist. Titles, artists, favorites and durations come from pager arrays.
 */
class ArtistListAdapter extends BaseAdapter {

    private Context context;
    private Cursor cursor;

    final ArtistListPager pager;

    public ArtistListAdapter(ArtistListPager pager, Context context, Cursor cursor, int[] songIds) {
        this.pager = pager;
        this.context = context;
        this.cursor = cursor;
    }

    public int getCount() {
        // The count comes from pager.songCount, the length of the pager's arrays.
        return pager.songCount;
    }

    /**
     * Returns the position itself as the item, because row data is read from the pager arrays.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View view, ViewGroup parent) {
        ArtistListViewHolder holder;
        // A null view means there is no recycled row, so a new view and holder are inflated;
        // otherwise the holder saved in the tag is reused.
        if(view == null){
            holder=new ArtistListViewHolder(this);
            view = LayoutInflater.from(context).inflate(R.layout.song_item, null);
            holder.positionText = (TextView) view.findViewById(R.id.txtPosition);
            holder.nameText = (TextView) view.findViewById(R.id.txtName);
            holder.artistText = (TextView) view.findViewById(R.id.txtArtist);
            holder.sizeText=(TextView) view.findViewById(R.id.txtSize);
            holder.favoriteBox= (CheckBox) view.findViewById(R.id.chkFavorite);
            view.setTag(holder);
        }else{
            holder=(ArtistListViewHolder)view.getTag();
        }
        // Both branches set the state, because a recycled checkbox still shows the state of its
        // previous row.
        if (pager.favorites[position] == 0) {
            holder.favoriteBox.setChecked(false);
        } else {
            holder.favoriteBox.setChecked(true);
        }
        // Setting the tag and listener on every call keeps a recycled checkbox pointing at its
        // current row.
        holder.favoriteBox.setTag(position);
        holder.favoriteBox.setOnClickListener(new ArtistFavoriteClickListener(this));
        // Row 0 shows "1.".
        holder.positionText.setText(position + 1 + ".");
        holder.nameText.setText(AppUtils.convertCharset(pager.titles[position]));
        holder.artistText.setText(AppUtils.convertCharset(pager.artists[position]));
        // sizeText shows the duration as mm:ss, not a size.
        holder.sizeText.setText(formatDuration(pager.durations[position]));
        return view;
    }

    // formats milliseconds as mm:ss, minutes not wrapped at 60
    public String formatDuration(int duration){
        // For example, 59,999 ms shows as 00:59, and 3,600,000 ms is 60 min, shown as 60:00.
        duration = duration / 1000;
        int minutes = duration / 60;
        int seconds = duration % 60;
        return String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
    }

}
