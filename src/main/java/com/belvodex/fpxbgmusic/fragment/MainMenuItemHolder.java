package com.belvodex.fpxbgmusic.fragment;

import android.widget.TextView;

/** Holds views for main menu list items */
class MainMenuItemHolder {

	/**
	 * A row holder stored in the view's tag so recycled rows skip lookups.
	 */
	final MainMenuAdapter adapter;
	TextView label;

	MainMenuItemHolder(MainMenuAdapter adapter) {
		super();
		this.adapter = adapter;
	}
}
