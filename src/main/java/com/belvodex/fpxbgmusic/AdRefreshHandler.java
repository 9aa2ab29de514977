/*
 * Keeps an MMAdView supplied with fresh ads. startRefresh posts message 4. While the view can
 * still be reached, handleMessage calls getAd and posts message 4 again 30000 ms later.
 * stopRefresh removes pending 4 messages, which ends the cycle.
 */
package com.belvodex.fpxbgmusic;

import android.os.Handler;
import android.os.Message;

import com.millennialmedia.android.MMAdView;

import java.lang.ref.WeakReference;

public class AdRefreshHandler extends Handler {
	
	/**
	 * Held weakly, so the handler does not keep the view alive; once the view is collected, no
	 * further message is posted.
	 */
	private  WeakReference<MMAdView> viewRef;
	
	
    public AdRefreshHandler(MMAdView bitmapAd) {
       viewRef  = new WeakReference<MMAdView>(bitmapAd);
	}

	@Override
    public void handleMessage(Message msg) {   
        switch (msg.what) {
            case 4: {
            	if( viewRef != null ) {
            		MMAdView adView =  viewRef.get() ;
            		if( adView != null ) {
            			adView.getAd();
            			sendEmptyMessageDelayed(4, 30000);
            		}
            	}
            }

        }
    }
	
    public void stopRefresh() {
        removeMessages(4); 
    }
    
    public void startRefresh() {
         sendEmptyMessage(4); 
    }
    

}
