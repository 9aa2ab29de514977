/*
 * Keeps the content resolver given at construction next to an initially empty song list and a
 * random number source.
 */
package com.belvodex.fpxbgmusic.mediaplayerservice;

import android.content.ContentResolver;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MusicRetriever {

	final String tag = "MusicRetriever";
	ContentResolver resolver;
	List songs = new ArrayList();
	Random random = new Random();
	public MusicRetriever(ContentResolver reader)
	{
		resolver = reader;
	}

}
