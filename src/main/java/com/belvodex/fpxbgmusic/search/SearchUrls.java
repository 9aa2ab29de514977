/*
 * Builds first-page search URLs with the keyword URL-encoded as UTF-8, placing parameters where
 * the search classes parse them back out.
 */
package com.belvodex.fpxbgmusic.search;

import com.belvodex.fpxbgmusic.util.AppUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SearchUrls {
	public final static String xiamiSearchUrl(String keyword) {
		// Page must precede q and size must come last, since XiamiSearch reads the page between
		// &page= and &q= and the size as all text after &size=.
		String str1 = AppUtils.base64Decode("aHR0cDovL3NvLmFyZC5peXlpbi5jb20=")+"/v2/songs/search?v=v7.2.0.2014052910&client_id=";
		String str2 = "YOUR_CLIENT_ID&page=1&q=";
		String url = "";
		try {
			url = str1+str2+URLEncoder.encode(keyword, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			url = str1+str2+keyword;
		}
		url += "&size=50";
		return url;
	}
	public final static String pleerSearchUrl(String keyword) {
		String str1 = AppUtils.base64Decode("aHR0cDovL3BsZWVyLmNvbQ==")+"/browser-extension/search?q=";
		String url = str1;
		try {
			url = str1+URLEncoder.encode(keyword, "utf-8");
			url += "&limit=30&page=1";
		} catch (UnsupportedEncodingException e) {
		}
		return url;
	}
}
