/*
 * Scrapes a playlist page in the background: downloads the HTML at params[0], publishes its cover
 * image, then walks the rows of the song list table and publishes each track address found. The
 * result is 1 on success and 0 when the page, cover or list is missing, reported through
 * onListDone.
 */
package com.belvodex.fpxbgmusic.util;

import android.graphics.Bitmap;
import android.os.AsyncTask;

public class SongListTask extends AsyncTask<String, Object, Integer>
{
    private SongListCallback callback = null;

    @Override
    protected Integer doInBackground(String... params)
    {
        return parseSongs(params);
    }

    protected void onPostExecute(Integer result)
    {
        deliverResult(result);
    }

    public SongListTask(SongListCallback callback)
    {
        this.callback = callback;
    }

    protected Integer parseSongs(String... params)
    {

        String html = NetUtils.fetchText(params[0], this);
        if (html == null)
        {
            return 0;
        }

        Bitmap image = fetchCoverImage(html);
        // A missing cover ends the task with 0 before any track is read.
        if (image != null)
        {
            publishProgress(image);
        }
        else
        {
            return 0;
        }
        String list = ProgressTask.substringBetween(html, "songlist", "</table>");
        if (list == null)
        {
            return 0;
        }
        // The first row is found only to set the offset; tracks come from later rows. For
        // <tr>A</tr><tr>B</tr> the offset becomes 10, row B is parsed, then the next search from
        // 20 finds nothing.
        int lastIndex = 0;
        String row = ProgressTask.substringBetween(list, "<tr>", "</tr>");
        while (row != null)
        {
            // The offset moves past the whole row just found, its tags included.
            lastIndex = list.indexOf("</tr>", list.indexOf("<tr>", lastIndex) + 4) + 5;
            row = ProgressTask.substringBetween(list, lastIndex, "<tr>", "</tr>");
            if (row == null) break;
            String src = parseTrackUrl(row);
            if (src != null)
            {
                publishProgress(src);
            }
        }
        return 1;
    }

    private Bitmap fetchCoverImage(String html)
    {
        // The cover URL is the first src attribute between the cmain and cimg markers.
        String coverHtml = ProgressTask.substringBetween(html, "cmain", "cimg");
        if (coverHtml != null)
        {
            String imgURL = ProgressTask.substringBetween(coverHtml, "src=\"", "\"");
            Logger.logError("imgURL", imgURL);
            if (imgURL != null)
            {
                return NetUtils.fetchBitmap(imgURL, this);
            }
        }
        return null;
    }

    /**
     * Skips the first cell, then reads the next cell's value from the s=" attribute after the word
     * hidden; for <input type="hidden" s="a.mp3"> that yields a.mp3.
     */
    private static String parseTrackUrl(String row)
    {
        int end = row.indexOf("</td>");
        if (end >= 0)
        {
            row = row.substring(end);
            String cell = ProgressTask.substringBetween(row, "<td>", "</td>");
            if (cell != null)
            {
                int hiddenIndex = cell.indexOf("hidden");
                return ProgressTask.substringBetween(cell, hiddenIndex, "s=\"", "\"");
            }
        }
        return null;
    }

    @Override
    protected void onPreExecute()
    {
        if (callback != null)
        {
            this.callback.onListStart();
        }
    }

    protected void onProgressUpdate(Object... progress)
    {
        if (callback != null)
        {
            // Exact class checks route bitmaps to the cover callback and strings to the track
            // callback.
            if (progress[0].getClass() == Bitmap.class)
            {
                this.callback.onImageReceived((Bitmap) progress[0]);
            }
            else if (progress[0].getClass() == String.class)
            {
                this.callback.onTrackReceived((String) progress[0]);
            }
        }
    }

    protected void deliverResult(Integer result)
    {
        if (callback != null)
        {
            this.callback.onListDone(result.intValue() != 1);
        }
    }

    protected void onCancelled()
    {
        callback = null;
    }

}
