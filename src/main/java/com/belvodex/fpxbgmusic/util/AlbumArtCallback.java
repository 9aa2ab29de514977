/*
 * Receives AlbumArtTask events: start, each loaded bitmap, then a final call whose flag is true on
 * failure.
 */
package com.belvodex.fpxbgmusic.util;

import android.graphics.Bitmap;

public interface AlbumArtCallback {

    public void onArtStart();
	
	public void onArtLoaded(Bitmap bmp);
	
	public void onArtFailed(boolean showDefault);

}
