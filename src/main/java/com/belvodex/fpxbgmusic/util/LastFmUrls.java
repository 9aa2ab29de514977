/*
 * Builds the album-info and artist-info request URLs, URL-encoding names as UTF-8 and decoding the
 * host string at runtime.
 */
package com.belvodex.fpxbgmusic.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class LastFmUrls {

    /**
     * A null name throws from encode; AlbumArtTask replaces null names before calling.
     */
    public static final String albumInfoUrl(String artist, String album) {
        String encodedArtist = artist;
        try {
            // UTF-8 is always supported, so the raw-name fallback in the catch is not reached;
            // spaces become + and a slash becomes %2F.
            encodedArtist = URLEncoder.encode(artist, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String encodedAlbum = album;
        try {
            encodedAlbum = URLEncoder.encode(album, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // A name equal to unknown or <unknown>, ignoring case, is sent as an empty parameter.
        String artistParam = "unknown".equalsIgnoreCase(artist) || "<unknown>".equalsIgnoreCase(artist) ? "" : encodedArtist;
        String albumParam = "unknown".equalsIgnoreCase(album) || "<unknown>".equalsIgnoreCase(album) ? "" : encodedAlbum;

        // The host string is decoded again on each call.
        String apiHost=AppUtils.base64Decode("aHR0cDovL3dzLmF1ZGlvc2Nyb2JibGVyLmNvbQ==");
        return apiHost+"/2.0/?method=album.getinfo&api_key=" + "YOUR_API_KEY" + "&artist=" + artistParam + "&album=" + albumParam;
    }

    public static final String artistInfoUrl(String artist) {
        String encodedArtist = artist;
        try {
            encodedArtist = URLEncoder.encode(artist, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Same empty-parameter rule for unknown names as in albumInfoUrl.
        String artistParam = "unknown".equalsIgnoreCase(artist) || "<unknown>".equalsIgnoreCase(artist) ? "" : encodedArtist;
        String apiHost=AppUtils.base64Decode("aHR0cDovL3dzLmF1ZGlvc2Nyb2JibGVyLmNvbQ==");
        return apiHost+"/2.0/?method=artist.getinfo&artist=" + artistParam + "&api_key=" + "YOUR_API_KEY" + "&limit=1";
    }

}
