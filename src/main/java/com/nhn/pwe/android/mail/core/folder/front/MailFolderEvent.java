package com.nhn.pwe.android.mail.core.folder.front;

import com.nhn.pwe.android.mail.core.activity.ListType;
import com.nhn.pwe.android.mail.core.folder.model.Folder;

/**
 * Events of the folder drawer. Classes nested in an interface are implicitly public and static.
 */
public interface MailFolderEvent {

    /**
     * Posted when a folder is picked in the drawer.
     */
    class ActiveFolderChangedEvent {
        public Folder activeFolder;

        public ActiveFolderChangedEvent(Folder activeFolder) {
            this.activeFolder = activeFolder;
        }
    }

    /**
     * Stores the list type chosen for a folder.
     */
    class SaveListTypeEvent {
        public int folderSN;
        public ListType listType;

        public SaveListTypeEvent(int folderSN, ListType listType) {
            this.folderSN = folderSN;
            this.listType = listType;
        }
    }

    /**
     * Asks for the folder list to be synced with the server.
     */
    class SyncFolderListEvent {
    }

    /**
     * Posted after the folder list was synced with the server.
     */
    class SyncFolderListCompleteEvent {
    }

    /**
     * The account's profile (name) changed.
     */
    class ChangeProfile {
    }

    class AddFolderEvent {
        public String folderName;

        public AddFolderEvent(String folderName) {
            this.folderName = folderName;
        }
    }

    class DeleteFolderEvent {
        public int folderSN;

        public DeleteFolderEvent(int folderSN) {
            this.folderSN = folderSN;
        }
    }

    class CleanFolderEvent {
        public int folderSN;

        public CleanFolderEvent(int folderSN) {
            this.folderSN = folderSN;
        }
    }
}
