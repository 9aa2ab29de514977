package com.belvodex.fpxbgmusic;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMSDK;

/**
 * Creates the ads banner.
 */
public class AdBanner {
    /**
     * Creates a Millennial Media banner sized to the widest of 728x90, 480x60 or 320x50 dp that
     * fits the display width. Construction errors are printed and swallowed, so adView can stay
     * null and getAdView then returns null.
     */
    MMAdView adView;

    // Ad banner sizes in dp (density-independent pixels)
    private final int largeWidth = 728;
    private final int largeHeight = 90;
    private final int mediumWidth = 480;
    private final int mediumHeight = 60;
    private final int smallWidth = 320;
    private final int smallHeight = 50;


    public AdBanner(Activity act) {
        //creating your ad
        try {

            int width;
            int height;
            // Example: a 1080 px wide display at density 3.0 gives 2184 px for 728 dp and 1440 px
            // for 480 dp; neither fits, so 320x50 dp (960 px) is used.
            if (fitsScreen(largeWidth, act)) {
                width = largeWidth;
                height = largeHeight;
            } else if (fitsScreen(mediumWidth, act)) {
                width = mediumWidth;
                height = mediumHeight;
            } else {
                width = smallWidth;
                height = smallHeight;
            }

            adView = new MMAdView(act);
            adView.setApid("YOUR_APID");

            adView.setId(MMSDK.getDefaultAdId());

            // The ad view takes sizes in dp, while the layout params below need the same sizes
            // converted to pixels.
            adView.setWidth(width);
            adView.setHeight(height);

            int pxWidth = (int)TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, width, act.getResources().getDisplayMetrics());
            int pxHeight = (int)TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, height, act.getResources().getDisplayMetrics());

            //find the layout that will hold your ad
            LinearLayout banneradContainer = (LinearLayout) act.findViewById(R.id.AdsView);

            //establish the layout parameters for your ad
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(pxWidth, pxHeight);

            //set the ad's layout parameters
            adView.setLayoutParams(lp);


            //set the gravity center to center horizontally in the layout container
            adView.setGravity(Gravity.CENTER);


            // Add the MillennialMediaView to the layout.
            banneradContainer.addView(adView);

            // Call getAd() on the MillennialMediaView to load the ad.
            adView.getAd();

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Compares against the current widthPixels, so the result changes with orientation.
     */
    protected static boolean fitsScreen(int adWidth, Activity act) {
        int pxWidth = (int)TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, adWidth, act.getResources().getDisplayMetrics());

        DisplayMetrics metrics = act.getResources().getDisplayMetrics();
        int displayWidth = metrics.widthPixels;

        if (displayWidth >= pxWidth) {
            return true;
        } else {
            return false;
        }

    }

    public MMAdView getAdView(){
        return adView;
    }
	
}
