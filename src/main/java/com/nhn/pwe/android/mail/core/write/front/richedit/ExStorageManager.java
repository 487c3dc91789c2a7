package com.nhn.pwe.android.mail.core.write.front.richedit;

import android.content.Context;

import com.nhn.pwe.android.mail.core.provider.ContextProvider;

import java.io.File;

/**
 * Where the rich editor keeps its working files: the app's cache directory on external storage,
 * or the internal cache directory when external storage is not mounted.
 */
public class ExStorageManager {

    private ExStorageManager() {
    }

    /**
     * Absolute path of the cache directory, without a trailing separator. The directory exists on
     * return.
     */
    public static String getCacheDirectoryPath() {
        Context context = ContextProvider.getContext();
        File cacheDir = context.getExternalCacheDir();
        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
        }
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return cacheDir.getAbsolutePath();
    }
}
