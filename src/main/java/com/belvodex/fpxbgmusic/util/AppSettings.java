/*
 * Process-wide settings holder that writes the save flag and duration filter to shared preferences
 * and the playlist text to a private file.
 */
package com.belvodex.fpxbgmusic.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class AppSettings
{
    public String getFilterDuration()
    {

        return filterDuration;
    }

    /**
     * Saved under set_fliter_duration; "0" until changed.
     */
    private String filterDuration = "0";

    private boolean saveEnabled;

    private String playlistText = "";
    private  static AppSettings instance;

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    public static synchronized AppSettings getInstance(){

        if (instance==null){
            instance=new AppSettings();
        }
        return instance;
    }

    /**
     * Writes set_issave and set_fliter_duration into the preferences file named setting, then the
     * playlist file.
     */
    public void save(Context context)
    {
        // commit writes synchronously before the playlist file is written.
        SharedPreferences preferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("set_issave", saveEnabled);
        editor.putString("set_fliter_duration", filterDuration);
        editor.commit();

        // Overwrites ms_list_item with the playlist text (empty until one is set); the stream is
        // closed even when the write throws.
        try (FileOutputStream fos = context.openFileOutput("ms_list_item",
                    Context.MODE_PRIVATE))
        {
            // getBytes uses the platform default charset.
            fos.write(getPlaylistText().getBytes());
            fos.flush();
           
        }
        catch (FileNotFoundException e)
        {
            // Write failures are only printed; callers get no signal.
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

    }

    public String getPlaylistText()
    {
        return playlistText;
    }

}
