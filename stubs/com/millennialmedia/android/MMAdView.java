// Stand-in for the Millennial Media ad SDK: it serves no ads.
package com.millennialmedia.android;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * A banner slot. It stays an empty view: getAd() loads nothing.
 */
public class MMAdView extends LinearLayout implements MMAd {
	private String apid;
	/** Requested ad size in dp; kept, never used to fetch anything. */
	private int adWidth, adHeight;

	public MMAdView(Context context) {
		super(context);
	}

	public void setApid(String apid) {
		this.apid = apid;
	}

	public String getApid() {
		return apid;
	}

	public void setWidth(int width) {
		adWidth = width;
	}

	public void setHeight(int height) {
		adHeight = height;
	}

	/** Would request a banner; there is none to load. */
	public void getAd() {
	}
}
