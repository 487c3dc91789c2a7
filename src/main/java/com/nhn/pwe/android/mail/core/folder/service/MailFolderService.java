/*
 * Loads, syncs and changes the account's folders on background MailTasks and reports to a
 * MailFolderServiceCallback. The folder list operations share FolderListTask: a subclass overrides
 * changeFolders for its server call and a FolderSynchronizer run, and the base then reads the
 * stored folders minus the excluded serial numbers, so the caller gets the list as it stands after
 * the change. FolderListResultListener turns the task result into onFolderListLoaded on success;
 * on failure it calls onFolderChangeFailed for add, delete and clean, or onFolderListLoadFailed
 * for load and sync. updateListType and loadNotiFoldersCount use plain MailTasks with their own
 * listeners.
 */
package com.nhn.pwe.android.mail.core.folder.service;

import com.nhn.pwe.android.mail.core.activity.ListType;
import com.nhn.pwe.android.mail.core.common.base.MailTask;
import com.nhn.pwe.android.mail.core.common.base.MailTaskPreconditionChecker.MailTaskPrecondition;
import com.nhn.pwe.android.mail.core.common.constants.MailResultCode;
import com.nhn.pwe.android.mail.core.common.exception.MailException;
import com.nhn.pwe.android.mail.core.common.model.Account;
import com.nhn.pwe.android.mail.core.common.model.Result;
import com.nhn.pwe.android.mail.core.common.service.login.AccountService;
import com.nhn.pwe.android.mail.core.common.utils.FolderUtils;
import com.nhn.pwe.android.mail.core.common.utils.NLog;
import com.nhn.pwe.android.mail.core.common.utils.Utils;
import com.nhn.pwe.android.mail.core.folder.model.Folder;
import com.nhn.pwe.android.mail.core.folder.store.MailFolderLocalStore;
import com.nhn.pwe.android.mail.core.folder.store.MailFolderLocalStoreModelBinder;
import com.nhn.pwe.android.mail.core.folder.store.MailFolderRemoteStore;

import java.util.ArrayList;
import java.util.List;

/**
 * 폴더 목록의 로딩, 서버 동기화, 폴더 추가/삭제/비우기를 처리한다.
 * Everything except getFolder runs as a MailTask and answers through the callback on the main
 * thread. Changes go to the server first; the folder list is then synced back from the server.
 */
public class MailFolderService {

    private final MailFolderLocalStore mailFolderLocalStore;
    private final MailFolderRemoteStore mailFolderRemoteStore;
    private final AccountService accountService;
    /**
     * Built from the same stores and account service, so a sync writes to the very store that the
     * list reads use.
     */
    private final FolderSynchronizer folderSynchronizer;

    public MailFolderService(MailFolderLocalStore mailFolderLocalStore, MailFolderRemoteStore mailFolderRemoteStore,
                             AccountService accountService) {
        this.mailFolderLocalStore = mailFolderLocalStore;
        this.mailFolderRemoteStore = mailFolderRemoteStore;
        this.accountService = accountService;
        this.folderSynchronizer = new FolderSynchronizer(mailFolderRemoteStore, mailFolderLocalStore, accountService);
    }

    /**
     * Reads the stored folder on the calling thread. Returns null when the folder is not stored.
     */
    public Folder getFolder(int folderSN) {
        return mailFolderLocalStore.getFolder(folderSN);
    }

    public void loadLocalFolderListForSelection(MailFolderServiceCallback callback, int... excludingFolderSNArray) {
        // By default the write-to-me sub folders stay in the list.
        loadLocalFolderListForSelection(callback, false, excludingFolderSNArray);
    }

