package com.nhn.pwe.android.mail.core.folder.service;

/**
 * Receives the unread mail count of the notification folders, on the main thread.
 */
public interface LoadUnreadFolderCallback {

    void onLoadUnreadCount(int totalNewMailCount);
}
