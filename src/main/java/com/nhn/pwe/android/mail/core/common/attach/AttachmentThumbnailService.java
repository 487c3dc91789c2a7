/*
 * Loads attachment thumbnails into a shared LRU cache keyed by ThumbnailCacheKey and reports the
 * outcome through AttachmentThumbnailServiceCallback. One path builds the bitmap from the
 * attachment itself with a LoadFileThumbnailTask. The other asks the local attachment store first
 * and, when that yields no thumbnail, falls back to a remote task that needs network and storage.
 * Every task result ends in postExecute, the only place in this class that writes to the cache and
 * picks the callback. Callbacks carry only the key, so callers read the bitmap from getCache.
 */
package com.nhn.pwe.android.mail.core.common.attach;

import android.graphics.Bitmap;

import com.nhn.pwe.android.mail.core.Configuration;
import com.nhn.pwe.android.mail.core.common.attach.thumbnail.LoadFileThumbnailTask;
import com.nhn.pwe.android.mail.core.common.attach.thumbnail.LoadLocalThumbnailTask;
import com.nhn.pwe.android.mail.core.common.attach.thumbnail.LoadRemoteThumbnailTask;
import com.nhn.pwe.android.mail.core.common.attach.thumbnail.ThumbnailCacheKey;
import com.nhn.pwe.android.mail.core.common.attach.thumbnail.ThumbnailLruCache;
import com.nhn.pwe.android.mail.core.common.attach.thumbnail.ThumbnailService;
import com.nhn.pwe.android.mail.core.common.base.MailTask;
import com.nhn.pwe.android.mail.core.common.base.MailTaskPreconditionChecker;
import com.nhn.pwe.android.mail.core.common.constants.MailResultCode;
import com.nhn.pwe.android.mail.core.common.model.AttachmentModel;
import com.nhn.pwe.android.mail.core.folder.service.DriveThumbnailSerivce;
import com.nhn.pwe.android.mail.core.list.attach.model.AttachmentInfomationData;
import com.nhn.pwe.android.mail.core.list.attach.store.AttachmentLocalStore;
import com.nhn.pwe.android.mail.core.list.attach.store.AttachmentRemoteStore;
import com.nhn.pwe.android.mail.core.list.attach.store.DocAttachmentRemoteStore;

public class AttachmentThumbnailService {

    /**
     * Shared bitmap cache, filled here only by postExecute. It is handed out by getCache so
     * listeners can fetch the bitmap for a key named in a callback.
     */
    private final ThumbnailLruCache<ThumbnailCacheKey> cache;
    private final ThumbnailService thumbnailService;
    private final DriveThumbnailSerivce driveThumbnailSerivce;
    private final AttachmentLocalStore attachmentLocalStore;
    private final AttachmentRemoteStore attachmentRemoteStore;
    private final DocAttachmentRemoteStore docAttachmentRemoteStore;
    private final Configuration configuration;

    public AttachmentThumbnailService(final ThumbnailLruCache<ThumbnailCacheKey> cache,
            final ThumbnailService thumbnailService, final DriveThumbnailSerivce driveThumbnailSerivce,
            final AttachmentLocalStore attachmentLocalStore, final AttachmentRemoteStore attachmentRemoteStore,
            final DocAttachmentRemoteStore docAttachmentRemoteStore, final Configuration configuration) {
        this.cache = cache;
        this.thumbnailService = thumbnailService;
        this.driveThumbnailSerivce = driveThumbnailSerivce;
        this.attachmentLocalStore = attachmentLocalStore;
        this.attachmentRemoteStore = attachmentRemoteStore;
        this.docAttachmentRemoteStore = docAttachmentRemoteStore;
        this.configuration = configuration;
    }

    /**
     * 파일로부터 썸네일을 만들기 위한 서비스
     */
    public void loadAttachmentThumbnailFromFile(final ThumbnailCacheKey cacheKey,
            final AttachmentModel attachmentModel, final AttachmentThumbnailServiceCallback callback) {
        // A bitmap already in the cache is reported at once through onThumbnailGenerated, without
        // writing to the cache again.
        final Bitmap bitmap = cache.get(cacheKey);
        if (bitmap != null) {
            callback.onThumbnailGenerated(cacheKey);
        }

        // Both the plain thumbnail service and the drive thumbnail service are passed to the task,
        // and its result is routed through postExecute like every other path.
        final LoadFileThumbnailTask loadFileThumbnailTask = new LoadFileThumbnailTask(cacheKey, attachmentModel,
                thumbnailService, driveThumbnailSerivce);

        loadFileThumbnailTask.setOnTaskResultListener(new MailTask.OnTaskResultListener<Bitmap>() {
            @Override
            public void onTaskResult(final int taskId, final MailResultCode taskResultCode,
                    final Bitmap taskResultValue) {
                postExecute(taskResultCode, taskResultValue, callback, cacheKey);
            }
        }).executeTask();
    }

