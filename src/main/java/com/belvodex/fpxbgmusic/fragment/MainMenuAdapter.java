/*
 * Supplies the five rows of the main menu, each a text label with a left icon, to
 * MainMenuFragment's list. A row's position indexes two parallel arrays of drawable and string
 * resource IDs, and MainMenuFragment.onListItemClick relies on the same order to pick the screen
 * to open.
 */
package com.belvodex.fpxbgmusic.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvodex.fpxbgmusic.R;
import com.belvodex.fpxbgmusic.util.DisplayUtil;

/** ListAdapter to display main menu list */
class MainMenuAdapter extends BaseAdapter {

	final MainMenuFragment fragment;
	/**
	 * Index i of iconIds and of titleIds describes row i, so both arrays must keep the same length
	 * and the order of the fragment's click switch.
	 */
	private final int[] iconIds = new int[]{R.drawable.ic_songs, R.drawable.ic_artists,
			R.drawable.ic_all_played, R.drawable.ic_my_favorites, R.drawable.ic_my_download};
	private final int[] titleIds = new int[]{ R.string.title_songs,
			R.string.title_artists, R.string.title_all_played,
			R.string.title_my_favorites, R.string.title_download_tasks};

	MainMenuAdapter(MainMenuFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public int getCount() {
		return iconIds.length;
	}

	@Override
	public Object getItem(int position) {
		return Integer.valueOf(titleIds[position]);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MainMenuItemHolder holder;

		// Only new rows are inflated; a recycled row carries its holder as the tag, and icon,
		// colour and text are reset because it may have shown another row.
		if (convertView == null) {
			convertView = LayoutInflater.from(this.fragment.activity).inflate(
					R.layout.simple_list_item_1, null);

			holder = new MainMenuItemHolder(this);
			holder.label = (TextView) convertView;
			holder.label.setCompoundDrawablePadding(DisplayUtil.dpToPx(5));
			convertView.setTag(holder);
		} else {
			holder = (MainMenuItemHolder) convertView.getTag();
		}
		holder.label.setTextColor(this.fragment.activity.getResources().getColor(R.color.color_ff959595));
		holder.label.setCompoundDrawablesWithIntrinsicBounds(iconIds[position], 0, 0, 0);
		holder.label.setText(titleIds[position]);

		return convertView;
	}
}
