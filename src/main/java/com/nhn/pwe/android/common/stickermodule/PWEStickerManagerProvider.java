/*
 * Supplies process-wide singletons for the sticker module through lazily loaded holder classes:
 * one image storage, one manager sharing that storage, and one Picasso whose memory cache also
 * reads and writes that storage.
 */
package com.nhn.pwe.android.common.stickermodule;

import com.nhn.pwe.android.mail.core.provider.ContextProvider;
import com.nhn.pwe.android.mail.core.provider.ServiceToolsProvider;
import com.squareup.picasso.Picasso;

public class PWEStickerManagerProvider {

	public static PWEStickerManager getInstance() {
		return PWEStickerManagerHolder.INSTANCE;
	}

	public static Picasso getStickerPicasso() {
		return PicassoHolder.PICASSO;
	}

	public static StickerImageStorage getStickerImageStorage() {
		return PWEStickerManagerHolder.STICKER_IMAGE_STORAGE;
	}

	/**
	 * Loaded only on the first getStickerPicasso call; class initialisation guarantees the cache
	 * and Picasso are built once, thread-safely, without locks.
	 */
	private static class PicassoHolder {
		private static final StickerImageLruCache STICKER_IMAGE_LRU_CACHE
				= new StickerImageLruCache(
						ServiceToolsProvider.getLruCache(), getStickerImageStorage());
		private static final Picasso PICASSO = new Picasso.Builder(ContextProvider.getContext())
				.memoryCache(STICKER_IMAGE_LRU_CACHE)
				.build();
	}

	private static class PWEStickerManagerHolder {
		/**
		 * Must stay above INSTANCE: the manager's constructor reads this field through
		 * getStickerImageStorage during the same class initialisation, and would receive null if
		 * the order were swapped.
		 */
		private static final StickerImageStorage STICKER_IMAGE_STORAGE =
				new StickerImageStorage(ContextProvider.getContext(),
						ServiceToolsProvider.getLocalTaskExecutor());

		private static final PWEStickerManager INSTANCE = new PWEStickerManager(
						ServiceToolsProvider.getNetworkTaskExecutor(),
						getStickerImageStorage());
	}
}
