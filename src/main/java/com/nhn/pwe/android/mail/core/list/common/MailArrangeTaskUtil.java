package com.nhn.pwe.android.mail.core.list.common;

import java.util.Iterator;
import java.util.Set;

public class MailArrangeTaskUtil {

    /**
     * Any negative folder number maps to "all". Zero and positive numbers map to "current".
     */
    public static String getFolderTypeString(int currentFolderSN) {
        String folderType = "current";
        if(currentFolderSN < 0) {
            folderType = "all";
        }
        return folderType;
    }

    /**
     * Joins with bare commas and no spaces, in the set's iteration order. For example, {a, b}
     * gives "a,b" and an empty set gives "".
     */
    public static String getCommaSperatatedSenderString(Set<String> senderAddressSet) {
        StringBuilder sendersBuilder = new StringBuilder();
        Iterator<String> senderBuilderIterator = senderAddressSet.iterator();
        while (senderBuilderIterator.hasNext()) {
            String senderAddress = senderBuilderIterator.next();
            sendersBuilder.append(senderAddress);
            if (senderBuilderIterator.hasNext()) {
                sendersBuilder.append(",");
            }
        }
        return sendersBuilder.toString();
    }

    /**
     * Only -4, 1, 4 and 5 pass through unchanged. Every other value, negative or positive, becomes
     * "6".
     */
    public static String getIncludeFolderSNString(int currentFolderSN) {
        String folderSNString;
        switch (currentFolderSN) {
            case -4 :
            case 1 :
            case 4 :
            case 5 :
                folderSNString = Integer.toString(currentFolderSN);
                break;
            default :
                folderSNString = Integer.toString(6);
                break;
        }
        return folderSNString;
    }
}
