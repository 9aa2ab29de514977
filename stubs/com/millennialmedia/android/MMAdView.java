// Stand-in for the Millennial Media ad SDK: it serves no ads.
package com.millennialmedia.android;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * A banner slot. It stays an empty view: getAd() loads nothing.
 */
public class MMAdView extends LinearLayout implements MMAd {
	private String apid;

	public MMAdView(Context context) {
		super(context);
	}

	public void setApid(String apid) {
		this.apid = apid;
	}

	public String getApid() {
		return apid;
	}

	/** The requested ad size in dp; with no ad to fetch, there is nothing to size. */
	public void setWidth(int width) {
	}

	public void setHeight(int height) {
	}

	/** Would request a banner; there is none to load. */
	public void getAd() {
	}
}
