/*
 * Fetches one page of JSON results, maps each tracks entry to a SongInfo with a readable size, and
 * derives previous and next page URLs from the request's q, limit and page parameters. The links
 * land in the pageLinks field, which getPageLinks returns after search. Any exception returns the
 * songs collected so far.
 */
package com.belvodex.fpxbgmusic.search;

import android.text.Html;

import com.belvodex.fpxbgmusic.util.AppUtils;

import java.io.Closeable;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoearSearch {
	PageLinks pageLinks;
	public List search(String url) {
		List<SongInfo> infos = new LinkedList<SongInfo>();
		pageLinks = new PageLinks();
		HttpURLConnection conn = null;
		InputStreamReader isr = null;
		try {
			URL requestUrl = new URL(url);
			conn = (HttpURLConnection) requestUrl.openConnection();
			conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 5.1; ja; rv:1.9.0.6) Gecko/2009011913 Firefox/3.0.6");
			
			conn.setDoInput(true);
			
			isr = new InputStreamReader(conn.getInputStream(),"utf-8");
			StringBuilder sb = new StringBuilder(4096);
			
			char[] tmp = new char[4096];
			int l;
			while((l=isr.read(tmp, 0, tmp.length)) > 0) {
				sb.append(tmp, 0, l);
			}
			String html = sb.toString();
			closeQuietly(isr);
			closeQuietly(null);
			if (html == null && html == "") return infos;
			// A body that is not a JSON object, or lacks tracks or found, throws and the call
			// returns an empty list.
			JSONObject json = new JSONObject(html);
			JSONArray jsonArray = json.getJSONArray("tracks");
			String found = json.getString("found");
			int len = jsonArray.length();
			for (int i = 0; len > i; i++) {
				JSONObject result = (JSONObject) jsonArray.opt(i);
				// Track names arrive URL-encoded and may hold HTML entities, so they are decoded
				// in that order.
				String title = Html.fromHtml(URLDecoder.decode(result.getString("track"), "UTF-8")).toString();
				String artist = result.getString("artist");
				String fileUrl = result.getString("file");
				String size = result.getString("size");
				// getString renders a JSON null as the text "null", so these checks turn it into
				// an empty string.
				if (title.equals("null")) {
					title = "";
				}
				if (artist.equals("null")) {
					artist = "";
				}
				if (fileUrl.equals("null")) {
					fileUrl = "";
				}
				SongInfo song = new SongInfo();
				song.url = fileUrl;
				song.title = title;
				song.artist = artist;
				// A size that is not a whole number falls back to "unknown" instead of dropping
				// the song.
				try {
					song.detail = formatSize(Long.parseLong(size));
				} catch (Exception e) {
					song.detail = "unknown";
				}
				song.extra = "";
				infos.add(song);
			}
			
			//查询条件
			String queryStr = between(url, "?q=", "&limit");
			//每页搜索数目
			int pageSize = Integer.valueOf(between(url, "&limit=", "&page"));
			//当前页数
			int currentPage = Integer.valueOf(url.substring(url.indexOf("&page=")+"&page=".length()));
			// The query stays percent-encoded as copied from the request. The page is all text
			// after &page=, so it must be the last parameter. Page 1 gets no previous link.
			if (currentPage == 1) {
				pageLinks.prevUrl = null;
			} else {
				pageLinks.prevUrl = AppUtils.base64Decode("aHR0cDovL3BsZWVyLmNvbQ==") + "/browser-extension/search?q=" + queryStr + "&limit=" + pageSize + "&page=" + (currentPage - 1);
			}
			// found is the total hit count: with limit 30 and found 75, page 2 ends at 60 and gets
			// a next link, while page 3 reaches 90 >= 75 and gets none.
			if (currentPage * pageSize >= Integer.valueOf(found)) {
				pageLinks.nextUrl = null;
			} else {
				pageLinks.nextUrl = AppUtils.base64Decode("aHR0cDovL3BsZWVyLmNvbQ==") + "/browser-extension/search?q=" + queryStr + "&limit=" + pageSize + "&page=" + (currentPage + 1);
			}
		} catch (Exception e) {
			return infos;
		} finally {
			closeQuietly(isr);
			if (conn != null) conn.disconnect();
		}
		return infos;
	}
	/**
	 * Uses the largest binary unit the size reaches, with two decimals: 512 gives "512.00B" and
	 * 1536 gives "1.50KB". Zero is handled apart because "#.00" would print it as ".00".
	 */
	private static String formatSize(long size) {
		String format = "#.00";
		String szBuff = null;
		DecimalFormat decimalFormat = new DecimalFormat(format);
		if (size == 0) {
			szBuff = "0B";
		} else {
			if (size < 1024) {
				szBuff = decimalFormat.format((double) size) + "B";
			} else if (size < 1048576) {// 1024*1024
				szBuff = decimalFormat.format(size / 1024.0) + "KB";
			} else if (size < 1073741824) {// 1024*1024*1024 
				szBuff = decimalFormat.format(size / 1048576.0) + "MB";
			} else {
				szBuff = decimalFormat.format(size / 1073741824.0) + "GB";
			}
		}
		return szBuff;
	}
	private static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (Exception e) {}
		}
	}
	/**
	 * Returns the text between the first a and the next b after it, or null if value is null or a
	 * marker is missing; e.g. "?q=abc&limit=30" with "?q=" and "&limit" gives "abc".
	 */
	public static String between(String value, String a, String b) {
		return between(value, 0, a, b);
	}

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
	
	public PageLinks getPageLinks() {
		return pageLinks;
	}
}
