/*
 * Logs each ad request event and retries failed interstitial fetches. Every failure logs the code
 * and message and increments pager.adRetryCount. The static Main_pager.interstitial is fetched
 * again only while the count stays below 3, so starting from zero the first two failures trigger a
 * refetch and the third does not. Nothing here resets the count.
 */
package com.belvodex.fpxbgmusic;

import android.util.Log;

import com.millennialmedia.android.MMAd;
import com.millennialmedia.android.MMException;
import com.millennialmedia.android.RequestListener;

class MillennialAdListener implements RequestListener {

	final Main_pager pager;

	MillennialAdListener(Main_pager mainPager) {
		pager = mainPager;
	}

	public void requestCompleted(MMAd mmAd) {
		Log.i("MillennialMediaSDK", "Millennial Media Ad (" + mmAd.getApid() + ")  request Completed");
	}

	public void requestFailed(MMAd mmAd, MMException exception) {
		Log.i("MillennialMediaSDK", String.format("Millennial Media Ad (" + mmAd.getApid() + ") fetch request failed with error: %d %s.", exception.getCode(), exception.getMessage()));
		pager.adRetryCount++;
		if (pager.adRetryCount < 3) {
			Main_pager.interstitial.fetch();
		}
	}

	public void MMAdRequestIsCaching(MMAd mmAd) {
		Log.i("MillennialMediaSDK", "Millennial Media Ad (" + mmAd.getApid() + ") caching started");
	}

	public void MMAdOverlayLaunched(MMAd mmAd) {
		Log.i("MillennialMediaSDK", "Millennial Media Ad (" + mmAd.getApid() + ") Overlay Launched");
	}

	public void MMAdOverlayClosed(MMAd mmAd) {}

	public void onSingleTap(MMAd mmAd) {}
}
