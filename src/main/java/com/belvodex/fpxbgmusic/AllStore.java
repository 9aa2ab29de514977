package com.belvodex.fpxbgmusic;

import android.app.Application;

import java.util.ArrayList;

/**
 * Class to store the files and folders chosen for a scan, availble in the applications
 *
 */
public class AllStore extends Application {
	/**
	 * Raw, untyped list shared by the whole application; it is null until setSelectedFiles is called.
	 */
	private ArrayList	selectedFiles;

	public ArrayList getSelectedFiles() {
		return this.selectedFiles;
	}

	public void setSelectedFiles(ArrayList list) {
		this.selectedFiles = list;
	}
}
