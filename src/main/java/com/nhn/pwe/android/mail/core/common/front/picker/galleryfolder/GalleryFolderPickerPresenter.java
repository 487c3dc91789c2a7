/*
 * Coordinates data loading for the gallery folder picker between the event bus,
 * GalleryFolderPickerService and the attached container. Load events arrive through the @Subscribe
 * methods, and the service reports back through one callback object. Results go to whichever
 * container interface is attached, or to the no-op EMPTY one while none is. Folder cover bitmaps
 * are stored in an LRU cache keyed by the record ID as a string, and a set of in-flight keys stops
 * the same thumbnail from being requested twice. The cache is fetched in onViewCreated, so the
 * thumbnail handler and onViewDestroying depend on that having run first.
 */
package com.nhn.pwe.android.mail.core.common.front.picker.galleryfolder;

import android.graphics.Bitmap;

import com.nhn.pwe.android.mail.core.common.base.BasePresenter;
import com.nhn.pwe.android.mail.core.common.constants.MailResultCode;
import com.nhn.pwe.android.mail.core.common.front.ImageLruCache;
import com.nhn.pwe.android.mail.core.provider.ServiceToolsProvider;
import com.squareup.otto.Subscribe;

import java.util.HashSet;
import java.util.List;

public class GalleryFolderPickerPresenter extends BasePresenter {
    private static final int GALLERY_FOLDER_LIST_LOADER = 1000;
    private ImageLruCache imageLruCache;
    /**
     * Holds the keys of thumbnail loads that have been started and not yet reported through
     * onFolderThumbnailLoaded.
     */
    private HashSet<String> requestKeySet;

    private GalleryFolderPickerService galleryFolderPickerService = new GalleryFolderPickerService();

    /**
     * Starts as the no-op EMPTY implementation, so results that arrive before attach or after
     * detach are dropped instead of hitting null.
     */
    private GalleryFolderPickerContainerInterface containerInterface = GalleryFolderPickerContainerInterface.EMPTY;

    public GalleryFolderPickerPresenter() {
        this.requestKeySet = new HashSet<String>();
    }

    private GalleryFolderPickerServiceCallback callbackHandler = new GalleryFolderPickerServiceCallback() {
        @Override
        public void onFolderThumbnailLoaded(long recordID, Bitmap bitmap) {
            // Keys match the ones built in loadGalleryFolderThumbnail; record 42, for example,
            // becomes "42".
            String requestID = String.valueOf(recordID);
            // Only a non-null bitmap is cached and announced to the container; a null one just
            // clears the in-flight key so a later event can ask again.
            if (bitmap != null) {
                imageLruCache.put(requestID, bitmap);
                containerInterface.onFolderThumbnailLoaded(recordID);
            }

            if (requestKeySet.contains(requestID)) {
                requestKeySet.remove(requestID);
            }
        }

        @Override
        public void onFolderThumbnailLoadFailed(MailResultCode taskResultCode) {

        }

        @Override
        public void onFolderListLoaded(List<GalleryFolderModel> folderList) {
            containerInterface.onFolderListLoaded(folderList);
        }

        @Override
        public void onFolderListLoadFailed(MailResultCode taskResultCode) {

        }
    };

    @Override
    public void attachContainerInterface(Object containerInterface) {
        // Any object that does not implement this presenter's interface is rejected with
        // IllegalArgumentException, and so is null, because instanceof is false for null.
        if (!(containerInterface instanceof GalleryFolderPickerContainerInterface)) {
            throw new IllegalArgumentException(GalleryFolderPickerPresenter.class.getCanonicalName() + " does not support the interface : " + containerInterface);
        }
        this.containerInterface = (GalleryFolderPickerContainerInterface) containerInterface;
    }

    @Override
    public void detachContainerInterface() {
        // Switching back to EMPTY makes service callbacks that arrive after detach do nothing.
        this.containerInterface = GalleryFolderPickerContainerInterface.EMPTY;
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();

        // The cache comes from a shared provider and is passed to the container, whose adapter
        // only redraws in response.
        imageLruCache = ServiceToolsProvider.getImageLruCache();
        containerInterface.onImageCacheChanged(imageLruCache);
    }

    @Override
    public void onViewDestroying() {
        // This clears every entry of the cache obtained in onViewCreated, not only this screen's
        // thumbnails.
        imageLruCache.evictAll();

        super.onViewDestroying();
    }

    @Subscribe
    public void loadGalleryFolderData(GalleryFolderPickerEvent.LoadGalleryFolderDataEvent event) {
        // Each event starts a new folder list load, and the result arrives through
        // callbackHandler.onFolderListLoaded.
        galleryFolderPickerService.loadFolderList(callbackHandler);
    }

    @Subscribe
    public void loadGalleryFolderThumbnail(GalleryFolderPickerEvent.LoadFolderThumbnailEvent event) {
        // There are three cases: a cached bitmap is reported at once, a key already in flight is
        // ignored, and otherwise a load starts and its key is recorded; a second event for record
        // 42 that comes before the first load returns, for example, does nothing.
        String requestID = String.valueOf(event.imageRecordId);
        if (imageLruCache.get(requestID) != null) {
            containerInterface.onFolderThumbnailLoaded(event.imageRecordId);
        } else if (!requestKeySet.contains(requestID)) {
            galleryFolderPickerService.loadFolderThumbnail(event.filePath, event.imageRecordId, event.mediaType, event.requestWidth, event.requestHeight, callbackHandler);
            requestKeySet.add(requestID);
        }
    }

    public static interface GalleryFolderPickerContainerInterface {
        public void onImageCacheChanged(ImageLruCache cache);

        public void onFolderListLoaded(List<GalleryFolderModel> galleryFolderList);

        public void onFolderThumbnailLoaded(long recordID);

        /**
         * Null-object implementation whose methods do nothing, used while no container is
         * attached.
         */
        public static final GalleryFolderPickerContainerInterface EMPTY = new GalleryFolderPickerContainerInterface() {
            @Override
            public void onImageCacheChanged(ImageLruCache cache) {

            }

            @Override
            public void onFolderListLoaded(List<GalleryFolderModel> galleryFolderList) {

            }

            @Override
            public void onFolderThumbnailLoaded(long recordID) {

            }
        };
    }
}
