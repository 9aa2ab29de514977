/*
 * Downloads a lyric page on a background thread and passes the extracted text to an LrcListener.
 * The task is executed with the page URL as its first parameter. onPreExecute calls onLoadStart,
 * doInBackground runs parseLyricPage, and onPostExecute hands the result, null on any failure, to
 * onLyricLoaded. parseLyricPage can also be called directly as a blocking static method.
 */
package com.belvodex.fpxbgmusic.util;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;
import org.jsoup.select.Elements;

/**
 * 歌词下载类，下载并解析歌词页面
 *
 */
public class LrcDownloadTask extends AsyncTask<String,Integer, String>{
	/**
	 * May be null, in which case the start and result callbacks are skipped.
	 */
	private LrcListener listener=null;
	@Override
	protected String doInBackground(String... params) {
 		return fetchLyric(params);
	}
	@Override
	protected void onPostExecute(String result) {
 		notifyResult(result);
	}
	@Override
	protected void onProgressUpdate(Integer... values) {
 		onLrcProgress(values);
	}

	public LrcDownloadTask(LrcListener listener){
		this.listener=listener;
	}
	protected String fetchLyric(String... params){
 		// Executing with no arguments throws here, outside the try, so the exception escapes
 		// doInBackground.
 		String lrcUrl =params[0];
		Logger.logError("lrcurl----------->", lrcUrl);
		String lyric=null;
		try {
				
				lyric=parseLyricPage(lrcUrl);
				
 		} catch (Exception e) {
			e.printStackTrace();
		}
		return lyric;
	}
	@Override
	protected void onCancelled() {
  		super.onCancelled();
	}

	protected void notifyResult(String result) {
 		if(listener!=null){
			listener.onLyricLoaded(result);
		}
	}

	@Override
	protected void onPreExecute() {
		if(listener!=null){
			listener.onLoadStart();
		}
	}

	protected void onLrcProgress(Integer... values){
		
	}

	public static String parseLyricPage(String pageUrl) {
		String retval=null;
		HttpURLConnection connection=null;
		InputStream in=null;
		Elements divs=null;
		Element content=null;
		try{
			URL url=new URL(pageUrl);
			connection=(HttpURLConnection)url.openConnection();
			connection.setConnectTimeout(5000);
			connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 5.1; ja; rv:1.9.0.6) Gecko/2009011913 Firefox/3.0.6");
			connection.setDoInput(true);
			// A non-200 response returns null. The finally block still disconnects.
			if(connection.getResponseCode()==HttpURLConnection.HTTP_OK){
				in=new BufferedInputStream(connection.getInputStream(),4096);
			}else{
				in=null;
			}
			if(in==null){
				return null;
			}else{
				// The third argument is only the base URI jsoup uses to resolve relative links. It
				// does not affect the extracted text.
				Document doc=Jsoup.parse(in,"UTF-8","网址");
				// [class=...] compares the whole attribute, so a div with extra classes besides
				// lrc-content does not match and null is returned.
				divs=doc.select("div[class=lrc-content]");
				if(divs==null||divs.size()==0)
				{
					return null;
				}else{
					content=divs.get(0);
					// If the div has no <p>, get(0) throws and the catch below leaves the result
					// null. The plain text is only logged; the returned value comes from the HTML.
					String lrcContent=content.select("p").get(0).text();
					String html=content.select("p").get(0).html();
					Logger.logError("temp------------>",html);
					Logger.logError("lrcContent------->",lrcContent);
					// Turns the paragraph's HTML into plain lines: each "<br>" (with the newline
					// jsoup prints after it) becomes a newline, em tags are dropped and entities
					// are turned back into the text they stand for.
					retval=html.replaceAll("<br ?/?>\n?","\n");
					retval=retval.replace("<em>","");
					retval=retval.replace("</em>","");
					retval=Parser.unescapeEntities(retval,false);
 					in.close();
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try {
				if(connection!=null)
					connection.disconnect(); 
 			} catch (Exception e) {
				e.printStackTrace();
 			}
		}
		return retval;
	}
}
