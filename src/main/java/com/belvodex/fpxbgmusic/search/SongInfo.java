/*
 * Plain holder of one search result's fields; each field starts as an empty string and is set
 * directly by the code that fills it.
 */
package com.belvodex.fpxbgmusic.search;

/**
 * One search result, filled by XiamiSearch or GoearSearch. Fields default to "" so that rows and
 * dialogs can read them without null checks.
 */
public class SongInfo {
	/** Address of the mp3 as the engine returned it. */
	public String url = "";
	public String title = "";
	public String artist = "";
	public String album = "";
	/** Extra detail of the result, for example the file size ("4.77MB"); no row shows it. */
	public String detail = "";
	/** Further data of the engine, such as an album-art address; empty when it has none. */
	public String extra = "";
	/** Engine the result came from, for example "TTDT"; handed to the player as its engine. */
	public String source = "";
}
