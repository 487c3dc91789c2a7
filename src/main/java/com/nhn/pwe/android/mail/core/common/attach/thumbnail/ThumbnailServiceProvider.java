/*
 * Holds process-wide, lazily built thumbnail objects: the ThumbnailService, a ThumbnailLruCache
 * and three Picasso instances. Each object sits in its own static holder class, which the JVM
 * initializes once, on first access. So asking for one object never builds the others, and every
 * later call returns the same instance. All three Picasso instances share one
 * ThumbnailImageLruCache memory cache and one ThumbnailDownloader. That means a bitmap loaded
 * through any of them can be served from memory to the others.
 */
package com.nhn.pwe.android.mail.core.common.attach.thumbnail;

import com.nhn.pwe.android.mail.core.common.attach.VedeoRequestHandler;
import com.nhn.pwe.android.mail.core.provider.ContextProvider;
import com.nhn.pwe.android.mail.core.provider.ServiceToolsProvider;
import com.nhn.pwe.android.mail.core.provider.store.MailLocalStoreProvider;
import com.squareup.picasso.Picasso;

public class ThumbnailServiceProvider {

    private static class ThumbnailServiceHolder {
        private static final ThumbnailService INSTANCE = new ThumbnailService(ContextProvider.getContext());
    }

    private static class ThumbnailLruCacheHolder {
        /**
         * The constructor argument is 1024 * 1024 * 4 = 4,194,304.
         */
        private static final ThumbnailLruCache INSTANCE = new ThumbnailLruCache(1024 * 1024 * 4);
    }

    private static class ThumbnailPicassoHolder {
        /**
         * Shared by all three Picasso instances below. It is built from the mail attachment local
         * store and the lru cache from ServiceToolsProvider.
         */
        private static final ThumbnailImageLruCache CACHE = new ThumbnailImageLruCache(MailLocalStoreProvider.getMailAttachmentLocalStore(), ServiceToolsProvider.getLruCache());
        private static final ThumbnailDownloader DOWNLOADER = new ThumbnailDownloader(ContextProvider.getContext());
        /**
         * The list instance has no extra request handler. Only the read and write instances below
         * add VedeoRequestHandler.
         */
        private static final Picasso LIST_INSTANCE = new Picasso.Builder(ContextProvider.getContext())
                .memoryCache(CACHE)
                .downloader(DOWNLOADER)
                .build();
        private static final Picasso READ_ATTACH_INSTANCE = new Picasso.Builder(ContextProvider.getContext())
                .memoryCache(CACHE)
                .addRequestHandler(new VedeoRequestHandler())
                .downloader(DOWNLOADER)
                .build();
        private static final Picasso WRITE_ATTACH_INSTANCE = new Picasso.Builder(ContextProvider.getContext())
                .memoryCache(CACHE)
                .addRequestHandler(new VedeoRequestHandler())
                .downloader(DOWNLOADER)
                .build();
    }

    public static ThumbnailService getThumbnailService() {
        return ThumbnailServiceHolder.INSTANCE;
    }

    /**
     * The same instance is returned whatever K the caller picks.
     */
    public static <K> ThumbnailLruCache<K> getThumbnailLruCache() {
        return ThumbnailLruCacheHolder.INSTANCE;
    }

    public static Picasso getThumbnailPicasso() {
        return ThumbnailPicassoHolder.LIST_INSTANCE;
    }
    public static Picasso getReadThumbnailPicasso() {
        return ThumbnailPicassoHolder.READ_ATTACH_INSTANCE;
    }
    public static Picasso getWriteThumbnailPicasso() {
        return ThumbnailPicassoHolder.WRITE_ATTACH_INSTANCE;
    }
}
