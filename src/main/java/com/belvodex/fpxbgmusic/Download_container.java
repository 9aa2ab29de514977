/*
 * Shows a two-row menu whose row 0 opens DownloadTaskPager and row 1 opens MydownloadPager, with a
 * banner ad that refreshes only between onResume and onPause.
 */
package com.belvodex.fpxbgmusic;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvodex.fpxbgmusic.util.AbsSubListActivity;

public class Download_container extends AbsSubListActivity implements AdapterView.OnItemClickListener {
	private ContainerAdapter listAdapter;
	AdRefreshHandler adRefreshHandler;
	String[] titles;
	private TextView localButton, titleView;
	AdBanner adBanner;
	@Override
	protected void onCreate(final Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.a_pager_progress);

		localButton = (TextView) findViewById(R.id.button_local);
		localButton.setOnClickListener(localClickListener);
		titleView = (TextView) findViewById(R.id.title_songs);
		titleView.setText(R.string.title_download_tasks);
		adBanner = new AdBanner(this);
		adRefreshHandler = new AdRefreshHandler(adBanner.getAdView());		
		getListView().setOnItemClickListener(this);
		// Child views of the rows cannot take focus, so keyboard focus moves between whole rows.
		getListView().setItemsCanFocus(false);
		// Multiple choice mode lets the list keep checked rows, but onItemClick ignores the
		// checked state and only looks at the position.
		getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		getListView().setCacheColorHint(Color.TRANSPARENT);
		
		// The titles are set before ContainerAdapter is built from this activity.
		titles= new String[]{"Download Task","Download"};
		listAdapter = new ContainerAdapter(this);
		listAdapter.notifyDataSetChanged();
		getListView().setAdapter(listAdapter);
	}
	@Override
	public void onItemClick(AdapterView l, View v, int position, long id) {
		Intent intent=null;
		// Any position other than 0 or 1 leaves intent null, and nothing is started.
		switch(position){
		case 0:
			intent=new Intent(this,DownloadTaskPager.class);
			break;
		case 1:
			intent=new Intent(this,MydownloadPager.class);
			break;
		}
		if(intent!=null)startActivity(intent);	
	}
	private View.OnClickListener localClickListener=new CloseClickListener2(this);
	@Override
	protected void onResume() {
		super.onResume();
		if(adRefreshHandler!=null)adRefreshHandler.startRefresh();
	}
	@Override
	protected void onPause() {
		super.onPause();
		if(adRefreshHandler!=null)adRefreshHandler.stopRefresh();
	}
}
