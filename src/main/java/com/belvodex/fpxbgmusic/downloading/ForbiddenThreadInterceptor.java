/*
 * Aborts an HTTP request before it is sent by throwing a RuntimeException whenever
 * DownloadHttpClient.forbidHttpRequests reports true.
 */
package com.belvodex.fpxbgmusic.downloading;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.protocol.HttpContext;

/**
 * Blocks a thread from executing an HTTP request
 */
final class ForbiddenThreadInterceptor implements HttpRequestInterceptor {
	@Override
	public void process(HttpRequest request, HttpContext context) {
		// A null flag, meaning it was never set, lets the request through; only TRUE blocks it.
		Boolean forbid = DownloadHttpClient.forbidHttpRequests.get();
		if (forbid != null && forbid == true) {
			throw new RuntimeException("This thread forbids HTTP requests");
		}
	}
}
