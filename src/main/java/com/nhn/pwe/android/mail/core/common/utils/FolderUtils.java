/*
 * Classifies mail folders by their integer serial number and converts them to and from the
 * server's mailbox strings. Negative numbers are virtual folders, and zero and above are real
 * folders. The is* predicates, sort keys, icons and conversation rules all switch on the constants
 * declared here. The refresh methods sum counts from a folder list and write them into folder
 * objects obtained from VirtualFolderFactory, so they change state held by that factory.
 * convertMailBox and convertFolderSN turn lists of numbers into comma-separated mailbox strings
 * and back, using folderSnToMailBox and mailBoxToFolderSN.
 */
package com.nhn.pwe.android.mail.core.common.utils;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.folder.model.Folder;
import com.nhn.pwe.android.mail.core.folder.model.VirtualFolderFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class FolderUtils {
    /**
     * Sentinel for no folder. Being negative, it is reported as virtual by isVirtualFolder.
     */
    public static final int FOLDER_UNDEFINED = Integer.MIN_VALUE;

    public static final int FOLDER_TOTAL = -1;

    public static final int FOLDER_UNREAD = -2;

    public static final int FOLDER_FLAGGED = -3;

    public static final int FOLDER_SENT_TO_ME = -4;

    public static final int FOLDER_ATTCHMENT = -5;

    public static final int FOLDER_VIP = -6;

    /**
     * This value is positive, so unlike the other views it counts as a real folder in
     * isVirtualFolder and as a receiving folder in isReceivingFolder.
     */
    public static final int FOLDER_WRITE_TO_ME = 6;

    public static final int FOLDER_MY_GROUP = -1000;

    public static final int FOLDER_MY_NAME_DOMAIN = -1001;

    public static final int FOLDER_SEARCH_RESULT = -1002;

    public static final int FOLDER_SELECTED_TOTAL = -999999;

    public static final int FOLDER_INBOX = 0;

    public static final int FOLDER_SENT = 1;

    public static final int FOLDER_TRACKING = 2; // 메일 확인.

    public static final int FOLDER_DRAFT = 3;

    public static final int FOLDER_TRASH = 4;

    public static final int FOLDER_SPAM = 5;

    public static final int FOLDER_WRITE_TO_ME_SUB_BASESN = 10000000;

    public static final int FOLDER_AUTO_BILL = 7;

    public static final int FOLDER_CAFE = 8;

    public static final int FOLDER_SNS_NOTI = 9;

    public static final int FOLDER_SHOPPING = 10;

    public static final int FOLDER_HR = 11;

    public static final int FOLDER_APPROVAL = 12;

    private static final String MAILBOX_TOTAL = "all";

    private static final String MAILBOX_UNREAD = "unread";

    private static final String MAILBOX_FLAGGED = "mark";

    private static final String MAILBOX_INBOX = "idomain";

    private static final String MAILBOX_TOME = "tome";

    private static final String MAILBOX_ATTACHMENT = "attach";

    /**
     * Maps a server mailbox name to a folder number and is read only by mailBoxToFolderSN. Word
     * keys and single-letter keys both resolve here, and several keys share one target, so the
     * mapping is not one-to-one. The reverse direction is coded separately in folderSnToMailBox.
     */
    private static HashMap<String, Integer> mailBoxMap = new HashMap<String, Integer>();

    static {
        mailBoxMap.put(MAILBOX_TOTAL, FolderUtils.FOLDER_TOTAL);
        mailBoxMap.put(MAILBOX_UNREAD, FolderUtils.FOLDER_UNREAD);
        mailBoxMap.put(MAILBOX_FLAGGED, FolderUtils.FOLDER_FLAGGED);
        mailBoxMap.put(MAILBOX_INBOX, FolderUtils.FOLDER_INBOX);
        mailBoxMap.put(MAILBOX_TOME, FolderUtils.FOLDER_SENT_TO_ME);
        mailBoxMap.put(MAILBOX_ATTACHMENT, FolderUtils.FOLDER_ATTCHMENT);
        //짬뽕 code
        mailBoxMap.put("A", FolderUtils.FOLDER_INBOX);
        mailBoxMap.put("B", FolderUtils.FOLDER_TOTAL);
        mailBoxMap.put("C", FolderUtils.FOLDER_WRITE_TO_ME);
        mailBoxMap.put("D", FolderUtils.FOLDER_UNREAD);
        mailBoxMap.put("E", FolderUtils.FOLDER_AUTO_BILL);
        mailBoxMap.put("F", FolderUtils.FOLDER_ATTCHMENT);
        mailBoxMap.put("G", FolderUtils.FOLDER_FLAGGED);

        mailBoxMap.put("J", FolderUtils.FOLDER_MY_NAME_DOMAIN);
        mailBoxMap.put("K", FolderUtils.FOLDER_SENT_TO_ME);
    }

    /**
     * Real folders for which isConversationAvailable returns false. The set is public and mutable,
     * so entries added elsewhere change that answer.
     */
    public static Set<Integer> conversationUnavailableRealFolderSNSet = new HashSet<Integer>();

    static {
        conversationUnavailableRealFolderSNSet.add(FolderUtils.FOLDER_DRAFT);
        conversationUnavailableRealFolderSNSet.add(FolderUtils.FOLDER_TRASH);
        conversationUnavailableRealFolderSNSet.add(FolderUtils.FOLDER_SPAM);
        conversationUnavailableRealFolderSNSet.add(FolderUtils.FOLDER_TRACKING);
    }

    /**
     * Virtual views for which isConversationAvailable returns false. It is checked together with
     * the real-folder set above.
     */
    public static Set<Integer> conversationUnavailableVirtualFolderSNSet = new HashSet<Integer>();

    static {
        conversationUnavailableVirtualFolderSNSet.add(FolderUtils.FOLDER_UNREAD);
        conversationUnavailableVirtualFolderSNSet.add(FolderUtils.FOLDER_FLAGGED);
        conversationUnavailableVirtualFolderSNSet.add(FolderUtils.FOLDER_ATTCHMENT);
        conversationUnavailableVirtualFolderSNSet.add(FolderUtils.FOLDER_VIP);
    }

    public static boolean isSentFolder(int folderSN) {
        return folderSN == FOLDER_SENT;
    }

    public static boolean isSpamFolder(int folderSN) {
        return folderSN == FOLDER_SPAM;
    }

    public static boolean isTrashFolder(int folderSN) {
        return folderSN == FOLDER_TRASH;
    }

    public static boolean isInboxFolder(int folderSN) {
        return folderSN == FOLDER_INBOX;
    }

    public static boolean isTotalFolder(int folderSN) {
        return folderSN == FOLDER_TOTAL;
    }

    public static boolean isDraftFolder(int folderSN) {
        return folderSN == FOLDER_DRAFT;
    }

    public static boolean isFlaggedFolder(int folderSN) {
        return folderSN == FOLDER_FLAGGED;
    }

    public static boolean isVipFolder(int folderSN) {
        return folderSN == FOLDER_VIP;
    }

    public static boolean isSentToMEFolder(int folderSN) {
        return folderSN == FOLDER_SENT_TO_ME;
    }

    public static boolean isMailTrackingFolder(int folderSN) {
        return folderSN == FOLDER_TRACKING;
    }

    public static boolean isUnreadFolder(int folderSN) {
        return folderSN == FOLDER_UNREAD;
    }

    public static boolean isAttachmentFolder(int folderSN) {
        return folderSN == FOLDER_ATTCHMENT;
    }

    public static boolean isWriteToMeFolder(int folderSN) {
        return folderSN == FOLDER_WRITE_TO_ME;
    }

    public static boolean isMyGroupFolderFolder(int folderSN) {
        return folderSN == FOLDER_MY_GROUP;
    }

    public static boolean isAutoBillFolder(int folderSN) {
        return folderSN == FOLDER_AUTO_BILL;
    }

    public static boolean isCafeFolder(int folderSN) {
        return folderSN == FOLDER_CAFE;
    }

    public static boolean isSNSNotiFolder(int folderSN) {
        return folderSN == FOLDER_SNS_NOTI;
    }

    public static boolean isShppingFolder(int folderSN) {
        return folderSN == FOLDER_SHOPPING;
    }

    public static boolean isMyDomainFolder(int folderSN) {
        return folderSN == FOLDER_MY_NAME_DOMAIN;
    }

    public static boolean isSearchResultFolder(int folderSN) {
        return folderSN == FOLDER_SEARCH_RESULT;
    }
    
    public static boolean isApprovalFolder(int folderSN) {
        return folderSN == FOLDER_APPROVAL;
    }

    /**
     * True for real folders other than sent, draft, spam and trash, so inbox, tracking,
     * write-to-me and user folders all qualify. getTotalMailCount and getTotalUnreadCount sum only
     * these folders.
     */
    public static boolean isReceivingFolder(int folderSN) {
        return !isVirtualFolder(folderSN) && folderSN != FOLDER_SENT && folderSN != FOLDER_DRAFT
                && folderSN != FOLDER_SPAM && folderSN != FOLDER_TRASH;
    }

    /**
     * Gives each folder a rank: total 1, unread 2, inbox 3, my-name-domain 4, approval 5. Sent
     * (30000) ranks before draft (40000), spam (50000) and trash (60000). Any unlisted number,
     * user folders included, gets 80001, which is one past my-group.
     */
    public static int getSortKey(int folderSN) {
        switch (folderSN) {
            case FolderUtils.FOLDER_TOTAL:
                return 1;
            case FolderUtils.FOLDER_INBOX:
                return 3;
            case FolderUtils.FOLDER_UNREAD:
                return 2;
            case FolderUtils.FOLDER_DRAFT:
                return 40000;
            case FolderUtils.FOLDER_SENT:
                return 30000;
            case FolderUtils.FOLDER_TRASH:
                return 60000;
            case FolderUtils.FOLDER_SPAM:
                return 50000;
            case FolderUtils.FOLDER_WRITE_TO_ME:
                return 20000;
            case FolderUtils.FOLDER_AUTO_BILL:
                return 99996;
            case FolderUtils.FOLDER_SHOPPING:
                return 99997;
            case FolderUtils.FOLDER_SNS_NOTI:
                return 99998;
            case FolderUtils.FOLDER_CAFE:
                return 99999;
            case FolderUtils.FOLDER_APPROVAL:
                return 5;
            case FolderUtils.FOLDER_HR:
                return 10000;
            case FolderUtils.FOLDER_FLAGGED:
                return 70000;
            case FolderUtils.FOLDER_ATTCHMENT:
                return 70100;
            case FolderUtils.FOLDER_SENT_TO_ME:
                return 70200;
            case FolderUtils.FOLDER_MY_GROUP:
                return 80000;
            case FolderUtils.FOLDER_MY_NAME_DOMAIN:
                return 4;
            default:
                return 80001;
        }
    }

    public static boolean isDomainFolder(int folderSN) {
        return folderSN == FOLDER_MY_NAME_DOMAIN;
    }

    /**
     * Any negative number is virtual, including FOLDER_UNDEFINED and FOLDER_SELECTED_TOTAL.
     */
    public static boolean isVirtualFolder(int folderSN) {
        return folderSN < 0 ? true : false;
    }

    public static boolean isRealFolder(int folderSN) {
        return !isVirtualFolder(folderSN);
    }

    /**
     * Only my-name-domain becomes the word mailbox. Every other number, negative views included,
     * is sent as decimal text: -1 gives "-1" here, whereas folderSnToMailBox gives "all".
     */
    public static String gerRemoteFolderString(int folderSN) {
        return folderSN == FOLDER_MY_NAME_DOMAIN ? MAILBOX_INBOX : String.valueOf(folderSN);
    }

    /**
     * Copies total and unread counts from each local folder onto the factory's folder with the
     * same number. Numbers for which the factory returns null are skipped, and nothing is summed.
     */
    public static void refreshMailCountFromLocal(List<Folder> localFolderList) {
        Folder virtualFolder;
        for (Folder localFolderInfo : localFolderList) {
            virtualFolder = VirtualFolderFactory.getFolder(localFolderInfo.getFolderSN());
            if (virtualFolder != null) {
                virtualFolder.setTotalCount(localFolderInfo.getTotalCount());
                virtualFolder.setUnreadCount(localFolderInfo.getUnreadCount());
            }
        }
    }

    /**
     * Example: inbox 10 total/3 unread, a user folder 5/2 and trash 7/1 give the total folder
     * 15/5, because trash is not a receiving folder. The unread folder gets 5 in both fields. The
     * domain-folder counts are refreshed last from the same list.
     */
    public static void refreshMailCountFromRemote(List<Folder> remoteFolderList) {

        int totalCount = getTotalMailCount(remoteFolderList);
        int totalUnreadCount = getTotalUnreadCount(remoteFolderList);

        VirtualFolderFactory.getTotalFolder().setTotalCount(totalCount);
        VirtualFolderFactory.getTotalFolder().setUnreadCount(totalUnreadCount);

        VirtualFolderFactory.getUnreadFolder().setTotalCount(totalUnreadCount);
        VirtualFolderFactory.getUnreadFolder().setUnreadCount(totalUnreadCount);

        setDomainFolderMailCount(remoteFolderList);
    }

    /**
     * Sums the inbox and every folder whose isDomain is true. For example, inbox 10/3 plus a
     * domain folder 5/1 puts 15 total and 4 unread on the factory's my-domain folder. An empty
     * list sets both counts to zero.
     */
    public static void setDomainFolderMailCount(List<Folder> folderList) {
        int unreadCount = 0;
        int totalCount = 0;
        for (Folder folder : folderList) {
            if (isInboxFolder(folder.getFolderSN()) || folder.isDomain()) {
                unreadCount += folder.getUnreadCount();
                totalCount += folder.getTotalCount();
            }
        }

        VirtualFolderFactory.getMyDomainFolder().setUnreadCount(unreadCount);
        VirtualFolderFactory.getMyDomainFolder().setTotalCount(totalCount);
    }

    /**
     * Returns the first folder numbered my-name-domain, or null when none matches or the list is
     * empty.
     */
    public static Folder getMyDomainFolder(List<Folder> folderList) {
        Folder result;
        for (Folder folder : folderList) {
            if (isMyDomainFolder(folder.getFolderSN())) {
                result = folder;
                return result;
            }
        }
        return null;
    }

    /**
     * Appends the factory's virtual folders to the end of the caller's list in array order; the
     * argument is modified in place.
     */
    public static void attachVirtualFolders(List<Folder> realFolderList) {
        for (Folder folder : VirtualFolderFactory.getVirtualFolderArray()) {
            realFolderList.add(folder);
        }
    }

    /**
     * Linear scan that returns the first folder with the given number, or null if none matches.
     */
    public static Folder getFolder(List<Folder> folderList, int folderSN) {
        Folder result = null;
        for (Folder folder : folderList) {
            if (folder.getFolderSN() == folderSN) {
                result = folder;
                break;
            }
        }
        return result;
    }

    private static int getTotalMailCount(List<Folder> folderList) {
        int totalCount = 0;
        for (Folder folder : folderList) {
            if (isReceivingFolder(folder.getFolderSN())) {
                totalCount += folder.getTotalCount();
            }
        }
        return totalCount;
    }

    private static int getTotalUnreadCount(List<Folder> folderList) {
        int totalUnreadCount = 0;
        for (Folder folder : folderList) {
            if (isReceivingFolder(folder.getFolderSN())) {
                totalUnreadCount += folder.getUnreadCount();
            }
        }
        return totalUnreadCount;
    }

    /**
     * Starts from mailbox_8 and overrides it case by case. For domain draft and my-name-domain, it
     * recurses as a plain inbox and ends at mailbox_2; non-domain ones get mailbox_5. Unread
     * returns -1 rather than a resource id. A domain inbox, and any domain folder that reaches the
     * default branch, keeps mailbox_8.
     */
    public static int getFolderImageId(int folderSN, boolean isDomain) {

        int drawableResId = R.drawable.list_icon_mailbox_8_selector;

        switch (folderSN) {
            case FolderUtils.FOLDER_MY_NAME_DOMAIN:
            case FolderUtils.FOLDER_DRAFT:
                if (isDomain) {
                    drawableResId = getFolderImageId(FolderUtils.FOLDER_INBOX, false);
                } else {
                    drawableResId = R.drawable.list_icon_mailbox_5_selector;
                }
                break;
            case FolderUtils.FOLDER_UNREAD:
                drawableResId = -1;
                break;
            case FolderUtils.FOLDER_TOTAL:
                drawableResId = R.drawable.list_icon_mailbox_1_selector;
                break;
            case FolderUtils.FOLDER_INBOX:
                if (!isDomain) {
                    drawableResId = R.drawable.list_icon_mailbox_2_selector;
                }
                break;
            case FolderUtils.FOLDER_SENT:
                drawableResId = R.drawable.list_icon_mailbox_4_selector;
                break;
            case FolderUtils.FOLDER_WRITE_TO_ME:
                drawableResId = R.drawable.list_icon_mailbox_3_selector;
                break;
            case FolderUtils.FOLDER_SPAM:
                drawableResId = R.drawable.list_icon_mailbox_6_selector;
                break;
            case FolderUtils.FOLDER_TRASH:
                drawableResId = R.drawable.list_icon_mailbox_7_selector;
                break;
            case FolderUtils.FOLDER_APPROVAL:
                drawableResId = R.drawable.left_icon_approve;
                break;
            default:
                if (!isDomain) {
                    drawableResId = R.drawable.list_icon_mailbox_5_selector;
                }
                break;
        }
        return drawableResId;
    }

    /**
     * True for inbox, sent, draft, trash, spam, write-to-me, HR, my-name-domain and approval.
     * False for tracking, the remaining virtual views and user folders.
     */
    public static boolean isSystemFolder(int folderSN) {
        boolean systemFolder = false;
        switch (folderSN) {
            case FOLDER_INBOX:
            case FOLDER_SENT:
            case FOLDER_DRAFT:
            case FOLDER_TRASH:
            case FOLDER_SPAM:
            case FOLDER_WRITE_TO_ME:
            case FOLDER_HR:
            case FOLDER_MY_NAME_DOMAIN:
            case FOLDER_APPROVAL:
                systemFolder = true;
                break;
        }
        return systemFolder;
    }

    /**
     * Joins each number's mailbox string with commas and no spaces. For example, [-1, 0, -1001]
     * gives "all,0,idomain", and an empty list gives an empty string.
     */
    public static String convertMailBox(List<Integer> folderSNList) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < folderSNList.size(); i++) {
            if (i != 0) {
                buf.append(",");
            }
            String mailBox = folderSnToMailBox(folderSNList.get(i));
            buf.append(mailBox);
        }

        return buf.toString();
    }

    /**
     * Six numbers have word names. Every other number, including inbox 0 and negative views such
     * as VIP, becomes its decimal text.
     */
    public static String folderSnToMailBox(int folderSN) {
        String mailBox;
        switch (folderSN) {
            case FOLDER_MY_NAME_DOMAIN:
                mailBox = MAILBOX_INBOX;
                break;
            case FOLDER_ATTCHMENT:
                mailBox = MAILBOX_ATTACHMENT;
                break;
            case FOLDER_TOTAL:
                mailBox = MAILBOX_TOTAL;
                break;
            case FOLDER_FLAGGED:
                mailBox = MAILBOX_FLAGGED;
                break;
            case FOLDER_UNREAD:
                mailBox = MAILBOX_UNREAD;
                break;
            case FOLDER_SENT_TO_ME:
                mailBox = MAILBOX_TOME;
                break;
            default:
                try {
                    mailBox = String.valueOf(folderSN);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    mailBox = MAILBOX_INBOX;
                }
                break;
        }

        return mailBox;
    }

    /**
     * Null gives an empty list. Otherwise each comma-separated piece is resolved by
     * mailBoxToFolderSN, so "all,5" gives [-1, 5]. An empty piece between commas resolves to inbox
     * 0, and String.split drops trailing empty pieces.
     */
    public static List<Integer> convertFolderSN(String mailBox) {
        List<Integer> result = new ArrayList<Integer>();
        if (mailBox != null) {
            if (mailBox.contains(",")) {
                String[] mailBoxes = mailBox.split(",");
                for (String singleMailBox : mailBoxes) {
                    int mailBoxFolderSN = mailBoxToFolderSN(singleMailBox);
                    result.add(mailBoxFolderSN);
                }
            } else {
                int mailBoxFolderSN = mailBoxToFolderSN(mailBox);
                result.add(mailBoxFolderSN);
            }
        }
        return result;
    }

    /**
     * Falls back to inbox 0 for null or empty text, unmapped non-numeric text and unparsable
     * numbers; for unparsable text the stack trace is printed first. Because "idomain" maps to
     * inbox, my-name-domain (-1001) sent out by folderSnToMailBox comes back as 0.
     */
    public static int mailBoxToFolderSN(String mailBox) {
        int folderSN = FOLDER_INBOX;

        if (StringUtils.isEmpty(mailBox)) {
            return folderSN;
        }

        if (mailBoxMap.containsKey(mailBox)) {
            folderSN = mailBoxMap.get(mailBox);
        } else {
            try {
                folderSN = Integer.parseInt(mailBox);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return folderSN;
    }

    /**
     * False for any number in either set: draft, trash, spam, tracking, unread, flagged,
     * attachment and VIP.
     */
    public static boolean isConversationAvailable(int folderSN) {

        return !conversationUnavailableRealFolderSNSet.contains(folderSN)
                && !conversationUnavailableVirtualFolderSNSet.contains(folderSN);
    }

    /**
     * Returns each entry of the real-folder set as decimal text, such as "3". The order follows
     * HashSet iteration, which the code does not fix.
     */
    public static String[] getConversationUnAvailableRealFoldersStringArray() {
        Object[] unavailableFolders = conversationUnavailableRealFolderSNSet.toArray();

        int size = unavailableFolders.length;
        String[] result = new String[size];
        for (int i = 0; i < size; i++) {
            result[i] = Integer.toString((Integer)unavailableFolders[i]);
        }

        return result;
    }

    /**
     * Also excludes sent, which isConversationAvailable allows.
     */
    public static boolean needConversationView(int folderSN) {

        return FolderUtils.isConversationAvailable(folderSN) && folderSN != FolderUtils.FOLDER_SENT;
    }

    /**
     * Covers the same four real folders that isReceivingFolder rejects. There is no virtual check,
     * so every negative number returns false.
     */
    public static boolean isExcludingFolderFromTotal(int folderSN) {
        switch (folderSN) {
            case FOLDER_DRAFT:
            case FOLDER_SENT:
            case FOLDER_TRASH:
            case FOLDER_SPAM:
                return true;
            default:
                return false;
        }
    }

    public static boolean isSendTypeFolder(int folderSN) {
        return FOLDER_SENT == folderSN || FOLDER_DRAFT == folderSN
                || FOLDER_TRACKING == folderSN;
    }

    /**
     * Sent and tracking only; draft counts as a send-type folder in isSendTypeFolder but is not
     * included here.
     */
    public static boolean isSentTimeUseFolder(int folderSN) {
        return FOLDER_SENT == folderSN || FOLDER_TRACKING == folderSN;
    }

    public static boolean isPermanentDeletionFolder(int folderSN) {
        return FOLDER_DRAFT == folderSN || FOLDER_TRASH == folderSN || FOLDER_SPAM == folderSN;
    }

    /**
     * Returns false if either folder is null, so two nulls are not equal. Names are compared with
     * StringUtils.equals, so two null names match.
     */
    public static boolean equals(Folder f1, Folder f2) {
        return f1 != null && f2 != null && f1.getFolderSN() == f2.getFolderSN()
                && StringUtils.equals(f1.getFolderName(), f2.getFolderName());
    }

    /**
     * Because of that, this returns true whenever either folder is null.
     */
    public static boolean notEquals(Folder f1, Folder f2) {
        return !equals(f1, f2);
    }
}