    /**
     * Loads the stored folders in sort order without the given folders and, if asked, without the
     * sub folders of the write-to-me folder.
     */
    public void loadLocalFolderListForSelection(final MailFolderServiceCallback callback,
                                                final boolean excludeWriteToMeSubFolder,
                                                final int... excludingFolderSNArray) {
        new FolderListTask(excludingFolderSNArray) {
            @Override
            protected List<Folder> doTaskInBackground(Void... params) throws MailException {
                // super runs the empty changeFolders hook and the filtered store read; this
                // override only narrows that result further.
                List<Folder> folderList = super.doTaskInBackground(params);
                if (excludeWriteToMeSubFolder) {
                    List<Folder> selectableFolderList = new ArrayList<Folder>();
                    for (Folder folder : folderList) {
                        // Sub folders have serial numbers at or above
                        // FOLDER_WRITE_TO_ME_SUB_BASESN, so this strict comparison also drops the
                        // folder whose number equals the base.
                        if (folder.getFolderSN() < FolderUtils.FOLDER_WRITE_TO_ME_SUB_BASESN) {
                            selectableFolderList.add(folder);
                        }
                    }
                    folderList = selectableFolderList;
                }
                return folderList;
            }
        }.setOnTaskResultListener(new FolderListResultListener(callback, false)).executeTask();
    }

    /**
     * Syncs the folder list with the server, then loads the stored folders without the given ones.
     */
    public void syncFolderList(final MailFolderServiceCallback callback, final int... excludingFolderSNArray) {
        new FolderListTask(excludingFolderSNArray) {
            @Override
            protected void changeFolders() throws MailException {
                // A MailException thrown by the synchronizer leaves doTaskInBackground before the
                // store read, so no list is returned.
                folderSynchronizer.synchronize();
            }
        }.addPrecondition(MailTaskPrecondition.PRECONDITION_NETWORK)
                .setOnTaskResultListener(new FolderListResultListener(callback, false)).executeTask();
    }

    public void addFolder(final String folderName, final MailFolderServiceCallback callback,
                          final int... excludingFolderSNArray) {
        new FolderListTask(excludingFolderSNArray) {
            @Override
            protected void changeFolders() throws MailException {
                mailFolderRemoteStore.addFolder(folderName);
                // The server add comes before the sync, so the new folder is among the fetched
                // folders and gets stored locally.
                folderSynchronizer.synchronize();
            }
        }.addPrecondition(MailTaskPrecondition.PRECONDITION_NETWORK)
                .setOnTaskResultListener(new FolderListResultListener(callback, true)).executeTask();
    }

    /**
     * The sync that follows the server delete also removes the folder from the local store.
     */
    public void deleteFolder(final int folderSN, final MailFolderServiceCallback callback,
                             final int... excludingFolderSNArray) {
        new FolderListTask(excludingFolderSNArray) {
            @Override
            protected void changeFolders() throws MailException {
                // No local row is deleted here; synchronize removes real folders that the server
                // no longer lists.
                mailFolderRemoteStore.deleteFolder(folderSN);
                folderSynchronizer.synchronize();
            }
        }.addPrecondition(MailTaskPrecondition.PRECONDITION_NETWORK)
                .setOnTaskResultListener(new FolderListResultListener(callback, true)).executeTask();
    }

    /**
     * Empties a folder. Trash, spam and drafts are emptied for good (deleteType 1); other folders
     * have their mails moved to the trash (deleteType 0).
     */
    public void cleanFolder(final int folderSN, final MailFolderServiceCallback callback,
                            final int... excludingFolderSNArray) {
        new FolderListTask(excludingFolderSNArray) {
            @Override
            protected void changeFolders() throws MailException {
                int deleteType = FolderUtils.isPermanentDeletionFolder(folderSN) ? 1 : 0;
                Result result = mailFolderRemoteStore.cleanFolder(folderSN, deleteType);
                // A null or unsuccessful server result stops the task before the local clean, so
                // the local mails stay when the server did not empty the folder.
                if (result == null || !result.isSuccess()) {
                    throw new MailException(MailResultCode.RESULT_FAIL_SERVER_ERROR);
                }
                // The local mails are removed before the sync fetches the server's new folder
                // counts.
                if (!mailFolderLocalStore.cleanFolder(folderSN)) {
                    throw new MailException(MailResultCode.RESULT_FAIL_LOCAL_SAVE);
                }
                folderSynchronizer.synchronize();
            }
        }.addPrecondition(MailTaskPrecondition.PRECONDITION_NETWORK)
                .setOnTaskResultListener(new FolderListResultListener(callback, true)).executeTask();
    }

