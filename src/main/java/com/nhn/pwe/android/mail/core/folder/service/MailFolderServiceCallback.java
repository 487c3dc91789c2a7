package com.nhn.pwe.android.mail.core.folder.service;

import android.graphics.Bitmap;

import com.nhn.pwe.android.mail.core.common.constants.MailResultCode;
import com.nhn.pwe.android.mail.core.folder.model.Folder;

import java.util.List;

/**
 * Results of MailFolderService calls, delivered on the main thread. Every callback is a no-op by
 * default, so a subclass overrides only the results it handles.
 */
public abstract class MailFolderServiceCallback {

    public void onFolderListLoaded(List<Folder> folderList) {
    }

    public void onFolderListLoadFailed(MailResultCode resultCode) {
    }

    public void onFolderChangeFailed(MailResultCode resultCode) {
    }

    public void onUpdateLocalFolder(int folderSN) {
    }

    public void onUpdateLocalFolderFailed(MailResultCode taskResultCode) {
    }

    public void onProfileImageLoaded(Bitmap bitmap) {
    }

    public void onProfileImageLoadFailed(MailResultCode resultCode) {
    }
}
