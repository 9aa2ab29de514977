/*
 * Feeds MoreFragment's list three rows, each a title and an info line from parallel
 * string-resource arrays. Rows are inflated once and reused through a MoreItemHolder kept in the
 * view's tag.
 */
package com.belvodex.fpxbgmusic.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvodex.fpxbgmusic.R;

class MoreListAdapter extends BaseAdapter {

	final MoreFragment fragment;
	/**
	 * infoIds[i] is the line shown under titleIds[i]; both must stay the same length and in the
	 * order MoreFragment's click switch expects.
	 */
	private final int[] infoIds = new int[] { R.string.title_about_info,
			R.string.title_share_info, R.string.title_rate_us_info };
	private final int[] titleIds = new int[] { R.string.title_about,
			R.string.title_share, R.string.title_rate_us };

	MoreListAdapter(MoreFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public int getCount() {
		return titleIds.length;
	}

	@Override
	public Object getItem(int position) {
		return Integer.valueOf(titleIds[position]);
	}

	@Override
	public long getItemId(int position) {
		// The ID is the title's string resource ID rather than the position.
		return titleIds[position];
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View itemView;
		MoreItemHolder holder;
		
		if (convertView == null) {
			itemView = LayoutInflater.from(this.fragment.activity).inflate(
					R.layout.more_list_item, null);

			holder = new MoreItemHolder(this);
			holder.titleView = (TextView) itemView.findViewById(R.id.txtItem);
			holder.infoView = (TextView) itemView
					.findViewById(R.id.txtItemInfo);
			itemView.setTag(holder);
		} else {
			itemView = convertView;
			holder = (MoreItemHolder) convertView.getTag();
		}

		holder.titleView.setText(titleIds[position]);
		holder.infoView.setText(infoIds[position]);
		
		// The colour is set on every bind because a recycled row may still carry the colour of the
		// row it showed before.
		if (titleIds[position] == R.string.title_rate_us || titleIds[position] == R.string.title_hot_apps ) {
			holder.titleView.setTextColor(this.fragment.activity.getResources().getColor(R.color.white));
		} else {
			holder.titleView.setTextColor(this.fragment.activity.getResources().getColor(R.color.titlenormal));
		}
		
		return itemView;
	}
}
