/*
 * URLs of the neighbouring result pages; null means no such page.
 */
package com.belvodex.fpxbgmusic.search;

import java.io.Serializable;

public class PageLinks implements Serializable {
	public String prevUrl = null;
	public String nextUrl = null;
}
