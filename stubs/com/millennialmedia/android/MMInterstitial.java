// Stand-in for the Millennial Media ad SDK: it serves no ads.
package com.millennialmedia.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A full-screen ad. fetch() always ends in requestFailed with NO_ADS_AVAILABLE, posted to the main
 * looper so that a listener set right after fetch() still gets it; no ad ever becomes available.
 */
public class MMInterstitial implements MMAd {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private RequestListener listener;
	private String apid;

	public MMInterstitial(Context context) {
	}

	/** The stand-in has no ad server to send targeting data to. */
	public void setMMRequest(MMRequest request) {
	}

	public void setApid(String apid) {
		this.apid = apid;
	}

	public String getApid() {
		return apid;
	}

	public void setListener(RequestListener listener) {
		this.listener = listener;
	}

	public void fetch() {
		handler.post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.requestFailed(MMInterstitial.this,
							new MMException(MMException.NO_ADS_AVAILABLE, "No ads available"));
				}
			}
		});
	}

	public boolean isAdAvailable() {
		return false;
	}

	/** Shows nothing, as no ad is ever fetched; returns false like a display that did not happen. */
	public boolean display() {
		return false;
	}
}
