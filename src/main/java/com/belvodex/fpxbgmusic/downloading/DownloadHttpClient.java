/*
 * Wraps an Apache DefaultHttpClient that newInstance builds with fixed timeouts, a pooled
 * thread-safe connection manager and a proxy route planner, and adds two request interceptors to
 * its processor. Callers create one client, share it across threads through execute, and call
 * close to shut down its connections. dumpRequest turns a request into a curl command line for
 * logging, taking the absolute URI from a wrapped request.
 */
package com.belvodex.fpxbgmusic.downloading;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.ProxySelector;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.RequestWrapper;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpProcessor;

/**
 * @brief HTTP client for the download service: thread-safe, follows the JVM's proxy settings,
 * can log each request curl-style, and can be forbidden on a thread
 */
public final class DownloadHttpClient {

	/** Milliseconds to wait for a connection, and for data once connected. */
	private static final int SOCKET_OPERATION_TIMEOUT = 60 * 1000;

	/** Requests made on a thread where this is true throw instead of being sent. */
	static final ThreadLocal<Boolean> forbidHttpRequests = new ThreadLocal<Boolean>();

	private final HttpClient delegate;

	/** Null while curl logging is off. */
	HttpLogger logger;

	private DownloadHttpClient(ClientConnectionManager manager, HttpParams params) {
		// An anonymous subclass is used so the two interceptors go into the processor the client
		// builds for itself.
		this.delegate = new DefaultHttpClient(manager, params) {
			@Override
			protected BasicHttpProcessor createHttpProcessor() {
				BasicHttpProcessor processor = super.createHttpProcessor();
				// The thread check is added before the other interceptor, so it runs first on each
				// request.
				processor.addRequestInterceptor(new ForbiddenThreadInterceptor());
				processor.addRequestInterceptor(new ClientRequestInterceptor(DownloadHttpClient.this));
				return processor;
			}
		};
		// Proxies come from the JVM's ProxySelector, which reads the http.proxyHost settings.
		((DefaultHttpClient) this.delegate).setRoutePlanner(new ProxySelectorRoutePlanner(
				manager.getSchemeRegistry(), ProxySelector.getDefault()));
	}

	/**
	 * Creates a client that sends the given User-Agent; close it when done.
	 */
	public static DownloadHttpClient newInstance(String userAgent) {
		HttpParams params = new BasicHttpParams();
		// With stale checking off, no check runs before a pooled connection is reused; a
		// connection the server has already closed shows up as an IOException on the request.
		HttpConnectionParams.setStaleCheckingEnabled(params, false);
		// 60000 ms each for connecting and for waiting between data packets, so a stalled read
		// fails after one minute.
		HttpConnectionParams.setConnectionTimeout(params, SOCKET_OPERATION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, SOCKET_OPERATION_TIMEOUT);
		HttpConnectionParams.setSocketBufferSize(params, 8192);
		HttpProtocolParams.setUserAgent(params, userAgent);

		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		// The thread-safe manager pools connections, so several threads can execute on one client
		// at the same time.
		ClientConnectionManager manager = new ThreadSafeClientConnManager(params, schemeRegistry);
		return new DownloadHttpClient(manager, params);
	}

	/**
	 * Releases every connection of this client.
	 */
	public void close() {
		// After shutdown the pool is closed, and further requests on this client fail.
		delegate.getConnectionManager().shutdown();
	}

	public HttpResponse execute(HttpUriRequest request) throws IOException {
		return delegate.execute(request);
	}

	/**
	 * Writes the request as a curl command, e.g. curl -X GET --header "Range: bytes=0-99"
	 * "http://host/a.mp3". Cookie and Authorization headers are left out. The body is added
	 * only when logBody is set and the entity can be read again.
	 */
	static String dumpRequest(HttpUriRequest request, boolean logBody) {
		StringBuilder builder = new StringBuilder();
		builder.append("curl -X ").append(request.getMethod()).append(' ');
		for (Header header : request.getAllHeaders()) {
			// Matched case-insensitively, so "cookie" and "COOKIE" are dropped as well.
			if (header.getName().equalsIgnoreCase("Authorization") || header.getName().equalsIgnoreCase("Cookie")) {
				continue;
			}
			// header.toString() gives "Name: value", which becomes one --header argument.
			builder.append("--header \"").append(header.toString().trim()).append("\" ");
		}
		// A wrapped request holds a relative URI; the original one has the absolute URI.
		java.net.URI uri = request.getURI();
		if (request instanceof RequestWrapper) {
			HttpRequest original = ((RequestWrapper) request).getOriginal();
			if (original instanceof HttpUriRequest) {
				uri = ((HttpUriRequest) original).getURI();
			}
		}
		// The quoted URI ends the command; a body, when added, follows it.
		builder.append('"').append(uri).append('"');

		if (logBody && request instanceof HttpEntityEnclosingRequest) {
			HttpEntity entity = ((HttpEntityEnclosingRequest) request).getEntity();
			// getContentLength() is -1 for an unknown length, which passes the 1024 test, so a
			// repeatable body of unknown size is written in full.
			if (entity != null && entity.isRepeatable() && entity.getContentLength() < 1024) {
				try {
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					entity.writeTo(stream);
					// toString() decodes the bytes with the platform default charset.
					builder.append(" --data-ascii \"").append(stream.toString()).append('"');
				} catch (IOException e) {
					builder.append(" [body unreadable]");
				}
			} else if (entity != null) {
				// Bodies that are not repeatable, or are 1024 bytes or more, are only noted, so
				// logging never reads a body that still has to be sent.
				builder.append(" [body not logged]");
			}
		}
		return builder.toString();
	}
}
