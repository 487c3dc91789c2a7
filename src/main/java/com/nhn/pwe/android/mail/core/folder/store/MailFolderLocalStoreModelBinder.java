/*
 * Wraps a MailFolderLocalStore and turns its Folder-table cursors into Folder lists, an SN-keyed
 * map or a FolderListModel. Each cursor is closed in a finally block once it has been read. Every
 * getter runs a fresh query, so the results are snapshots and are not kept between calls.
 * Instances are created through the static of factory.
 */
package com.nhn.pwe.android.mail.core.folder.store;

import android.database.Cursor;
import android.support.annotation.Nullable;

import com.nhn.pwe.android.mail.core.common.database.util.MailDBUtil;
import com.nhn.pwe.android.mail.core.folder.model.Folder;
import com.nhn.pwe.android.mail.core.folder.model.FolderListModel;
import com.nhn.pwe.android.mail.core.folder.model.LocalFolderLoadingType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MailFolderLocalStoreModelBinder {

    /**
     * All queries go through this store. The binder only converts cursors and closes them.
     */
    private MailFolderLocalStore mailFolderLocalStore;

    private MailFolderLocalStoreModelBinder(MailFolderLocalStore mailFolderLocalStore) {
        this.mailFolderLocalStore = mailFolderLocalStore;
    }

    public static MailFolderLocalStoreModelBinder of(MailFolderLocalStore mailFolderLocalStore) {
        return new MailFolderLocalStoreModelBinder(mailFolderLocalStore);
    }

    /**
     * Uses the exclusion list of the FULL loading type, the same default as the store's
     * no-argument getFolderList.
     */
    public List<Folder> getFolderList() {
        return getFolderList(LocalFolderLoadingType.FULL.getExcludingFolderSNArray());
    }

    /**
     * 폴더 리스트를(Local) 정렬 순서대로 가져온다.
     *
     * @param excludingFolderSNArray 제외할 폴더 SN 목록
     */
    public List<Folder> getFolderList(@Nullable final int... excludingFolderSNArray) {
        Cursor folderListCursor = null;
        try {
            folderListCursor = mailFolderLocalStore.getFolderList(excludingFolderSNArray);
            return getFolderListFromCursor(folderListCursor);
        } finally {
            // Closes the cursor even when reading rows throws, so the returned list never depends
            // on an open cursor.
            MailDBUtil.closeSilently(folderListCursor);
        }
    }

    public List<Folder> getVirtualFolderList() {
        Cursor folderListCursor = null;
        try {
            folderListCursor = mailFolderLocalStore.getVirtualFolderList();
            return getFolderListFromCursor(folderListCursor);
        } finally {
            MailDBUtil.closeSilently(folderListCursor);
        }
    }

    /**
     * Keys the virtual folders by folderSN. If two rows shared an SN, the later one in sortKey
     * order would replace the earlier.
     */
    public Map<Integer, Folder> getVirtualFolderMap() {
        Cursor folderListCursor = null;
        try {
            folderListCursor = mailFolderLocalStore.getVirtualFolderList();
            return getFolderMapFromCursor(folderListCursor);
        } finally {
            MailDBUtil.closeSilently(folderListCursor);
        }
    }

    /**
     * 도메인폴더 리스트 획득
     * @return list
     */
    public List<Folder> getDomainFolderList() {
        Cursor folderListCursor = null;
        try {
            folderListCursor = mailFolderLocalStore.getDomainFolderList();
            return getFolderListFromCursor(folderListCursor);
        } finally {
            MailDBUtil.closeSilently(folderListCursor);
        }
    }

    /**
     * Does not close the cursor; the caller must. It reads with moveToNext from the current
     * position, so the cursor must sit before its first row for every row to be read. When
     * MailDBUtil.isEmpty reports the cursor empty, it returns an empty list rather than null.
     */
    public static List<Folder> getFolderListFromCursor(Cursor folderListCursor) {
        List<Folder> folderList = new ArrayList<>();
        if (!MailDBUtil.isEmpty(folderListCursor)) {
            while (folderListCursor.moveToNext()) {
                final Folder folder = Folder.ofCursor(folderListCursor);
                folderList.add(folder);
            }
        }
        return folderList;
    }

    private Map<Integer, Folder> getFolderMapFromCursor(Cursor folderListCursor) {
        Map<Integer, Folder> folderMap = new HashMap<>();
        if (!MailDBUtil.isEmpty(folderListCursor)) {
            while (folderListCursor.moveToNext()) {
                final Folder folder = Folder.ofCursor(folderListCursor);
                // Map.put overwrites any entry with the same SN, so each key holds the last folder
                // read for it.
                folderMap.put(folder.getFolderSN(), folder);
            }
        }
        return folderMap;
    }

    /**
     * Builds the model from the FULL-type folder list, running a new query on each call.
     */
    public FolderListModel getFolderListModel() {
        return new FolderListModel(getFolderList());
    }
}
