/*
 * Blocking HTTP helpers meant to run inside an AsyncTask. Each fetch opens a connection, reads the
 * body in chunks and stops early once the given task is cancelled. Text is decoded as GB2312; a
 * text failure returns "" and a bitmap failure returns null. The connection and streams are closed
 * in finally through closeQuietly. getNetworkType maps the active network to 0, 1 or 2.
 */
package com.belvodex.fpxbgmusic.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetUtils {
	
	public static String loadString(String sUrl,AsyncTask task){
		String retval = "";
		HttpURLConnection connection = null;
		Reader stringReader=null;
		try {
			// A null or empty URL skips everything and returns "".
			if (null != sUrl && !"".equals(sUrl)) {
				Logger.logError("AAA","loadStringAsPCurl------->"+sUrl);
				URL url = new URL(sUrl);
				connection = (HttpURLConnection) url.openConnection();
				connection.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 6.1; WOW64; Trident/4.0; SLCC2; .NET CLR 2.0.50727; .NET CLR 3.5.30729; .NET CLR 3.0.30729)");
				connection.setDoInput(true);
				connection.setConnectTimeout(5000);
				Logger.logError("AAA", "inputStream---->1----"+System.currentTimeMillis());
				InputStream inputStream=connection.getInputStream();
				Logger.logError("AAA", "inputStream---->2---"+System.currentTimeMillis());
				// The body is always decoded as GB2312, whatever charset the server declares.
				stringReader=new InputStreamReader(inputStream,"GB2312");
				Logger.logError("AAA", "inputStream---->3");
				int count;
				StringBuilder content=new StringBuilder(4096);
				char [] buff=new char[4096];
				// Reads at most 1024 chars per call into the 4096 buffer. Cancellation is checked
				// after each read, so a cancelled task returns the text read so far.
				while(((count=stringReader.read(buff,0,1024))>0)&&!task.isCancelled()){
					content.append(buff,0,count);
				}
				retval=content.toString();
				Logger.logError("AAA","retval---->"+retval);
				
			} 
		} catch (Exception e) {
			// Any exception, including the IOException getInputStream throws for an error status,
			// leaves retval as "" because it is only set after the loop.
			Logger.logError("netutils-----e-->",e.getMessage());
		}finally{
			if (null != connection) {
                connection.disconnect();
            }
			closeQuietly(stringReader);
		}
		return retval;
	}
	/**
	 * Same as loadString but without the empty-URL check. A null URL fails in new URL, is caught,
	 * and returns "".
	 */
	public static String fetchText(String url,AsyncTask task){
		String retval="";
		HttpURLConnection connection=null;
		InputStreamReader isr=null;
		try{
			URL surl=new URL(url);
			connection=(HttpURLConnection)surl.openConnection();
			connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 5.1; ja; rv:1.9.0.6) Gecko/2009011913 Firefox/3.0.6");
			connection.setConnectTimeout(5000);
			connection.setDoInput(true);
			InputStream in=connection.getInputStream();
			isr=new InputStreamReader(in,"GB2312");
			StringBuilder content=new StringBuilder(4096);
			char[] buffer=new char[4096];
			int count;
			while(((count=isr.read(buffer,0,4096))>0)&&!task.isCancelled()){
				content.append(buffer,0,count);
 			}
			retval=content.toString();
		}catch(Exception e){
			Logger.logError("AAA", "", e);
		}finally{
			if(connection!=null){
				connection.disconnect();
			}
			closeQuietly(isr);
			closeQuietly(null);
		}
		return retval;
	}
	public static Bitmap fetchBitmap(String url,AsyncTask task){
		Bitmap retval=null;
		HttpURLConnection connection=null;
		InputStream in=null;
		BufferedOutputStream out=null;
		// An already-cancelled task returns null without opening a connection.
		if(task.isCancelled()){
			return null;
		}
		try{
			URL surl=new URL(url);
			connection=(HttpURLConnection)surl.openConnection();
			connection.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 6.1; WOW64; Trident/4.0; SLCC2; .NET CLR 2.0.50727; .NET CLR 3.5.30729; .NET CLR 3.0.30729)");
			connection.setDoInput(true);
			connection.setConnectTimeout(5000);
			in=connection.getInputStream();
			BufferedInputStream sin=new BufferedInputStream(in,4096);
			ByteArrayOutputStream bos=new ByteArrayOutputStream();
			out=new BufferedOutputStream(bos,4096);
			byte[] buffer=new byte[4096];
			int count=-1;
			// The whole body is buffered in memory. On cancellation the partial bytes are still
			// passed to the decoder.
			while(((count=sin.read(buffer))!=-1)&&!task.isCancelled()){
				out.write(buffer,0,count);
			}
			out.flush();
			byte[] data=bos.toByteArray();
			// Returns null if the bytes are not a decodable image.
			retval=BitmapFactory.decodeByteArray(data, 0,data.length);
		}catch(IOException e){
			// Returning from the catch still runs finally, so the streams and the connection are
			// released.
			return null;
		}finally{
			closeQuietly(in);
			closeQuietly(out);
			if(connection!=null){
				connection.disconnect();
			}
		}
		return retval;
	}
	/**
	 * 关闭流，忽略关闭时的异常
	 * 
	 * @param in
	 */
	private static void closeQuietly(Closeable in){
		// Null is skipped so callers can pass streams that were never opened.
		if(null!=in){
			try{
				in.close();
			}catch(Exception e){}
		}
	}
	/**
	 * Returns 0 when there is no manager or no active network, 1 for mobile and 2 for Wi-Fi. Other
	 * types, such as Ethernet, also return 0.
	 */
	public static int getNetworkType(Context context) {
		ConnectivityManager manager=(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(null==manager){
			System.out.println("**** newwork is off");
			return 0;
		}
		NetworkInfo info=manager.getActiveNetworkInfo();
		if(null==info){
			System.out.println("**** newwork is off");
			return 0;
		}
		if(info.getType()==ConnectivityManager.TYPE_MOBILE){
			return 1;
		}else if(info.getType()==ConnectivityManager.TYPE_WIFI){
			return 2;
		}else{
			System.out.println("**** newwork is off");
			return 0;
		}
	}

}
