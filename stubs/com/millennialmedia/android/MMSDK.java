// Stand-in for the Millennial Media ad SDK: it serves no ads.
package com.millennialmedia.android;

/**
 * SDK-wide constants.
 */
public class MMSDK {
	/** View id given to a banner; a plain positive id outside the app's 0x7f resource range. */
	private static final int DEFAULT_AD_ID = 0x00ad0001;

	public static int getDefaultAdId() {
		return DEFAULT_AD_ID;
	}
}
