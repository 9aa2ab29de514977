/*
 * Receives SongListTask events on the main thread: start, cover, each track, then completion.
 */
package com.belvodex.fpxbgmusic.util;

import android.graphics.Bitmap;

public interface SongListCallback {
	
	public void onImageReceived(Bitmap image); //播放列表封面

	public void onTrackReceived(String track);	//播放列表歌曲

	public void onListDone(boolean failed);   //播放列表完成

	public void onListStart();  // 播放列表开始

}
