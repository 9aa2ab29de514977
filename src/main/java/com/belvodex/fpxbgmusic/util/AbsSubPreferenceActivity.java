package com.belvodex.fpxbgmusic.util;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;
import android.widget.Toast;

/**
 * Base for settings screens that asks before leaving on back.
 */
public abstract class AbsSubPreferenceActivity extends PreferenceActivity
{
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back opens a dialog: Exit stops the service, Rating opens the store page, Minimize only
        // finishes this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {

            new AlertDialog.Builder(this).setTitle("Confirm exit").setMessage("Do you want to exit?").setIcon(
                    android.R.drawable.ic_dialog_info).setPositiveButton("Exit", new ExitListener(this)).setNegativeButton(
                    "Rating", new RatingListener(this)).setNeutralButton("Minimize",
                    new MinimizeListener(this)).create().show();
            // Back is consumed, so its own finish does not run.
            return true;
        }

        // Other keys, volume among them, get the default handling.
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Opens the rating page on the Android Market.
     */
    final void openMarketRating()
    {

        Logger.logError("BBB", "rating===");
        Uri uri = Uri.parse("market://details?id=" + this.getApplicationContext().getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        // Checks that some activity can open the market link before starting it.
        if (getPackageManager().queryIntentActivities(intent, 0).size() > 0)
        {
            // started from the application context, so it needs its own task
            getApplicationContext().startActivity(
                    new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        else
        {
            Toast.makeText(getApplicationContext(), "Could not connect the Play", Toast.LENGTH_SHORT).show();
        }
    }


}
