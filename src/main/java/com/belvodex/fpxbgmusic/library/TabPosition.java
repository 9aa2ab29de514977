/*
 * Maps numeric tab position codes to constants; fromValue gives Bottom for 0, Top for 1 and null
 * otherwise.
 */
package com.belvodex.fpxbgmusic.library;

/**
 * The position where the title show
 */
public enum TabPosition {
    Bottom(0), Top(1);
    public final int value;

    TabPosition(int value) {
        this.value = value;
    }

    public static TabPosition fromValue(int value) {
        for (TabPosition tp : TabPosition.values()) {
            if (tp.value == value) return tp;
        }
        return null;
    }
}
