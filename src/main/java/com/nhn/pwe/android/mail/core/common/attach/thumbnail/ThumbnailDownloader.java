package com.nhn.pwe.android.mail.core.common.attach.thumbnail;

import android.content.Context;

import com.squareup.picasso.OkHttpDownloader;

/**
 * Downloader of the thumbnail Picasso instances: fetches thumbnail URLs over OkHttp, with an HTTP
 * disk cache in the app's cache directory.
 */
public class ThumbnailDownloader extends OkHttpDownloader {

    public ThumbnailDownloader(Context context) {
        super(context);
    }
}
