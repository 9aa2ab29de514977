/*
 * Checks the service's last URL and posts message 300 to the service handler when playback may go
 * on. URLs on one particular host are probed with a GET carrying a desktop browser User-Agent; any
 * other URL, including null, posts 300 at once.
 */
package com.belvodex.fpxbgmusic.mediaplayerservice;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

class UrlChecker
        implements
        Runnable {

    final MusicService service;

    UrlChecker(MusicService service)
    {
        this.service = service;
    }

    public void run()
    {
        //针对mp3bear.com的链接进行检测
        if (service.lastUrl != null && service.lastUrl.contains("mp3bear.com")) {
            URL url;
            HttpURLConnection conn = null;
            try {
                url = new URL(service.lastUrl);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestProperty("User-Agent",
                        "Mozilla/5.0 (Windows; U; Windows NT 5.1; ja; rv:1.9.0.6) Gecko/2009011913 Firefox/3.0.6");
                conn.setDoInput(true);

                // Only an HTTP 200 posts 300; another status or an IOException posts nothing for
                // this URL.
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    service.serviceHandler.sendEmptyMessage(300);

                }

            } catch (IOException e1) {
                e1.printStackTrace();
            } finally {
                if (conn != null) conn.disconnect();
            }
        }
        else {
            service.serviceHandler.sendEmptyMessage(300);
        }
    }
}
