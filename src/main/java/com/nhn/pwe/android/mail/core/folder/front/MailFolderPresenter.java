/*
 * Drives the folder drawer. When the view is ready it shows the account profile, shows the stored
 * folder list right away and starts a server sync whose result replaces that list. Bus events
 * marked with @Subscribe trigger syncs, list type saves, profile refreshes and adding, deleting or
 * emptying folders. Two callback objects route the service results: one for local loads and list
 * type saves, and one for syncs and folder changes, which falls back to the stored list when a
 * sync fails. Every loaded list passes through showFolderList to the attached container interface,
 * which is the EMPTY no-op while detached.
 */
package com.nhn.pwe.android.mail.core.folder.front;

import com.nhn.pwe.android.mail.core.activity.FragmentsEvent;
import com.nhn.pwe.android.mail.core.common.base.BasePresenter;
import com.nhn.pwe.android.mail.core.common.constants.MailResultCode;
import com.nhn.pwe.android.mail.core.common.model.Account;
import com.nhn.pwe.android.mail.core.common.service.login.AccountService;
import com.nhn.pwe.android.mail.core.common.utils.FolderUtils;
import com.nhn.pwe.android.mail.core.common.utils.NLog;
import com.nhn.pwe.android.mail.core.folder.model.Folder;
import com.nhn.pwe.android.mail.core.folder.model.LocalFolderLoadingType;
import com.nhn.pwe.android.mail.core.folder.service.MailFolderService;
import com.nhn.pwe.android.mail.core.folder.service.MailFolderServiceCallback;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class MailFolderPresenter extends BasePresenter {
    /**
     * Folders hidden from the drawer, passed to every folder list load and sync so the service
     * leaves them out.
     */
    private static final int[] DRAWER_EXCLUDING_FOLDERS = LocalFolderLoadingType.FOLDER.getExcludingFolderSNArray();

    private final MailFolderService folderService;

    private final AccountService accountService;

    /**
     * Starts as the no-op instance, so callbacks that arrive before attach or after detach are
     * dropped instead of hitting null.
     */
    private MailFolderContainerInterface containerInterface = MailFolderContainerInterface.EMPTY;

    /**
     * Local loads and list type saves.
     */
    private MailFolderServiceCallback folderCallbackHandler = new MailFolderServiceCallback() {
        @Override
        public void onFolderListLoaded(List<Folder> folderList) {
            showFolderList(folderList);
        }

        @Override
        public void onUpdateLocalFolder(int folderSN) {
            // After a list type is stored, the drawer is refreshed from the local store rather
            // than from the server.
            loadLocalFolderList();
        }

        @Override
        public void onUpdateLocalFolderFailed(MailResultCode taskResultCode) {
            NLog.w("Folder", "saving list type failed : %1$s", taskResultCode);
        }
    };

    /**
     * Server syncs. Without a successful sync the stored list is shown.
     */
    private MailFolderServiceCallback syncCallbackHandler = new MailFolderServiceCallback() {
        @Override
        public void onFolderListLoaded(List<Folder> folderList) {
            showFolderList(folderList);
            // Posted after the container already has the new list, so listeners react to a drawer
            // that is already updated.
            postEvent(new MailFolderEvent.SyncFolderListCompleteEvent());
        }

        @Override
        public void onFolderListLoadFailed(MailResultCode resultCode) {
            NLog.w("Folder", "folder list sync failed : %1$s", resultCode);
            // A failed sync still fills the drawer, using the folders already stored locally.
            loadLocalFolderList();
        }

        @Override
        public void onFolderChangeFailed(MailResultCode resultCode) {
            containerInterface.onFolderChangeFailed();
        }
    };

    public MailFolderPresenter(MailFolderService folderService, AccountService accountService) {
        this.folderService = folderService;
        this.accountService = accountService;
    }

    @Override
    public void attachContainerInterface(Object containerInterface) {
        // Any other type is rejected, because the presenter casts to this interface and calls its
        // methods.
        if (!(containerInterface instanceof MailFolderContainerInterface)) {
            throw new IllegalArgumentException(MailFolderPresenter.class.getCanonicalName()
                    + " does not support the interface : " + containerInterface);
        }
        this.containerInterface = (MailFolderContainerInterface) containerInterface;
    }

    @Override
    public void detachContainerInterface() {
        this.containerInterface = MailFolderContainerInterface.EMPTY;
    }

    @Override
    public void onViewReady(boolean recovered) {
        super.onViewReady(recovered);
        // Order matters: the profile comes first, then the fast local list, then the sync, whose
        // later result overwrites the local list through syncCallbackHandler.
        containerInterface.onProfileChanged(accountService.getAccount());
        loadLocalFolderList();
        folderService.syncFolderList(syncCallbackHandler, DRAWER_EXCLUDING_FOLDERS);
    }

    @Subscribe
    public void syncFolderList(MailFolderEvent.SyncFolderListEvent event) {
        folderService.syncFolderList(syncCallbackHandler, DRAWER_EXCLUDING_FOLDERS);
    }

    @Subscribe
    public void saveListType(MailFolderEvent.SaveListTypeEvent event) {
        folderService.updateListType(event.folderSN, event.listType, folderCallbackHandler);
    }

    @Subscribe
    public void changeProfile(MailFolderEvent.ChangeProfile event) {
        containerInterface.onProfileChanged(accountService.getAccount());
    }

    @Subscribe
    public void addFolder(MailFolderEvent.AddFolderEvent event) {
        // Add and delete reuse syncCallbackHandler. The service marks them as folder changes, so a
        // failure reaches onFolderChangeFailed instead of the local reload that a failed sync
        // triggers.
        folderService.addFolder(event.folderName, syncCallbackHandler, DRAWER_EXCLUDING_FOLDERS);
    }

    @Subscribe
    public void deleteFolder(MailFolderEvent.DeleteFolderEvent event) {
        folderService.deleteFolder(event.folderSN, syncCallbackHandler, DRAWER_EXCLUDING_FOLDERS);
    }

    @Subscribe
    public void cleanFolder(final MailFolderEvent.CleanFolderEvent event) {
        // Emptying a folder gets its own callback, so that besides showing the list it can
        // announce that the folder's mails changed.
        folderService.cleanFolder(event.folderSN, new MailFolderServiceCallback() {
            @Override
            public void onFolderListLoaded(List<Folder> folderList) {
                // Delegating shows the filtered list and posts SyncFolderListCompleteEvent, just
                // as a plain sync does.
                syncCallbackHandler.onFolderListLoaded(folderList);
                // The emptied folder's list and the virtual folders have to be reloaded.
                postEvent(new FragmentsEvent.FolderDataChangedEvent(event.folderSN));
            }

            @Override
            public void onFolderChangeFailed(MailResultCode resultCode) {
                containerInterface.onFolderChangeFailed();
            }
        }, DRAWER_EXCLUDING_FOLDERS);
    }

    /**
     * Mails changed locally, so the stored counts are shown again.
     */
    @Subscribe
    public void folderDataChanged(FragmentsEvent.FolderDataChangedEvent event) {
        loadLocalFolderList();
    }

    private void loadLocalFolderList() {
        folderService.loadLocalFolderListForSelection(folderCallbackHandler, DRAWER_EXCLUDING_FOLDERS);
    }

    /**
     * The domain inbox is shown only to accounts that use domain folders.
     */
    private void showFolderList(List<Folder> folderList) {
        Account account = accountService.getAccount();
        List<Folder> drawerFolderList = new ArrayList<Folder>();
        for (Folder folder : folderList) {
            // A folder that is not a domain folder is kept. A domain folder is kept only when an
            // account is loaded and its isIdomainInUse is true, so with no account every domain
            // folder is dropped.
            if (!FolderUtils.isMyDomainFolder(folder.getFolderSN()) || (account != null && account.isIdomainInUse())) {
                drawerFolderList.add(folder);
            }
        }
        // A new list is handed over, so the list the service delivered is left unmodified.
        containerInterface.onFolderListLoaded(drawerFolderList);
    }
}
