// Stand-in for the Millennial Media ad SDK: it serves no ads.
package com.millennialmedia.android;

/**
 * Receives the outcome and the overlay events of an ad request.
 */
public interface RequestListener {
	void requestCompleted(MMAd mmAd);

	void requestFailed(MMAd mmAd, MMException exception);

	void MMAdRequestIsCaching(MMAd mmAd);

	void MMAdOverlayLaunched(MMAd mmAd);

	void MMAdOverlayClosed(MMAd mmAd);

	void onSingleTap(MMAd mmAd);
}
