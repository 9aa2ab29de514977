/*
 * Sends the request with a mobile browser User-Agent, reads the body only on HTTP 200, and picks
 * an mp3 link for each song from its url_list. Page links are rebuilt from the request's page, q
 * and size parameters, bounded by allPage. They are left in the pageLinks field, which SearchTask
 * reads right after search. Any exception returns the songs collected so far.
 */
package com.belvodex.fpxbgmusic.search;

import android.content.Context;
import android.text.Html;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches one page of JSON results into SongInfo items, with their album and source "TTDT",
 * plus prev/next links.
 */
public class XiamiSearch {
	public XiamiSearch() {
	}

	PageLinks pageLinks;
	
	public XiamiSearch(Context context) {
	}

	public List search(String url) {
		List<SongInfo> infos = new LinkedList<SongInfo>();
		pageLinks = new PageLinks();
		HttpURLConnection conn = null;
		InputStream is = null;
		try {
			URL requestUrl = new URL(url);
			conn = (HttpURLConnection) requestUrl.openConnection();
			conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; U; Android 2.3.6; en-us; Nexus S Build/GRK39F) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1");
			conn.setDoInput(true);
			// On any other status the stream stays null, nothing is parsed, and an empty list with
			// empty links is returned.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				 is = new BufferedInputStream(conn.getInputStream());
			}
			//解析json
			if (is != null) {
				StringBuffer jsonData = new StringBuffer();
				// No charset is given, so the platform default applies, which is UTF-8 on Android.
				BufferedReader buf = new BufferedReader(new InputStreamReader(is));
				char[] buffer = new char[4096];
				int read;
				while ((read = buf.read(buffer)) != -1) {
					jsonData.append(buffer, 0, read);
				}
				String html = jsonData.toString();
				if (html != null || html != "") {
					// A body that is not a JSON object, or lacks data, allPage or count, throws
					// and ends the call with an empty list.
					JSONObject json = new JSONObject(html);
					JSONArray jsonArray = json.getJSONArray("data");
					String allPage = json.getString("allPage");
					json.getString("count");
					int len = jsonArray.length();
					for (int i = 0; len > i; i++) {
						JSONObject result = (JSONObject) jsonArray.opt(i);
						String title = Html.fromHtml(URLDecoder.decode(result.getString("song_name"), "UTF-8")).toString();
						String artist = result.getString("singer_name");
						String album = result.getString("album_name");
						JSONArray urls = result.getJSONArray("url_list");
						int urlCount = urls.length();
						String songUrl = null;
						// Every mp3 entry carrying either quality label overwrites songUrl, so the
						// last match in url_list wins. With no match, the song gets an empty url.
						for (int j = 0; j < urlCount; j++) {
							JSONObject urlEntry = (JSONObject) urls.opt(j);
							String format = urlEntry.getString("format");
							if ("mp3".equals(format)) {
								// The label is URL-encoded so it can be compared against fixed
								// ASCII strings.
								String quality = URLEncoder.encode(urlEntry.getString("type_description"), "UTF-8");
								if ("%E5%8E%8B%E7%BC%A9%E5%93%81%E8%B4%A8".equals(quality)) {
									songUrl = urlEntry.getString("url");
								} 
								if ("%E6%A0%87%E5%87%86%E5%93%81%E8%B4%A8".equals(quality)) {
									songUrl = urlEntry.getString("url");
								}
							}
						}
						// Unlike GoearSearch, JSON nulls, which getString returns as the text
						// "null", become placeholder text here.
						if (title.equals("null")) {
							title = "unknown title";
						}
						if (artist.equals("null")) {
							artist = "unknown artist";
						}
						if (album.equals("null")) {
							album = "unknown album";
						}
						// songUrl is still null when no entry matched, and that and a JSON null
						// both become an empty url.
						if (songUrl == null || songUrl.equals("null")) {
							songUrl = "";
						}
						SongInfo song = new SongInfo();
						song.url = songUrl;
						song.title = title;
						song.artist = artist;
						song.album = album;
						song.extra = "";
						song.source = "TTDT";
						infos.add(song);
					}
					// Parameters are read back from the request URL, which must have the
					// xiamiSearchUrl shape: ...&page=2&q=abc&size=50 gives page 2, query abc still
					// percent-encoded, and size 50.
					String queryStr = between(url, "&q=", "&size=");
					int pageSize = Integer.valueOf(url.substring(url.indexOf("&size=")+"&size=".length()));
					int cp = Integer.valueOf(between(url, "&page=", "&q="));
					pageLinks = new PageLinks();
					// Page 1, or anything lower, gets no previous link.
					if (cp <= 1) {
						pageLinks.prevUrl = null;//最前页
					} else {
						pageLinks.prevUrl = "http://so.ard.iyyin.com/v2/songs/search?v=v7.2.0.2014052910&client_id=YOUR_CLIENT_ID&page=" + (cp-1) + "&q=" + queryStr + "&size=" + pageSize;
					}
					// allPage is the page count: with allPage 5, pages 1 to 4 get a next link and
					// page 5 does not.
					if (cp >= Integer.valueOf(allPage)) {
						pageLinks.nextUrl = null;//最后页
					} else {
						pageLinks.nextUrl = "http://so.ard.iyyin.com/v2/songs/search?v=v7.2.0.2014052910&client_id=YOUR_CLIENT_ID&page=" + (cp+1) + "&q=" + queryStr + "&size=" + pageSize;
					}
				}
			}
		} catch (Exception e) {
			return infos;
		} finally {
			try {
				if (is != null) is.close();
			} catch (Exception e) {}
			if (conn != null) conn.disconnect();
		}
		return infos;
	}

	/**
	 * Returns the text between the first a and the next b after it, or null if value is null or a
	 * marker is absent.
	 */
	public static String between(String value, String a, String b) {
		return between(value, 0, a, b);
	}

	/**
	 * The search for a starts at offset, and b is only looked for after the end of a.
	 */
	public static String between(String value, int offset, String a, String b) {
		if (value == null)
			return null;
		int posA = value.indexOf(a, offset);
		if (posA == -1) {
			return null;
		}
		int posB = value.indexOf(b, posA + a.length());
		if (posB == -1)
			return null;
		return value.substring(posA + a.length(), posB);
	}
}
