package app.storage;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Builds path strings only. None of these methods creates or checks the directories.
 */
public final class StoragePaths {
    public static final String androidDataDir = "/Android/data";
    public static final String tempDirName = "/temp";
    public static final String cacheDirName = "/cache";

    /**
     * Returns the base path for all application-specific data: {external storage}/Android/data/{package name}
     */
    public static String getPackageDataPath(Context context) {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + androidDataDir + File.separator + context.getPackageName();
    }

    /**
     * Returns a path for cached files: {external storage}/Android/data/{package name}/cache
     */
    public static String getCachePath(Context context) {
        // The leading slash in cacheDirName and tempDirName lets them join without File.separator.
        // For example, root /sdcard and package com.example.app give
        // /sdcard/Android/data/com.example.app/cache.
        return Environment.getExternalStorageDirectory().getAbsolutePath() +
                androidDataDir + File.separator + context.getPackageName() + cacheDirName;
    }

    /**
     * Returns a path for temporary files: {external storage}/Android/data/{package name}/temp
     */
    public static String getTempPath(Context context) {
        return Environment.getExternalStorageDirectory().getAbsolutePath() +
                androidDataDir + File.separator + context.getPackageName() + tempDirName;
    }

    public static boolean isExternalStorageMounted() {
        // Only MEDIA_MOUNTED counts, so a read-only mount returns false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
}
