package com.belvodex.fpxbgmusic;

/**
 * Holds only integer ID arrays. Final fixes each array reference, but callers can still overwrite
 * single elements.
 */
public final class StyleableIds {

            /**
             * Entries in every array here are in ascending order. Keep that order when adding or
             * changing values.
             */
            public static final int[] circlePageIndicator = {
                16842948,
                        16842964,
                        2130771974,
                            2130771976,
                            2130771978,
                        2130771979,
                        2130771980,
                            2130771981,
                            2130771982
                    };

            public static final int[] linePageIndicator = {
                16842964,
                        2130771974,
                            2130771975,
                            2130771976,
                            2130771977,
                            2130771983,
                            2130771984
                    };

            /**
             * Values may repeat across arrays: 16842964 is listed in the first four, each time as
             * a separate entry.
             */
            public static final int[] titlePageIndicator = {
                16842901,
                        16842904,
                        16842964,
                            2130771975,
                            2130771985,
                            2130771986,
                            2130771987,
                            2130771988,
                            2130771989,
                            2130771990,
                            2130771991,
                            2130771992,
                            2130771993,
                            2130771994,
                            2130771995
                    };

            public static final int[] underlinePageIndicator = {
                16842964,
                        2130771975,
                            2130771996,
                            2130771997,
                            2130771998
                    };

            public static final int[] viewPagerIndicator = {
                2130771968,
                        2130771969,
                        2130771970,
                        2130771971,
                        2130771972,
                        2130771973
                    };

}
