/*
 * Serializable metadata for one track, filled either field by field through setters or at once by
 * the constructor taking artist, album and title.
 */
package com.belvodex.fpxbgmusic.player.storage;

import java.io.Serializable;

/**
 * 用来描述播放歌曲的信息
 */
public class TrackInfo
        implements
        Serializable {

    private String path;
    /**
     * Only kept by the no-argument constructor; the three-argument one overwrites it, null
     * included.
     */
    private String artist = "UNKNOWN";
    private String album;
    private String title;
    private boolean favorite;
    private String dataUrl;
    private int trackNumber;
    private int duration;
    /**
     * An int caps the byte size at 2147483647, about 2 GiB.
     */
    private int fileSize;

    /**
     * Leaves artist at UNKNOWN and other fields at null, false or 0 until setters fill them.
     */
    public TrackInfo() {

    }

    /**
     * Sets only the three strings; path, data URL, duration and the other fields stay at their
     * defaults.
     */
    public TrackInfo(String artist, String album, String title)
    {
        this.artist = artist;
        this.album = album;
        this.title = title;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public String getDataUrl() {
        return dataUrl;
    }

    public void setDataUrl(String dataUrl) {
        this.dataUrl = dataUrl;
    }

    public void setTrackNumber(int trackNumber) {
        this.trackNumber = trackNumber;
    }


    public void setDuration(int duration) {
        this.duration = duration;
    }


    public int getDuration() {
        return duration;
    }

    /**
     * Size of the saved file in bytes.
     */
    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }
}
