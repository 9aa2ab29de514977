/*
 * Hands the activity's static song list to the current streaming service off the UI thread:
 * doInBackground forwards to saveArrayList, which wraps the list in a Bundle under "arraylist" and
 * starts the playlist.
 */
package com.belvodex.fpxbgmusic;

import android.os.AsyncTask;
import android.os.Bundle;

import com.belvodex.fpxbgmusic.player.service.StreamingServiceManager;

class ArrayListSaveTask extends AsyncTask
{
    final NetStreamStarterActivity activity;
 
    ArrayListSaveTask(NetStreamStarterActivity netstreamstarteractivity)
    {
        activity = netstreamstarteractivity;
    }
 
    protected Object doInBackground(Object params[])
    {
        return saveArrayList((Void[])params);
    }
    protected Void saveArrayList(Void params[])
    {
        Bundle bundle = new Bundle();
        bundle.putSerializable("arraylist", NetStreamStarterActivity.songs);
        // Both the service and the song list are static and read only when the task runs.
        StreamingServiceManager.currentService.startPlaylist(bundle , activity);
        return null;
    }
}
