/*
 * Logs each outgoing request of the owning DownloadHttpClient through that client's HttpLogger,
 * formatted by DownloadHttpClient.dumpRequest; the request itself passes through unchanged.
 */
package com.belvodex.fpxbgmusic.downloading;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.HttpContext;

/**
 * @brief This interceptor is called for every request that is made through the DownloadHttpClient
 */
class ClientRequestInterceptor implements HttpRequestInterceptor
{

    final DownloadHttpClient client;

    ClientRequestInterceptor(DownloadHttpClient client)
    {
        this.client = client;
    }

    @Override
    public void process(HttpRequest request, HttpContext context)
    {
        HttpLogger logger = this.client.logger;
        // Nothing is logged when the client has no logger, when the logger's tag and level are not
        // enabled, or when the request is not an HttpUriRequest, the type dumpRequest takes.
        if ((logger != null) && logger.isLoggable() && (request instanceof HttpUriRequest))
        {
            logger.log(DownloadHttpClient.dumpRequest((HttpUriRequest)request, logger.shouldDumpBody()));
        }
    }
}
