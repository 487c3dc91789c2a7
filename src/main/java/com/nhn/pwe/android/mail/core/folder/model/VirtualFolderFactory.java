package com.nhn.pwe.android.mail.core.folder.model;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.common.utils.FolderUtils;
import com.nhn.pwe.android.mail.core.provider.ContextProvider;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Static registry of built-in folders keyed by folderSN. Most names come from string resources.
 */
public class VirtualFolderFactory {

    /**
     * Replaces every entry with a new Folder, so names are read from resources again. Folder
     * objects handed out earlier keep their old names and counts.
     */
    public synchronized static void refresh() {
        virtualFolders.clear();

        // Needs ContextProvider to have a context already. The static block runs this when the
        // class is first loaded.
        virtualFolders.put(-1, new Folder(
                -1, 0, ContextProvider.getContext().getResources()
                .getString(R.string.mailbox_all_mails), 0, 0, FolderType.VIRTUAL, "N", 0, 0));
        virtualFolders.put(-2, new Folder(
                -2, 0, ContextProvider.getContext().getResources()
                .getString(R.string.maillist_filter_unread_mail), 0, 0, FolderType.VIRTUAL, "N", 0, 0));
        virtualFolders.put(-3, new Folder(
                -3, 0, ContextProvider.getContext().getResources()
                .getString(R.string.maillist_filter_starred_mail), 0, 0, FolderType.VIRTUAL, "N", 0, 0));
        virtualFolders.put(-4, new Folder(
                -4, 0, ContextProvider.getContext().getResources()
                .getString(R.string.mailbox_sent_tome_folder), 0, 0, FolderType.VIRTUAL, "N", 0, 0));
        virtualFolders.put(-5, new Folder(
                -5, 0, ContextProvider.getContext().getResources()
                .getString(R.string.maillist_filter_attached_mail), 0, 0, FolderType.VIRTUAL, "N", 0, 0));
        virtualFolders.put(-1000, new Folder(
                -1000, 0, ContextProvider.getContext().getResources()
                .getString(R.string.mailbox_my_mail), 0, 0, FolderType.GROUP, "N", 0, 0));
        virtualFolders.put(-6, new Folder(
                -6, 0, ContextProvider.getContext().getResources()
                .getString(R.string.maillist_filter_VIP_mail), 0, 0, FolderType.GROUP, "N", 0, 0));

        // 2 is the one positive folderSN in this map. It is typed GROUP, like -1000 and -6.
        virtualFolders.put(2, new Folder(
                2, 0, ContextProvider.getContext().getResources()
                .getString(R.string.mailbox_receipt_confirmed), 0, 0, FolderType.GROUP, "N", 0, 0));

        // -1001 and -1002 use fixed names, not resources. -1001 is the only entry with idomain
        // "Y".
        virtualFolders.put(-1001, new Folder(
                -1001, 0, "Inbox", 0, 0, FolderType.SYSTEM, "Y", 0, 0));
        virtualFolders.put(-1002, new Folder(
                -1002, 0, "SearchResult", 0, 0, FolderType.SYSTEM, "N", 0, 0));
    }

    /**
     * This field initializer runs before the static block below because it comes first in the
     * source. Moving the block above it would make refresh() run with a null map.
     */
    private static HashMap<Integer, Folder> virtualFolders = new HashMap<Integer, Folder>();

    static {
        refresh();
    }

    public static synchronized Folder getTotalFolder() {
        return virtualFolders.get(-1);
    }

    public static synchronized Folder getUnreadFolder() {
        return virtualFolders.get(-2);
    }

    public static synchronized Folder getFlaggedFolder() {
        return virtualFolders.get(-3);
    }

    public static synchronized Folder getSentToMeFolder() {
        return virtualFolders.get(-4);
    }

    public static synchronized Folder getMyGroupFolder() {
        return virtualFolders.get(-1000);
    }

    public static synchronized Folder getMyAttachmentFolder() {
        return virtualFolders.get(-5);
    }

    public static synchronized Folder getVipFolder() {
        return virtualFolders.get(-6);
    }

    public static synchronized Folder getTrackingFolder() {
        return virtualFolders.get(2);
    }

    public static synchronized Folder getSearchResultFolder() { return virtualFolders.get(-1002); }

    public static synchronized Folder getMyDomainFolder() {
        return virtualFolders.get(-1001);
    }

    /**
     * The order follows HashMap iteration, not the order in refresh().
     */
    public static synchronized Folder[] getVirtualFolderArray() {
        Folder[] folderArr = new Folder[virtualFolders.size()];
        Iterator<Folder> folderIters = virtualFolders.values().iterator();
        int i = 0;
        while (folderIters.hasNext()) {
            folderArr[i++] = folderIters.next();
        }
        return folderArr;
    }

    /**
     * Same HashMap order as getVirtualFolderArray, with the folderSNs written as decimal strings.
     */
    public static synchronized String[] getVirtureFolderSNStringArray() {
        String[] folderArr = new String[virtualFolders.size()];
        Iterator<Folder> folderIters = virtualFolders.values().iterator();
        int i = 0;
        while (folderIters.hasNext()) {
            folderArr[i++] = Integer.toString(folderIters.next().getFolderSN());
        }
        return folderArr;
    }

    /**
     * True for any registered folderSN except -1001 (FOLDER_MY_NAME_DOMAIN). Unlike the getters
     * above, this method is not synchronized.
     */
    public static boolean isNotContainFolderList(int folderSN) {
        return virtualFolders.containsKey(folderSN) && folderSN != FolderUtils.FOLDER_MY_NAME_DOMAIN;
    }

    /**
     * Not synchronized. Returns null for an unknown folderSN.
     */
    public static Folder getFolder(int folderSN) { return virtualFolders.get(folderSN); }

}
