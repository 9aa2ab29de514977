/*
 * Looks up a cover image for an artist and album in the background: it fetches album info XML,
 * takes the extralarge image URL and downloads it, falling back to the artist's info when that
 * yields nothing. A found bitmap is scaled by screen density, given a fading mirrored reflection
 * and published through the callback; the task result is 1 on success and 0 otherwise, which
 * deliverResult turns into onArtFailed.
 */
package com.belvodex.fpxbgmusic.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.os.AsyncTask;

public class AlbumArtTask extends AsyncTask<String, Bitmap, Integer> {
    /**
     * Static, so the most recently constructed task sets it for every instance.
     */
    private static float density;
    private AlbumArtCallback callback = null;

    protected Integer doInBackground(String... params) {
        return loadArt(params);
    }

    /**
     * Also runs after success, where onArtFailed gets false.
     */
    protected void onPostExecute(Integer integer) {
        deliverResult(integer);
    }

    protected void onProgressUpdate(Bitmap... progress) {
        publishBitmap(progress);
    }

    public AlbumArtTask(Context context, AlbumArtCallback callback) {
        this.callback = callback;
        density = context.getResources().getDisplayMetrics().density;
    }

    /**
     * params[0] is the artist and params[1] the album; a null or empty value is replaced by a
     * placeholder before the URLs are built.
     */
    protected Integer loadArt(String... params) {
        String artist = params[0];
        String album = params[1];

        if (artist == null || artist.length() < 1) {
            artist = "unkonw";
        }

        if (album == null || album.length() < 1) {
            album = "unkonw";
        }

        String xml = NetUtils.loadString(LastFmUrls.albumInfoUrl(artist, album), this);
        String imgUri = parseLargeImage(xml);

        if (imgUri != null) {
            Bitmap imgBmp = NetUtils.fetchBitmap(imgUri, this);
            if (imgBmp != null) {
                // Publishing hands the bitmap to the main thread through onProgressUpdate.
                publishProgress(addReflection(imgBmp));
                return 1;
            }
        }

        xml = NetUtils.loadString(LastFmUrls.artistInfoUrl(artist), this);
        imgUri = parseLargeImageFallback(xml);
        if (imgUri != null) {
            Bitmap imgArtist = NetUtils.fetchBitmap(imgUri, this);
            if (imgArtist != null) {
                publishProgress(addReflection(imgArtist));
                return 1;
            }
        }
        return 0;
    }

    private static String parseLargeImage(String xml) {
        if (xml == null) return null;
        // Returns the trimmed text after the first extralarge image tag; for extralarge"> a.png
        // </image> it gives a.png.
        String ret = ProgressTask.substringBetween(xml, "extralarge\">", "</image>");
        return ret != null ? ret.trim() : null;
    }

    private static String parseLargeImageFallback(String xml) {
        if (xml == null) return null;
        String ret = ProgressTask.substringBetween(xml, "extralarge\">", "</image>");
        return ret != null ? ret.trim() : null;
    }

    private static Bitmap addReflection(Bitmap original) {
        Bitmap src;
        try {
            // Scales by density, so a 100x100 image at density 1.5 becomes 150x150; any failure
            // here keeps the unscaled original.
            src = Bitmap.createScaledBitmap(original, (int) (original.getWidth() * density),
                    (int) (original.getHeight() * density), true);
        } catch (Exception e) {
            return original;
        }

        int width = src.getWidth();
        int height = src.getHeight();
        Matrix matrix = new Matrix();
        // Flipping the y axis makes the copied strip upside down.
        matrix.preScale(1, -1);
        Bitmap reflectionImage, bitmapWithReflection;
        try {
            // Takes the bottom quarter, flipped; for a height of 150 that is 37 rows starting at
            // row 113, giving a 150x187 result. Below 4 rows the strip is empty and createBitmap
            // throws, so src is returned.
            reflectionImage = Bitmap.createBitmap(src, 0, height - height / 4, width, height / 4, matrix, false);
            bitmapWithReflection = Bitmap.createBitmap(width, (height + height / 4), Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            return src;
        }

        Canvas canvas = new Canvas(bitmapWithReflection);
        canvas.drawBitmap(src, 0, 0, null);
        Paint defaultPaint = new Paint();

        // A default paint fills a 4-pixel opaque black band between the image and its reflection.
        canvas.drawRect(0, height, width, height + 4, defaultPaint);
        canvas.drawBitmap(reflectionImage, 0, height + 4, null);
        Paint paint = new Paint();
        // The gradient runs from alpha 0x70, about 44 percent, at the image's bottom edge to fully
        // transparent at the far end.
        LinearGradient shader = new LinearGradient(0, src.getHeight(), 0,
                bitmapWithReflection.getHeight() + 4, 0x70ffffff, 0x00ffffff,
                Shader.TileMode.CLAMP);
        paint.setShader(shader);
        // DST_IN keeps the pixels already drawn but scales their alpha by the gradient, fading the
        // band and reflection.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawRect(0, height, width, bitmapWithReflection.getHeight() + 4, paint);
        return bitmapWithReflection;
    }

    @Override
    protected void onPreExecute() {
        if (callback != null) {
            this.callback.onArtStart();
        }
    }

    protected void publishBitmap(Bitmap... progress) {
        if (callback != null) {
            callback.onArtLoaded(progress[0]);
        }
    }

    protected void deliverResult(Integer result) {
        if (callback != null) {
            callback.onArtFailed(result.intValue() != 1);
        }
    }

    protected void onCancelled() {
        // Dropping the callback stops any queued progress from reaching it.
        callback = null;
    }

}
