/*
 * Turns a mailbox name from outside the app into the folder SN it opens: of() walks the constants
 * in declaration order and returns the first whose scheme matches, and getFolderSN() gives that
 * constant's folder.
 */
package com.nhn.pwe.android.mail.core.common.utils;

import org.apache.commons.lang3.StringUtils;

/**
 * Mailbox names that an intent's "mailbox" parameter may carry instead of a folder SN, e.g.
 * "unread" or "inbox". Matching ignores case; any other name is TYPE_NONE.
 */
public enum MailBoxSchemeType {
    TYPE_NONE("", FolderUtils.FOLDER_UNDEFINED),
    TYPE_TOTAL("all", FolderUtils.FOLDER_TOTAL),
    TYPE_UNREAD("unread", FolderUtils.FOLDER_UNREAD),
    TYPE_FLAGGED("mark", FolderUtils.FOLDER_FLAGGED),
    TYPE_TOME("tome", FolderUtils.FOLDER_SENT_TO_ME),
    TYPE_ATTACHMENT("attach", FolderUtils.FOLDER_ATTCHMENT),
    TYPE_VIP("vip", FolderUtils.FOLDER_VIP),
    TYPE_INBOX("inbox", FolderUtils.FOLDER_INBOX),
    TYPE_SENT("sent", FolderUtils.FOLDER_SENT),
    TYPE_DRAFT("draft", FolderUtils.FOLDER_DRAFT),
    TYPE_TRASH("trash", FolderUtils.FOLDER_TRASH),
    TYPE_SPAM("spam", FolderUtils.FOLDER_SPAM);

    private final String scheme;
    private final int folderSN;

    MailBoxSchemeType(String scheme, int folderSN) {
        this.scheme = scheme;
        this.folderSN = folderSN;
    }

    public int getFolderSN() {
        return folderSN;
    }

    public static MailBoxSchemeType of(String mailBox) {
        if (StringUtils.isNotEmpty(mailBox)) {
            for (MailBoxSchemeType type : values()) {
                // TYPE_NONE is skipped so its empty scheme never counts as a match; a null or
                // empty input skips the loop entirely. For example "Spam" matches TYPE_SPAM and
                // yields FolderUtils.FOLDER_SPAM.
                if (type != TYPE_NONE && StringUtils.equalsIgnoreCase(type.scheme, mailBox)) {
                    return type;
                }
            }
        }
        return TYPE_NONE;
    }
}
