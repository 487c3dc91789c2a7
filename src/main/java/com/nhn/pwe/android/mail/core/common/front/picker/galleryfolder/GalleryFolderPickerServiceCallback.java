/*
 * Receives the folder picker service's results; each of the four methods has an empty default
 * body, so a subclass overrides only the results it cares about.
 */
package com.nhn.pwe.android.mail.core.common.front.picker.galleryfolder;

import android.graphics.Bitmap;

import com.nhn.pwe.android.mail.core.common.constants.MailResultCode;

import java.util.List;

public abstract class GalleryFolderPickerServiceCallback {
	public void onFolderListLoaded(List<GalleryFolderModel> folderList) {}
	public void onFolderListLoadFailed(MailResultCode taskResultCode) {} ;
	public void onFolderThumbnailLoaded(long recordID, Bitmap thumbnail) {} ;
	public void onFolderThumbnailLoadFailed(MailResultCode taskResultCode) {} ;
}
