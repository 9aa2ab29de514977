/*
 * Content observer that rereads status and control for pager.downloadId into the pager on each
 * change notification. It then calls updateButtons, but only when the status differs from
 * pager.lastStatus or the download is paused. lastStatus is advanced at that point.
 */
package com.belvodex.fpxbgmusic;

import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;

import com.belvodex.fpxbgmusic.downloading.DownloadConstants;

class DownloadStatusObserver extends ContentObserver {
	final DProgressPager pager;
	
	public DownloadStatusObserver(DProgressPager dp,Handler handler) {
		super(handler);
		pager = dp;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		Cursor c = pager.resolver.query(DownloadConstants.CONTENT_URI, new String[]{"status","control"}, "_id=?", new String[]{pager.downloadId+""}, null);
		if(c!=null){
			try{
				if(c.moveToFirst()){
					// If no row matches, the pager keeps its previous status and control.
					pager.status = c.getInt(0);
					pager.control = c.getInt(1);
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
		// A paused control triggers a button refresh even when the status is unchanged.
		if( pager.status != pager.lastStatus ||  pager.control == DownloadConstants.CONTROL_PAUSED){
			pager.lastStatus = pager.status;
			pager.updateButtons(pager.lastStatus, pager.control);
		}
		
		if(c!=null)
			c.close();
		
	}

}
