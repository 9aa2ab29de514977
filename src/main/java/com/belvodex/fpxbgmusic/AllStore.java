package com.belvodex.fpxbgmusic;

import android.app.Application;

import java.util.ArrayList;

/**
 * Class to store the applications playlist availble in the applications
 *
 */
public class AllStore extends Application {
	/**
	 * Raw, untyped list shared by the whole application; it is null until setPlaylist is called.
	 */
	private ArrayList	playlist;

	public ArrayList getPlaylist() {
		return this.playlist;
	}

	public void setPlaylist(ArrayList list) {
		this.playlist = list;
	}
}
