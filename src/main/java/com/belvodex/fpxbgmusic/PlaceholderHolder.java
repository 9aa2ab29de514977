/*
 * Declares an empty final class with no members or behavior.
 */
package com.belvodex.fpxbgmusic;

public final class PlaceholderHolder {

}
