/*
 * Runs two background tasks, one that loads the list of gallery folders and one that loads a
 * single folder's thumbnail bitmap, and passes each outcome to a
 * GalleryFolderPickerServiceCallback. Each method builds a fresh task, attaches a result listener
 * and starts it. The listener calls the success or the failure callback depending on the result
 * code's isSuccess().
 */
package com.nhn.pwe.android.mail.core.common.front.picker.galleryfolder;

import android.graphics.Bitmap;

import com.nhn.pwe.android.mail.core.common.base.MailTask;
import com.nhn.pwe.android.mail.core.common.constants.MailResultCode;
import com.nhn.pwe.android.mail.core.common.front.picker.gallery.GalleryPickerThumbnailTask;

import java.util.List;

public class GalleryFolderPickerService {
	public void loadFolderList(final GalleryFolderPickerServiceCallback callback) {
		GalleryFolderListLoadTask task = new GalleryFolderListLoadTask() ;

		task.setOnTaskResultListener(new MailTask.OnTaskResultListener<List<GalleryFolderModel>> () {
							@Override
							public void onTaskResult(int taskId, MailResultCode taskResultCode, List<GalleryFolderModel> taskResultValue) {
								if (taskResultCode.isSuccess()) {
									callback.onFolderListLoaded(taskResultValue) ;
								} else {
									callback.onFolderListLoadFailed(taskResultCode);
								}
							}}).executeTask() ;
	}


	public void loadFolderThumbnail(final String thumbnailPath, final long imageRecordID, final int thumbType, final int thumbWidth, final int thumbHeight, final GalleryFolderPickerServiceCallback callback) {
		GalleryPickerThumbnailTask thumbnailTask =
				new GalleryPickerThumbnailTask(thumbnailPath, imageRecordID, thumbType, thumbWidth, thumbHeight) ;
		thumbnailTask.setOnTaskResultListener(new MailTask.OnTaskResultListener<Bitmap>() {
			@Override
			public void onTaskResult(int taskId, MailResultCode taskResultCode, Bitmap taskResultValue) {
				if(taskResultCode.isSuccess()) {
					// Passes back the imageRecordID captured from the call rather than a value
					// from the task, so the caller can match the bitmap to the folder that
					// requested it.
					callback.onFolderThumbnailLoaded(imageRecordID, taskResultValue);
				} else {
					callback.onFolderThumbnailLoadFailed(taskResultCode);
				}
			}
		}).executeTask();
	}
}
