/*
 * An empty package-private class with no members or behaviour.
 */
package com.belvodex.fpxbgmusic.fragment;

class Placeholder {
}
