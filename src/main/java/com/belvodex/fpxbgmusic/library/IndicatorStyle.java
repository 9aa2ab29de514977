/*
 * Maps numeric indicator style codes to constants; fromValue scans all constants, so 2 gives
 * Underline and an unknown code gives null.
 */
package com.belvodex.fpxbgmusic.library;

/**
 * The style that shows under the selected page 
 */
public enum IndicatorStyle {
    None(0), Triangle(1), Underline(2);

    public final int value;

    IndicatorStyle(int value) {
        this.value = value;
    }

    public static IndicatorStyle fromValue(int value) {
        for (IndicatorStyle s : IndicatorStyle.values()) {
            if (s.value == value) return s;
        }
        return null;
    }
}
