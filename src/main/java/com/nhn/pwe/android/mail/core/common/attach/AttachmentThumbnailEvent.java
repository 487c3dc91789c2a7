/*
 * Immutable pair of a thumbnail cache key and the attachment it belongs to. Both values are set
 * once in the constructor and read back through two getters, and neither is checked for null.
 */
package com.nhn.pwe.android.mail.core.common.attach;

import com.nhn.pwe.android.mail.core.common.attach.thumbnail.ThumbnailCacheKey;
import com.nhn.pwe.android.mail.core.common.model.AttachmentModel;

public class AttachmentThumbnailEvent {
    private final ThumbnailCacheKey cacheKey;
    private final AttachmentModel attachmentModel;

    public AttachmentThumbnailEvent(final ThumbnailCacheKey cacheKey, final AttachmentModel attachmentModel) {
        this.cacheKey = cacheKey;
        this.attachmentModel = attachmentModel;
    }

    public ThumbnailCacheKey getCacheKey() {
        return cacheKey;
    }

    public AttachmentModel getAttachmentModel() {
        return attachmentModel;
    }
}
