/*
 * Backs the search result list by building rows from items and recycling views through
 * SearchItemViewHolder. addItem appends one song and refreshes the list immediately. The row
 * number shown is the position plus one. Blank artist or album text is replaced by localized
 * placeholders, and out-of-range positions yield null instead of throwing.
 */
package com.belvodex.fpxbgmusic.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvodex.fpxbgmusic.R;
import com.belvodex.fpxbgmusic.search.PageLinks;
import com.belvodex.fpxbgmusic.search.SongInfo;
import com.belvodex.fpxbgmusic.util.Logger;

import java.util.LinkedList;
import java.util.List;

/**
 * List adapter over SongInfo items. items, pageLinks and resultCache are package-visible and
 * changed directly by listeners in this package, which call notifyDataSetChanged themselves.
 */
public class SearchResultAdapter extends BaseAdapter {
    Context context;
    /**
     * LinkedList, so each get(position) walks the list, and the cost grows with the position.
     */
    List<SongInfo> items;
    PageLinks pageLinks;
    /**
     * Cleared by RetryClickListener before each next-page request.
     */
    List<PageLinks> resultCache;

    public SearchResultAdapter(Context context) {
        items = new LinkedList<SongInfo>();
        pageLinks = new PageLinks();
        resultCache = new LinkedList<PageLinks>();
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public SongInfo getItemAt(int position) {
        SongInfo infoItem = null;
        // Any exception from get, such as a position past the end, is swallowed and null is
        // returned.
        try {
            infoItem = items.get(position);
        } catch (Exception e) {
        }
        return infoItem;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids change when items shift.
        return position;
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A view is inflated and its holder attached only once; recycled views reuse the tag set
        // here.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.search_item, parent, false);

            SearchItemViewHolder holder = new SearchItemViewHolder();
            holder.numView = (TextView) convertView.findViewById(R.id.Num);
            holder.songView = (TextView) convertView.findViewById(R.id.Song);
            holder.artistView = (TextView) convertView.findViewById(R.id.Artist);
            holder.albumView = (TextView) convertView.findViewById(R.id.Album);
            holder.sizeView = (TextView) convertView.findViewById(R.id.Size);
            // The size view is hidden at inflation, and this adapter never shows it again.
            holder.sizeView.setVisibility(View.GONE);
            convertView.setTag(holder);
        }
        SearchItemViewHolder holder = (SearchItemViewHolder) convertView.getTag();
        SongInfo song = getItemAt(position);

        // For a null song, a recycled view keeps the texts of its previous row.
        if (song != null) {
            // Position 0 shows "1.".
            holder.numView.setText((position + 1) + ".");
            holder.songView.setText(song.title);
            holder.artistView
                    .setText(song.artist.length() > 0 ? song.artist : context.getResources().getString(R.string.UNKNOWN_ARTIST));
            holder.albumView.setText(song.album.length() > 0 ? song.album : context.getResources()
                    .getString(R.string.UNKNOWN_ALBUM));
        }
        return convertView;
    }

    public void addItem(SongInfo songInfo) {
        Logger.logError("AAA", "sr");
        items.add(songInfo);
        notifyDataSetChanged();
    }
}