    /**
     * Stores the list type chosen for a folder.
     */
    public void updateListType(final int folderSN, final ListType listType, final MailFolderServiceCallback callback) {
        new MailTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doTaskInBackground(Void... params) throws MailException {
                if (!mailFolderLocalStore.updateListType(folderSN, listType)) {
                    // setTaskFailed sets the result code the listener checks; the listener never
                    // reads the Boolean value.
                    setTaskFailed(MailResultCode.RESULT_FAIL_FOLDER_NOT_EXISTS);
                    return false;
                }
                return true;
            }
        }.setOnTaskResultListener(new MailTask.OnTaskResultListener<Boolean>() {
            @Override
            public void onTaskResult(int taskId, MailResultCode taskResultCode, Boolean taskResultValue) {
                if (taskResultCode.isSuccess()) {
                    // Only the folder SN is passed back; the presenter reloads the list on its
                    // own.
                    callback.onUpdateLocalFolder(folderSN);
                } else {
                    callback.onUpdateLocalFolderFailed(taskResultCode);
                }
            }
        }).executeTask();
    }

    /**
     * Counts the unread mails stored in the account's notification folders. Without notification
     * folders the unread mails of all folders that count toward the total are counted.
     */
    public void loadNotiFoldersCount(final LoadUnreadFolderCallback callback) {
        new MailTask<Void, Void, Integer>() {
            @Override
            protected Integer doTaskInBackground(Void... params) throws MailException {
                // Reads the last stored account. When there is none, 0 is returned without
                // touching the store.
                Account account = accountService.loadLastAccount();
                if (account == null) {
                    return 0;
                }

                List<Integer> notiFolderSNList = account.getNotificationSetting().getNotiFolderSN();
                MailFolderLocalStore.FolderMailCount folderMailCount;
                // When no notification folders are set, the count falls back to the total unread
                // count.
                if (Utils.isEmpty(notiFolderSNList)) {
                    folderMailCount = mailFolderLocalStore.getTotalUnreadFolderMailCount();
                } else {
                    folderMailCount = mailFolderLocalStore.getUnreadFolderMailCount(
                            notiFolderSNList.toArray(new Integer[notiFolderSNList.size()]));
                }
                return folderMailCount.unreadCount;
            }
        }.setOnTaskResultListener(new MailTask.OnTaskResultListener<Integer>() {
            @Override
            public void onTaskResult(int taskId, MailResultCode taskResultCode, Integer taskResultValue) {
                if (taskResultCode.isSuccess()) {
                    // A failure is only logged, so the callback is not called at all in that case.
                    callback.onLoadUnreadCount(taskResultValue);
                } else {
                    NLog.w("Folder", "loadNotiFoldersCount failed : %1$s", taskResultCode);
                }
            }
        }).executeTask();
    }

    /**
     * Runs changeFolders, then returns the stored folders without the given ones.
     */
    private class FolderListTask extends MailTask<Void, Void, List<Folder>> {
        /**
         * The caller's varargs array, which may be empty, passed unchanged to the store read.
         */
        private final int[] excludingFolderSNArray;

        FolderListTask(int[] excludingFolderSNArray) {
            this.excludingFolderSNArray = excludingFolderSNArray;
        }

        /**
         * Empty hook, so a plain load does nothing but the read.
         */
        protected void changeFolders() throws MailException {
        }

        @Override
        protected List<Folder> doTaskInBackground(Void... params) throws MailException {
            // The change runs first and the read second, so the returned list already reflects the
            // change.
            changeFolders();
            return MailFolderLocalStoreModelBinder.of(mailFolderLocalStore).getFolderList(excludingFolderSNArray);
        }
    }

    private static class FolderListResultListener extends MailTask.OnTaskResultListener<List<Folder>> {
        private final MailFolderServiceCallback callback;
        /**
         * Picks the failure callback: true for add, delete and clean, false for load and sync.
         */
        private final boolean folderChange;

        FolderListResultListener(MailFolderServiceCallback callback, boolean folderChange) {
            this.callback = callback;
            this.folderChange = folderChange;
        }

        @Override
        public void onTaskResult(int taskId, MailResultCode taskResultCode, List<Folder> folderList) {
            if (taskResultCode.isSuccess()) {
                callback.onFolderListLoaded(folderList);
            } else if (folderChange) {
                callback.onFolderChangeFailed(taskResultCode);
            } else {
                callback.onFolderListLoadFailed(taskResultCode);
            }
        }
    }
}
