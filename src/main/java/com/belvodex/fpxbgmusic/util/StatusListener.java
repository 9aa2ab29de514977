/*
 * Task callbacks: onStart first, then onComplete, where true means canceled.
 */
package com.belvodex.fpxbgmusic.util;

public interface StatusListener {
	void onStart();
	void onComplete(boolean canceled);

}
