/*
 * Lists artist names with their song counts, both read from two parallel arrays by row position,
 * and takes the row count from artists.length. Rows reuse an artist_item view through an
 * ArtistNameViewHolder kept in the view tag. The setters only swap arrays, so the screen changes
 * only after notifyDataSetChanged is called.
 */
package com.belvodex.fpxbgmusic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvodex.fpxbgmusic.util.AppUtils;

public class ArtistNameAdapter extends BaseAdapter {

    private Context context;
    private String[] artists;
    private int[] itemCounts;

    final ArtistPager pager;

    public ArtistNameAdapter(ArtistPager pager, Context context, String[] artists, int[] itemCounts){
        this.pager=pager;
        this.context = context;
        this.artists = artists;
        this.itemCounts = itemCounts;
    }

    public void setArtists(String[] artists){
        this.artists = artists;
    }

    public void setItemCounts(int[] itemCounts){
        this.itemCounts = itemCounts;
    }

    public int getCount() {
        // itemCounts must be at least as long as artists, or binding a row past its end throws.
        return artists.length;
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View view, ViewGroup parent) {
        ArtistNameViewHolder holder;
        if(view == null){
            holder=new ArtistNameViewHolder(this);
            view = LayoutInflater.from(context).inflate(R.layout.artist_item, null);
            holder.nameText = (TextView) view.findViewById(R.id.txtArtist);
            holder.countText = (TextView) view.findViewById(R.id.txtSongCount);
            view.setTag(holder);
        }else{
            holder = (ArtistNameViewHolder)view.getTag();
        }
        // Names longer than 15 chars are cut to their first 12 chars plus "...". A 20-char name
        // shows 12 chars and the dots, and a name of exactly 15 chars stays whole.
        if (artists[position].length() > 15) {
            String artistName = artists[position].substring(0, 12) + "...";
            holder.nameText.setText(AppUtils.convertCharset(artistName));

        } else
            holder.nameText.setText(AppUtils.convertCharset(artists[position]));
        holder.countText.setText(String.valueOf(itemCounts[position]));
        return view;
    }

}
