/*
 * Holds attribute-id arrays, one per indicator style, mixing platform attributes from
 * android.R.attr with app attributes from R.attr. When such an array is passed to
 * obtainStyledAttributes, values come back in the same order as the ids. Reordering or inserting
 * an entry therefore shifts the index every reader must use. The title array is the longest, at
 * fifteen entries.
 */
package com.belvodex.fpxbgmusic;

public final class StyleableIds {

            /**
             * Nine entries: two platform attributes first, then seven app attributes; index 0 is
             * orientation and index 8 is strokeColor.
             */
            public static final int[] circlePageIndicator = {
                android.R.attr.orientation,
                        android.R.attr.background,
                        R.attr.centered,
                            R.attr.strokeWidth,
                            R.attr.fillColor,
                        R.attr.pageColor,
                        R.attr.radius,
                            R.attr.snap,
                            R.attr.strokeColor
                    };

            /**
             * Seven entries, with background at index 0 and gapWidth at index 6.
             */
            public static final int[] linePageIndicator = {
                android.R.attr.background,
                        R.attr.centered,
                            R.attr.selectedColor,
                            R.attr.strokeWidth,
                            R.attr.unselectedColor,
                            R.attr.lineWidth,
                            R.attr.gapWidth
                    };

            /**
             * Values may repeat across arrays: android.R.attr.background is listed in the first
             * four, each time as a separate entry.
             */
            public static final int[] titlePageIndicator = {
                android.R.attr.textSize,
                        android.R.attr.textColor,
                        android.R.attr.background,
                            R.attr.selectedColor,
                            R.attr.clipPadding,
                            R.attr.footerColor,
                            R.attr.footerLineHeight,
                            R.attr.footerIndicatorStyle,
                            R.attr.footerIndicatorHeight,
                            R.attr.footerIndicatorUnderlinePadding,
                            R.attr.footerPadding,
                            R.attr.linePosition,
                            R.attr.selectedBold,
                            R.attr.titlePadding,
                            R.attr.topPadding
                    };

            /**
             * Five entries, with background at index 0 and fadeLength last at index 4.
             */
            public static final int[] underlinePageIndicator = {
                android.R.attr.background,
                        R.attr.selectedColor,
                            R.attr.fades,
                            R.attr.fadeDelay,
                            R.attr.fadeLength
                    };

            /**
             * Six entries, all from R.attr with no platform attribute; index 0 is the circle style
             * and index 5 the underline style.
             */
            public static final int[] viewPagerIndicator = {
                R.attr.vpiCirclePageIndicatorStyle,
                        R.attr.vpiIconPageIndicatorStyle,
                        R.attr.vpiLinePageIndicatorStyle,
                        R.attr.vpiTitlePageIndicatorStyle,
                        R.attr.vpiTabPageIndicatorStyle,
                        R.attr.vpiUnderlinePageIndicatorStyle
                    };

}
