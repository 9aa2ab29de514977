package com.belvodex.fpxbgmusic.player.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.belvodex.fpxbgmusic.util.Logger;

import java.io.File;

public class DirectoryHelper {



    /**
     * Relative to external storage; replaced on every getDownloadPath call by the "path"
     * preference, the absolute folder saved by the folder picker (MainActivity1_scan).
     */
    public static String downloadDir = "/SMDMusic/download";

    public static int MODE_OFF = 0;
    public static int MODE_ON = 1;

    public static boolean allowStreaming = true;
    public static boolean allowMobileData = true;


    /**
     * 如果不存在文件夹，顺便创建这个文件夹
     */
    public static String getDownloadPath(Context context) {
        String filePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (preferences.contains("path")) filePath = "";

        // The stored preference wins; this field is only the fallback, so the last sanitized value
        // carries over.
        downloadDir = preferences.getString("path", downloadDir);

        Logger.logInfo("AAA", "APP_DIR_download11" + downloadDir);

        downloadDir = sanitizePath(downloadDir);

        Logger.logInfo("AAA", "NAMEPLAY" + downloadDir);

        filePath += downloadDir;
        File dir = new File(filePath);
        // The path is returned whether or not mkdirs succeeds.
        if (!dir.exists())
            dir.mkdirs();

        return filePath;
    }

    public static String sanitizePath(String path) {
        // Backslashes turn into slashes first, so " x\y//z? " ends as "x/y/z".
        path = path.replaceAll("[\\\\]", "/");
        // trim any spaces at the beginning or end of the path
        path = path.trim();
        // replace multiple '/' with just one '/'
        path = path.replaceAll("/+", "/");
        // get rid of characters that we never want in filenames
        path = path.replaceAll("[\\\\:\\*\\\"<>|\\?]", "");
        // remove any double directory separators
        path = path.replaceAll("/+", "/");
        return path;
    }

    /**
     * Fixed cache folder under external storage, created on demand and not configurable.
     */
    public static String getCachePath() {
        String filePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        filePath += "/SMDMusic/cache";
        File dir = new File(filePath);
        if (!dir.exists())
            dir.mkdirs();

        return filePath;
    }

}
