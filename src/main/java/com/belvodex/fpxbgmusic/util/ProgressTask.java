/*
 * AsyncTask skeleton whose runCheck result decides the completion report. Subclasses override
 * runCheck. onPostExecute then calls onComplete with canceled false for a result of 1 and true
 * otherwise. It also holds static substring helpers.
 */
package com.belvodex.fpxbgmusic.util;

import android.os.AsyncTask;

public class ProgressTask extends AsyncTask<String, Object, Integer> {
	private StatusListener listener;
	public ProgressTask(){
		
	}
	@Override
	protected Integer doInBackground(String... params) {
		return runCheck(params);
	}

	@Override
	protected void onPostExecute(Integer result) {
		notifyResult(result);
 	}

	protected void notifyResult(Integer result) {
		if(listener!=null){
			// 1 maps to false and any other value, such as 0, maps to true. A null result throws
			// on intValue.
			listener.onComplete(result.intValue()==1?false:true);
		}
	}

	@Override
	protected void onPreExecute() {
		if(listener!=null){
			listener.onStart();
		}
	}

	@Override
	protected void onProgressUpdate(Object... values) {
 	}

	protected Integer runCheck(String... params) {
 		return 1;
	}

	@Override
	protected void onCancelled() {
		// Clearing the listener stops any later callback from reaching it once the task is
		// cancelled.
		listener=null;
	}
	/**
	 * 查找字符串
	 * 
	 * @param source
	 * @param open
	 * @param close
	 * @return
	 */
	public static String substringBetween(String source,String open,String close){
		return substringBetween(source,0,open,close);
	}
	/**
	 * 查找字符串
	 * @param source
	 * @param start
	 * @param open
	 * @param close
	 * @return
	 */
	public static String substringBetween(String source,int start,String open,String close){
		// For example, ("a[b]c", "[", "]") returns "b". close is searched only after the end of
		// open, and null is returned if either is missing.
		String retval=null;
		int openPos=source.indexOf(open,start);
		if(openPos>=0){
			int closePos=source.indexOf(close,openPos+open.length());
			if(closePos>=0){
				retval=source.substring(openPos+open.length(),closePos);
			}
		}
		return retval;
	}
}
