/*
 * Converts dp to pixels with the system display density.
 */
package com.belvodex.fpxbgmusic.util;

import android.content.res.Resources;

public class DisplayUtil
{  
    public static final float density = Resources.getSystem().getDisplayMetrics().density;  
 
    public static int dpToPx(int dp)   
    {  
        // Adding 0.5 rounds: 3 dp at density 1.5 gives 4.5, rounded to 5.
        return (int) (dp * density + 0.5f);  
    } 
}
