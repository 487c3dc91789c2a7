/*
 * Static helpers that turn a folder number or a set of sender addresses into the plain strings
 * used as arrangement parameters: a folder scope word, a comma-joined sender list and a folder
 * number string. They keep no state and do not call one another.
 */
package com.nhn.pwe.android.mail.core.list.common;

import com.nhn.pwe.android.mail.core.common.utils.FolderUtils;

import java.util.Iterator;
import java.util.Set;

public class MailArrangeTaskUtil {

    /**
     * Any negative folder number gives "all"; zero and every positive number give "current".
     */
    public static String getFolderTypeString(int currentFolderSN) {
        String folderType = "current";
        if(currentFolderSN < 0) {
            folderType = "all";
        }
        return folderType;
    }

    /**
     * Joins the set in its own iteration order with bare commas and no spaces, so {"a", "b"} gives
     * "a,b" and an empty set gives the empty string.
     */
    public static String getCommaSperatatedSenderString(Set<String> senderAddressSet) {
        StringBuilder sendersBuilder = new StringBuilder();
        Iterator<String> senderBuilderIterator = senderAddressSet.iterator();
        while (senderBuilderIterator.hasNext()) {
            String senderAddress = senderBuilderIterator.next();
            sendersBuilder.append(senderAddress);
            // Checking hasNext after the append puts a comma only between items and never after
            // the last one.
            if (senderBuilderIterator.hasNext()) {
                sendersBuilder.append(",");
            }
        }
        return sendersBuilder.toString();
    }

    /**
     * Only -4 (FOLDER_SENT_TO_ME), 1 (FOLDER_SENT), 4 (FOLDER_TRASH) and 5 (FOLDER_SPAM) pass
     * through unchanged. Every other value, negative or positive, becomes "6".
     */
    public static String getIncludeFolderSNString(int currentFolderSN) {
        String folderSNString;
        switch (currentFolderSN) {
            case FolderUtils.FOLDER_SENT_TO_ME :
            case FolderUtils.FOLDER_SENT :
            case FolderUtils.FOLDER_TRASH :
            case FolderUtils.FOLDER_SPAM :
                folderSNString = Integer.toString(currentFolderSN);
                break;
            default :
                folderSNString = Integer.toString(6);
                break;
        }
        return folderSNString;
    }
}
