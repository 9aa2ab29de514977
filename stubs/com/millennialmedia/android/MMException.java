// Stand-in for the Millennial Media ad SDK: it serves no ads.
package com.millennialmedia.android;

/**
 * Why an ad request failed. The stand-in only ever reports NO_ADS_AVAILABLE.
 */
public class MMException extends Exception {
	public static final int NO_ADS_AVAILABLE = 1;

	private final int code;

	public MMException(int code, String message) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
