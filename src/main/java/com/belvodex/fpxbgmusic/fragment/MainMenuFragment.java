/*
 * Shows the app's main menu as a ListFragment. onCreateView inflates the layout and captures the
 * hosting activity, onResume styles the list and attaches a fresh MainMenuAdapter, and a row click
 * starts the activity for that entry. The activity field set in onCreateView is shared with the
 * adapter, which uses it to inflate rows and read colours, so rows can only be built after the
 * view exists.
 */
package com.belvodex.fpxbgmusic.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.belvodex.fpxbgmusic.ArtistPager;
import com.belvodex.fpxbgmusic.Download_container;
import com.belvodex.fpxbgmusic.MyFavoritesPager;
import com.belvodex.fpxbgmusic.R;
import com.belvodex.fpxbgmusic.RecentPager;
import com.belvodex.fpxbgmusic.SongsPager;
import com.belvodex.fpxbgmusic.util.DisplayUtil;

public class MainMenuFragment extends ListFragment {
	 
	FrameLayout contentFrame;
	Context activity;
	private View rootView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Volume keys on this screen then adjust the music stream rather than the ringer.
		activity = getActivity();
		((Activity) activity).setVolumeControlStream(AudioManager.STREAM_MUSIC);
		activity.setTheme(R.style.MyTheme_NoTitleBar);
		
		
		rootView = inflater.inflate(R.layout.custom_title_list, null);
		contentFrame = (FrameLayout)rootView.findViewById(R.id.content);
		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// A fully transparent cache color hint.
		getListView().setCacheColorHint(Color.TRANSPARENT);
		// The divider is a one-dp solid colour line between menu rows, with the dp size converted
		// to pixels for the current screen.
		getListView().setDivider(
				new ColorDrawable(getResources().getColor(
						R.color.color_ff3b3b3b)));
		getListView().setDividerHeight(DisplayUtil.dpToPx(1));
		// A new adapter is attached on every resume, so the list is rebuilt each time the fragment
		// comes back to the foreground.
		getListView().setAdapter(new MainMenuAdapter(this));
	}
	
	@Override
	public void onListItemClick(ListView listView, View itemView, int position,
			long id) {
		// Positions follow the adapter's array order; a position outside 0 to 4 does nothing.
		switch (position) {
		case 0:
			// songs
			getActivity().
					startActivity(new Intent(activity, SongsPager.class));
			break;
		case 1:
			// artists
			getActivity().
					startActivity(new Intent(activity, ArtistPager.class));
			break;
		case 2:
			// all played
			getActivity().
					startActivity(new Intent(activity, RecentPager.class));
			break;
		case 3:
			// my favorites
			getActivity().
					startActivity(new Intent(activity, MyFavoritesPager.class));
			break;
		case 4:
			// my download
			getActivity().
					startActivity(new Intent(activity, Download_container.class));
			break;
		}
	}
}