    /**
     * 첨부파일 미리보기, 첨부파일 리스트 목록에서 썸네일 표시용을 위해 처리 하도록 한다.
     */
    public void loadAttachmentFileThumbnail(final ThumbnailCacheKey cacheKey, final int requestType,
            final AttachmentThumbnailServiceCallback callback) {
        // Asks the local attachment store about this mail and content number first; requestType is
        // passed unchanged to both the local and the remote task.
        final LoadLocalThumbnailTask loadLocalThumbnailTask = new LoadLocalThumbnailTask(attachmentLocalStore,
                requestType, cacheKey.getMailSN(), cacheKey.getContentSN());

        loadLocalThumbnailTask
                .setOnTaskResultListener(new MailTask.OnTaskResultListener<AttachmentInfomationData>() {
                    @Override
                    public void onTaskResult(final int taskId, final MailResultCode taskResultCode,
                            final AttachmentInfomationData taskResultValue) {
                        // Only a successful result carrying a non-null thumbnail counts as a local
                        // hit. A failure code, a null result or a result without a thumbnail all
                        // go to the remote fetch.
                        if (taskResultCode.isSuccess() && taskResultValue != null
                                && taskResultValue.getThumbnail() != null) {
                            postExecute(taskResultCode, taskResultValue.getThumbnail(), callback, cacheKey);
                        } else {
                            // thumbnail을 로컬 스토어에서 못가져 오면 remote에서 가져온다.
                            final LoadRemoteThumbnailTask remoteThumbnailTask = new LoadRemoteThumbnailTask(
                                    attachmentLocalStore, attachmentRemoteStore, docAttachmentRemoteStore,
                                    configuration, cacheKey, cacheKey.getContentSN(), requestType);

                            // The remote task is marked as needing network and storage. Whatever
                            // result code MailTask then delivers, including one for an unmet
                            // precondition, is handled by postExecute.
                            remoteThumbnailTask
                                    .addPrecondition(MailTaskPreconditionChecker.MailTaskPrecondition.PRECONDITION_NETWORK)
                                    .addPrecondition(MailTaskPreconditionChecker.MailTaskPrecondition.PRECONDITION_STORAGE)
                                    .setOnTaskResultListener(new MailTask.OnTaskResultListener<Bitmap>() {
                                        @Override
                                        public void onTaskResult(final int taskId,
                                                final MailResultCode taskResultCode, final Bitmap taskResultValue) {
                                            postExecute(taskResultCode, taskResultValue, callback, cacheKey);
                                        }
                                    }).executeTask();
                        }
                    }
                }).executeTask();
    }


    /**
     * Maps a task result to at most one callback. For example, RESULT_FAIL_UNKNOWN with a null
     * bitmap fires nothing, and any other code with a null bitmap fires onThumbnailNotExist. A
     * non-null bitmap is cached and fires onThumbnailGenerated whatever the code is.
     */
    private void postExecute(final MailResultCode taskResultCode, final Bitmap taskResultValue,
            final AttachmentThumbnailServiceCallback callback, final ThumbnailCacheKey cacheKey) {
        if (taskResultCode != MailResultCode.RESULT_FAIL_UNKNOWN && taskResultValue == null) { // 제대로 검색해서 아무것도 없을 때 이므로,
            callback.onThumbnailNotExist(cacheKey);
        } else if (taskResultValue != null) {
            cache.put(cacheKey, taskResultValue);
            callback.onThumbnailGenerated(cacheKey);
        }
    }

    public ThumbnailLruCache<ThumbnailCacheKey> getCache() {
        return cache;
    }

    /**
     * Both methods receive only the key; a listener that needs the image reads it from getCache
     * with that key.
     */
    public interface AttachmentThumbnailServiceCallback {
        void onThumbnailGenerated(ThumbnailCacheKey cacheKey);

        void onThumbnailNotExist(ThumbnailCacheKey cacheKey);
    }
}
