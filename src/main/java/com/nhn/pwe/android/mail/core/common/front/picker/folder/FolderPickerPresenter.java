/*
 * Loads the folders the picker offers and passes them to the attached screen. loadFolderList runs
 * on a LoadFolderListEvent and asks the folder service for the local list without the serial
 * numbers excluded by the chosen LocalFolderLoadingType. The service callback forwards the result
 * to containerInterface. Between attach and detach that field is the screen; otherwise it is EMPTY
 * and a late result is dropped.
 */
package com.nhn.pwe.android.mail.core.common.front.picker.folder;

import com.nhn.pwe.android.mail.core.common.base.BasePresenter;
import com.nhn.pwe.android.mail.core.folder.model.Folder;
import com.nhn.pwe.android.mail.core.folder.model.LocalFolderLoadingType;
import com.nhn.pwe.android.mail.core.folder.service.MailFolderService;
import com.nhn.pwe.android.mail.core.folder.service.MailFolderServiceCallback;
import com.squareup.otto.Subscribe;

import java.util.List;

public class FolderPickerPresenter extends BasePresenter {
    private MailFolderService folderService;

    private FolderPickerContainerInterface containerInterface = FolderPickerContainerInterface.EMPTY;

    private MailFolderServiceCallback folderCallbackHandler = new MailFolderServiceCallback() {
        @Override
        public void onFolderListLoaded(List<Folder> folderList) {
            containerInterface.onFolderListLoaded(folderList);
        }
    };

    public FolderPickerPresenter(MailFolderService folderService) {
        this.folderService = folderService;
    }

    @Override
    public void attachContainerInterface(Object containerInterface) {
        // Rejects any object that does not implement the interface and names it in the exception
        // message.
        if (!(containerInterface instanceof FolderPickerContainerInterface)) {
            throw new IllegalArgumentException(FolderPickerPresenter.class.getCanonicalName()
                    + " does not support the interface : " + containerInterface);
        }
        this.containerInterface = (FolderPickerContainerInterface) containerInterface;
    }

    @Override
    public void detachContainerInterface() {
        this.containerInterface = FolderPickerContainerInterface.EMPTY;
    }

    @Subscribe
    public void loadFolderList(FolderPickerEvent.LoadFolderListEvent event) {
        // The sent flag chooses MOVE_INCLUDE_SENT, otherwise MOVE; each type supplies the serial
        // numbers to exclude.
        LocalFolderLoadingType loadingType = event.showSentFolder ? LocalFolderLoadingType.MOVE_INCLUDE_SENT
                : LocalFolderLoadingType.MOVE;
        folderService.loadLocalFolderListForSelection(folderCallbackHandler, loadingType.getExcludingFolderSNArray());
    }
}
