/*
 * Sort orders that FileComparator switches on; its default constructor uses NAME.
 */
package com.belvodex.fpxbgmusic.history.browser;

public enum SortMode {
	NAME,
	SIZE
}
