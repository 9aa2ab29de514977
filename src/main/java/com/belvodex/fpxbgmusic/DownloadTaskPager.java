/*
 * Lists the download tasks whose status is outside 200–299, read from the download content
 * provider, and opens a progress page for the tapped task. onCreate starts DownloadService, builds
 * the adapter and starts a background query on the adapter's query handler. updateCursor then
 * swaps in the result and schedules a delayed message to the update callback. The unmount receiver
 * registered in onCreate is unregistered in onDestroy, which also closes the adapter's cursor;
 * onPause stops the ad refresh and drops pending handler messages.
 */
package com.belvodex.fpxbgmusic;

import android.app.ListActivity;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;

import java.lang.reflect.Field;

import com.belvodex.fpxbgmusic.downloading.DownloadConstants;
import com.belvodex.fpxbgmusic.downloading.DownloadService;
import com.belvodex.fpxbgmusic.util.Logger;

public class DownloadTaskPager extends ListActivity implements AdapterView.OnItemClickListener {
	static ContentResolver contentResolver;	

	Bitmap onlineIcon=null,awayIcon=null,busyIcon=null;
	DownloadAdapter adapter=null;
	Cursor cursor=null;
	private long currentItemId=-1;
	private Context context;
	private TextView localButton,titleView;	
	AdRefreshHandler adRefreshHandler;
	AdBanner adBanner;
	/**
	 * Receives notification when the media is unmounted
	 * (for example, the user removes the SD card).
	 */
	private BroadcastReceiver unmountReceiver = new ProgressReceiver(this);
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_pager_progress);
		try {
			// The flag is looked up by name through reflection so the code still runs where
			// WindowManager.LayoutParams has no such constant; getInt(null) reads it as a static
			// field.
			Field field = WindowManager.LayoutParams.class.getField("FLAG_NEEDS_MENU_KEY");
			getWindow().addFlags(field.getInt(null));
		} catch (NoSuchFieldException e) {
			// Ignored: the field does not exist on this platform version
		} catch (IllegalAccessException e) {
			Logger.logWarn("info", "Could not access FLAG_NEEDS_MENU_KEY in addLegacyOverflowButton()", e);
		}
		context=this;
		localButton=(TextView)findViewById(R.id.button_local);
		localButton.setText(R.string.title_download_tasks);
		localButton.setOnClickListener(titleClickListener);
		titleView=(TextView)findViewById(R.id.title_songs);
		titleView.setText(R.string.download_task);
		adBanner=new AdBanner(this);
		adRefreshHandler=new AdRefreshHandler(adBanner.getAdView());
		busyIcon=BitmapFactory.decodeResource(getResources(), android.R.drawable.presence_busy);
		onlineIcon=BitmapFactory.decodeResource(getResources(), android.R.drawable.presence_online);
		awayIcon=BitmapFactory.decodeResource(getResources(), android.R.drawable.presence_away);
		contentResolver=context.getContentResolver();	
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		filter.addDataScheme("file");
		// Must stay paired with unregisterReceiver in onDestroy. The "file" scheme is needed
		// because the unmount broadcast carries a file URI, and a filter with no data scheme would
		// not match it.
		context.registerReceiver(unmountReceiver, filter);		
		if(adapter==null){
			context.startService(new Intent(context,DownloadService.class));
			adapter=new DownloadAdapter(this,context,this,R.layout.download_item,cursor,new String[0],new int[0]);
			setListAdapter(adapter);	
			// Given a query handler, queryTasks returns null and the rows arrive later through the
			// handler, so the return value is not used here.
			queryTasks(adapter.getQueryHandler());
		}
		else{
			adapter.setPager(this);
			setListAdapter(adapter);
			cursor=adapter.getCursor();
			if(cursor!=null)updateCursor(cursor);
			else {
				queryTasks(adapter.getQueryHandler());
			}
		}
		getListView().setOnItemClickListener(this);	
		getListView().setCacheColorHint(Color.TRANSPARENT);
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if(adRefreshHandler!=null)adRefreshHandler.stopRefresh();
		// A null token removes every pending callback and message, so no delayed update from
		// updateCursor arrives while paused.
		handler.removeCallbacksAndMessages(null);	
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		context.unregisterReceiver(unmountReceiver);
		final Cursor cursor = adapter.getCursor();
		if (cursor != null) {
			cursor.close();
		}
		setListAdapter(null);
		adapter=null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(adRefreshHandler!=null)adRefreshHandler.startRefresh();
	}
	protected void updateCursor(Cursor cursor) {
        if (adapter != null) {
            adapter.changeCursor(cursor); 
            // This tests the field this.cursor, not the parameter. onCreate's first branch never
            // assigns the field, so while it stays null each cursor change posts message 0 to the
            // update callback one second later.
            if(this.cursor==null){
        		handler.sendEmptyMessageDelayed(0, 1000);
            }
        }
    }
	/**
	 * Queries the unfinished download tasks, asynchronously when a query handler is given.
	 */
	Cursor queryTasks(AsyncQueryHandler queryHandler) {	
		String[] projection={"_id","title",
				"album","artist",
				"status","current_bytes",
				"total_bytes",
				"control","subtask_to_one",
				"remsubtask"};
		Cursor cursor=null;
		// Keeps statuses below 200 and from 300 up; for example, a task with status 190 is listed
		// and one with 250 is not.
		String selection="(status<200) OR (status>=300)";
		String order="status ASC,lastmod DESC";
		if(queryHandler!=null){
			// Token 0 and a null cookie; the cursor goes to the handler's completion callback, not
			// to this method's caller.
			queryHandler.startQuery(0, null, DownloadConstants.CONTENT_URI, projection, selection, null, order);
		}
		else{
			try {
				ContentResolver resolver=context.getContentResolver();
				if(resolver!=null)cursor=resolver.query(DownloadConstants.CONTENT_URI, projection, selection, null, order);
			} catch (UnsupportedOperationException ex) {
				return null;
			}
		}
		return cursor;		
	}
	@Override
	public void onItemClick(AdapterView l, View v, int position, long id) {
		Logger.logInfo("BBB", "onItemClick");
		Cursor c=(Cursor)adapter.getItem(position);			
		if(c!=null){
			currentItemId=c.getLong(c.getColumnIndex("_id"));
			final int status = c.getInt(adapter.statusColumn);
			// A running task opens the page in pause mode (1). A suspended task opens in resume
			// mode (2) only when its control column is CONTROL_PAUSED, else in pause mode. A
			// failed task opens in restart mode (3), and any other status opens nothing.
			if(DownloadConstants.isStatusRunning(status)){
				Logger.logInfo("AAA", "DIALOG_PAUSE");
				openProgressPager(1);
			}
			else if( DownloadConstants.isStatusSuspended(status)){
				if(DownloadConstants.CONTROL_PAUSED==c.getInt(adapter.controlColumn)){
					Logger.logInfo("AAA", "DIALOG_RESUME");
					openProgressPager(2);				
				}
				else{
					Logger.logInfo("AAA", "DIALOG_PAUSE");
					openProgressPager(1);	
				}				
			}
			else if(DownloadConstants.isStatusError(status)){
				Logger.logInfo("AAA", "DIALOG_RESTART");
				openProgressPager(3);	
			}	
		}else Logger.logInfo("AAA", "c == null");
	}
	private View.OnClickListener titleClickListener=new FinishClickListener(this);
	/**
	 * Opens the progress page; how is 1 for pause, 2 for resume and 3 for restart.
	 */
	public void openProgressPager(int how){
		Logger.logInfo("BBB", "showActivity");
		// The defaults give status 1 and control 0, which case 1 keeps. For example, how 2 sends
		// status 2 and control 1, how 3 sends status 3 and control 0, and any other value sends 0
		// and 0.
		int status=1,control=0;
		switch(how){
		case 1:
			break;
		case 2:
			status=2;
			control=1;
			break;
		case 3:
			status=3;
			break;	
		default:
			status=0;
			break;
		}
		Intent intent=new Intent(context,DProgressPager.class);
		intent.putExtra("id", currentItemId);
		intent.putExtra("status", status);
		intent.putExtra("control", control);
		startActivity(intent);
	}

    Handler.Callback handlerCallback = new UpdateHandlerCallback(this);
    Handler handler = new Handler(handlerCallback);                          
}
