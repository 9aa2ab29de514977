// Stand-in for the Millennial Media ad SDK: it serves no ads.
package com.millennialmedia.android;

/**
 * Targeting data for an ad request; this stand-in carries none.
 */
public class MMRequest {
}
