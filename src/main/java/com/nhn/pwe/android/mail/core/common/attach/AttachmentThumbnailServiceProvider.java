/*
 * Lazily builds one process-wide AttachmentThumbnailService with the initialization-on-demand
 * holder idiom. The JVM initializes the nested holder class on the first
 * getAttachmentThumbnailService call, which makes creation thread-safe without locks. Its
 * dependencies are taken from the other providers at that moment, so those providers must be
 * usable before the first call.
 */
package com.nhn.pwe.android.mail.core.common.attach;

import com.nhn.pwe.android.mail.core.common.attach.thumbnail.ThumbnailCacheKey;
import com.nhn.pwe.android.mail.core.common.attach.thumbnail.ThumbnailLruCache;
import com.nhn.pwe.android.mail.core.common.attach.thumbnail.ThumbnailServiceProvider;
import com.nhn.pwe.android.mail.core.provider.ContextProvider;
import com.nhn.pwe.android.mail.core.provider.store.MailLocalStoreProvider;
import com.nhn.pwe.android.mail.core.provider.store.MailRemoteStoreProvider;

public class AttachmentThumbnailServiceProvider {

    public static AttachmentThumbnailService getAttachmentThumbnailService() {
        return AttachmentThumbnailServiceHolder.INSTANCE;
    }

    private static class AttachmentThumbnailServiceHolder {
        /**
         * The cache comes from ThumbnailServiceProvider, so whatever cache that provider returns
         * is the one this service fills and exposes.
         */
        private static final ThumbnailLruCache<ThumbnailCacheKey> thumbnailLruCache = ThumbnailServiceProvider
                .getThumbnailLruCache();

        private static final AttachmentThumbnailService INSTANCE = new AttachmentThumbnailService(
                thumbnailLruCache,
                ThumbnailServiceProvider.getThumbnailService(),
                DriveThumbnailServiceProvider.getDriveThumbnailService(),
                MailLocalStoreProvider.getMailAttachmentLocalStore(),
                MailRemoteStoreProvider.getAttachmentRemoteStore(),
                MailRemoteStoreProvider.getDocAttachmentRemoteStore(),
                ContextProvider.getConfiguration());
    }
}
