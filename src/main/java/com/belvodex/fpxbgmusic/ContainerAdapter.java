/*
 * Supplies one row for each entry of the Download_container's titles array. The downloadcon_item
 * layout is inflated only when no recycled view is offered, and its TextView is cached in an
 * ItemHolder tag so that recycled rows skip the lookup.
 */
package com.belvodex.fpxbgmusic;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Container adapter
 */
class ContainerAdapter extends BaseAdapter {

	/**
	 * Holds the row last built or recycled by getView; it is overwritten on every call and used
	 * only as the return value.
	 */
	private View itemView;
	final Download_container container;

    ContainerAdapter(Download_container downloadContainer) {
		container = downloadContainer;
	}

    @Override
	public int getCount() {
		// The row count follows the titles array, so titles must be non-null before the list asks
		// for rows.
		return container.titles.length;
	}

    @Override
	public Object getItem(int pos) {
		// The position serves as both item and id, since rows carry no other identity.
		return pos;
	}

    @Override
	public long getItemId(int pos) {
		return pos;
	}

    @Override
	public View getView(int pos, View conver, ViewGroup parent) {
		ItemHolder holder;
		if (conver == null) {
			holder = new ItemHolder(this );
			itemView = LayoutInflater.from(container).inflate(
					R.layout.downloadcon_item, null);
			holder.textView = (TextView) itemView.findViewById(R.id.item);
			itemView.setTag(holder);
		} else {
			itemView = conver;
			holder = (ItemHolder) itemView.getTag();
		}
        holder.textView.setText(container.titles[pos]);
        return itemView;

	}
}
