/*
 * Main screen: a ViewPager of fragments with a title indicator, a banner ad refreshed between
 * onResume and onPause, and an interstitial ad fetched at creation. Creation also starts the
 * streaming service and cancels all of this app's notifications. The back key opens QuitActivity
 * for a result instead of leaving. onActivityResult then shuts playback down on result 100, or
 * offers to share the app on result 99.
 */
package com.belvodex.fpxbgmusic;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.Toast;

import java.lang.reflect.Field;

import com.belvodex.fpxbgmusic.downloading.DownloadCounter;
import com.belvodex.fpxbgmusic.library.TitlePageIndicator;
import com.belvodex.fpxbgmusic.library.ViewPagerBinder;
import com.belvodex.fpxbgmusic.mediaplayerservice.MusicService;
import com.belvodex.fpxbgmusic.player.service.StreamingServiceManager;
import com.belvodex.fpxbgmusic.util.AppUtils;
import com.belvodex.fpxbgmusic.util.IntentHolder;
import com.belvodex.fpxbgmusic.util.Logger;
import com.millennialmedia.android.MMInterstitial;
import com.millennialmedia.android.MMRequest;

public class Main_pager extends FragmentActivity{
	ViewPager pager;
	ViewPagerBinder indicator;
	Context context;
	MainFragmentAdapter pagerAdapter;
	int initialPage;
	AdRefreshHandler adRefreshHandler;
	AdBanner adBanner;
	/**
	 * Public and static, so it is shared across instances; each onCreate replaces it with a new
	 * interstitial bound to the newest activity.
	 */
	public static MMInterstitial interstitial=null;
	int adRetryCount;
    NotificationManager notificationManager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_titles);
		try {
			// The flag is read through reflection so the code runs where the constant is absent; a
			// missing field is ignored and only an access failure is logged.
			Field field = WindowManager.LayoutParams.class.getField("FLAG_NEEDS_MENU_KEY");
			getWindow().addFlags(field.getInt(null));
		} catch (NoSuchFieldException e) {
		} catch (IllegalAccessException e) {
			Logger.logWarn("info", "Could not access FLAG_NEEDS_MENU_KEY in addLegacyOverflowButton()", e);
		}
		context=this;
		interstitial=new MMInterstitial(this);
		initialPage=0;					
		adBanner = new AdBanner(this);
		adRefreshHandler = new AdRefreshHandler(adBanner.getAdView());		
		pagerAdapter=new MainFragmentAdapter(getSupportFragmentManager(),context);			
		pager=(ViewPager)findViewById(R.id.pager);		
		pager.setAdapter(pagerAdapter);
		// Keeps up to two pages on each side of the current one alive instead of recreating them
		// when the user swipes back.
		pager.setOffscreenPageLimit(2);
		setupAd();	
		indicator=(TitlePageIndicator)findViewById(R.id.indicator);
		// The field is typed ViewPagerBinder, but the cast requires the view with id indicator to
		// be a TitlePageIndicator.
		indicator.bindViewPager(pager);
		StreamingServiceManager.startService(context);
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancelAll();
	}

	private void setupAd(){
		MMRequest request = new MMRequest();
		interstitial.setMMRequest(request);		
		interstitial.setApid("YOUR_APID");
		interstitial.fetch();
		interstitial.setListener(new MillennialAdListener(this));
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result 100 finishes this activity and resets the shared download counter. It also sets
		// play mode 1, stops the streaming and music services and clears the held playback intent.
		// Result 99 asks to share the app, and any other result, including a cancelled
		// QuitActivity, does nothing.
		if(resultCode==100){
			finish();
			System.gc();
			DownloadCounter.active=false;
			DownloadCounter.count=0;
			AppUtils.playMode=1;
	    	StreamingServiceManager.stopService(context);
			startService(new Intent(this, MusicService.class).setAction(MusicService.ACTION_STOP));
			IntentHolder.getInstance().setIntent(null);
		}
		else if(resultCode==99){
			new AlertDialog.Builder(context)
			.setTitle("Share The App")
			.setMessage("Do you want to share the app？")
			.setPositiveButton("YES",new ShareAppClickListener(this))
		    .setNegativeButton("NO", new EmptyDialogClickListener(this))
		    .create().show();
		}	
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns true without calling super, so the key itself never finishes the activity;
		// only a QuitActivity result of 100 closes it. Other keys get the default handling.
		boolean handled = true;
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    		Intent intent=new Intent(this,QuitActivity.class);
	    		intent.putExtra("key_quit_promote_ad",R.drawable.quit_promote_default_ad);
	    		intent.putExtra("key_quit_promote_dialog_icon",R.drawable.icon);
	    		intent.putExtra("key_quit_promote_dialog_title_bg",R.drawable.quit_promote_title_bg);
	    		intent.putExtra("key_quit_promote_leftbutton", new int[]{R.drawable.btn_quit_promote_left_default,R.drawable.btn_quit_promote_left_pressed});
	    		intent.putExtra("key_quit_promote_middlebutton", new int[]{R.drawable.btn_quit_promote_middle_default,R.drawable.btn_quit_promote_middle_pressed});
	    		intent.putExtra("key_quit_promote_rightbutton", new int[]{R.drawable.btn_quit_promote_right_default,R.drawable.btn_quit_promote_right_pressed});
	    		intent.putExtra("key_share_msg",getString(R.string.share_msg1));		
	    		intent.putExtra("key_share_title","A great Music download tool");
	    		// Request code 0 is never checked in onActivityResult; only the result code
	    		// decides what happens.
	    		startActivityForResult(intent, 0);
	    } 
	    else{
	        handled = super.onKeyDown(keyCode, event);
	    }
	    return handled;
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater(); 
		inflater.inflate(R.menu.menu_home, menu); 
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.playback:
			Intent playing = IntentHolder.getInstance().getIntent();
			// A null intent, as after result 100 clears it, shows a toast instead of starting
			// anything.
			if(playing!=null)startActivity(playing);
			else Toast.makeText(context, "No music is playing", Toast.LENGTH_SHORT).show();
			break; 
		}
		// True is returned for every item, including ones the switch does not handle.
		return true;
	}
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
