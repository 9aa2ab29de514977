// Stand-in for the Millennial Media ad SDK: it serves no ads.
package com.millennialmedia.android;

/**
 * An ad placement, as handed to a RequestListener.
 */
public interface MMAd {
	String getApid();
}
