/*
 * Serializable holder for one playlist item's artist, title and album.
 */
package com.belvodex.fpxbgmusic.player.service;

import java.io.Serializable;

public class PlaylistEntry
        implements
        Serializable {

    public String artist;
    public String title;
    public String album;

}
