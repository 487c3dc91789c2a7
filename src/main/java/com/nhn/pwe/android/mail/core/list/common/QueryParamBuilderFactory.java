/*
 * Builds the where-condition builders used for mail list, conversation, thread and pending-mail
 * queries, plus a raw NOT IN selection string and the list of domain folder numbers. For a mail
 * list, the folder number is first mapped to conditions: a per-folder rule set for virtual folders
 * and a plain equality for real ones. Mail still in a sending operation is then excluded for every
 * folder except sent and draft, and the list filter adds its condition last. The exclusion arrays
 * are fixed at class load and shared by all the builders, while the domain folder case reads the
 * local folder store on each call.
 */
package com.nhn.pwe.android.mail.core.list.common;

import com.nhn.pwe.android.mail.core.activity.ListFilter;
import com.nhn.pwe.android.mail.core.common.database.util.CompareQueryParam;
import com.nhn.pwe.android.mail.core.common.database.util.MailDBUtil;
import com.nhn.pwe.android.mail.core.common.database.util.QueryParamBuilder;
import com.nhn.pwe.android.mail.core.common.model.MailStatusUtil;
import com.nhn.pwe.android.mail.core.common.service.send.SendingOperationType;
import com.nhn.pwe.android.mail.core.common.utils.FolderUtils;
import com.nhn.pwe.android.mail.core.common.utils.Utils;
import com.nhn.pwe.android.mail.core.folder.model.Folder;
import com.nhn.pwe.android.mail.core.folder.store.MailFolderLocalStoreModelBinder;
import com.nhn.pwe.android.mail.core.provider.store.MailLocalStoreProvider;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class QueryParamBuilderFactory {

    /**
     * Folder numbers as strings for the not-in lists; this set leaves out sent, draft, spam and
     * trash and serves the total, unread, sent-to-me and VIP views as well as
     * getTotalFolderMailSelection.
     */
    public static final String[] VIRTUAL_FOLDER_EXCLUDING_FOLDERSN_TYPE_1 = {Integer.toString(FolderUtils.FOLDER_SENT),
        Integer.toString(FolderUtils.FOLDER_DRAFT), Integer.toString(FolderUtils.FOLDER_SPAM),
        Integer.toString(FolderUtils.FOLDER_TRASH)};

    /**
     * Only spam and trash are left out, so the flagged view still shows flagged mail from sent and
     * draft.
     */
    public static final String[] VIRTUAL_FOLDER_EXCLUDING_FOLDERSN_TYPE_2 = {Integer.toString(FolderUtils.FOLDER_SPAM),
            Integer.toString(FolderUtils.FOLDER_TRASH)};

    /**
     * Leaves out draft, spam and trash but keeps sent, so the attachment view includes sent mail
     * with attachments.
     */
    public static final String[] VIRTUAL_FOLDER_EXCLUDING_FOLDERSN_TYPE_3 = {Integer.toString(FolderUtils.FOLDER_DRAFT),
            Integer.toString(FolderUtils.FOLDER_SPAM),
            Integer.toString(FolderUtils.FOLDER_TRASH)};

    /**
     * The widest exclusion, adding the tracking folder to draft, spam and trash; it is used for
     * the search-result folder.
     */
    public static final String[] VIRTUAL_FOLDER_EXCLUDING_FOLDERSN_TYPE_4 = {Integer.toString(FolderUtils.FOLDER_DRAFT),
            Integer.toString(FolderUtils.FOLDER_TRACKING),
            Integer.toString(FolderUtils.FOLDER_SPAM),
            Integer.toString(FolderUtils.FOLDER_TRASH)};

    /**
     * Computed once from FolderUtils when the class loads; every conversation and thread builder
     * excludes these folders.
     */
    public static final String[] CONVERSATION_FOLDER_EXCLUDING_FOLDERSN = FolderUtils.getConversationUnAvailableRealFoldersStringArray();

    /**
     * Same as passing ListFilter.FILTER_NONE, so only the folder and sending conditions are added.
     */
    public static QueryParamBuilder getMailListQueryBuilder(int folderSN) {
        return getMailListQueryBuilder(folderSN, ListFilter.FILTER_NONE);
    }

    public static QueryParamBuilder getMailListQueryBuilder(int folderSN, ListFilter listFilter) {
        QueryParamBuilder queryParamBuilder = MailDBUtil.newQueryParamBuilder();

        // A virtual folder number is not matched against Mail.folderSN directly; each one becomes
        // status, flag or folder conditions, and a virtual number without a case gets no folder
        // condition at all.
        if (FolderUtils.isVirtualFolder(folderSN)) {
            switch (folderSN) {
                case FolderUtils.FOLDER_TOTAL: // 내편지함
                    queryParamBuilder.addContainsQueryparam("Mail.folderSN", false, VIRTUAL_FOLDER_EXCLUDING_FOLDERSN_TYPE_1);
                    break;
                case FolderUtils.FOLDER_UNREAD:  // 안읽은 편지함
                    // A status whose read bit is clear gives 0 under the bitwise and, so only
                    // unread mail is kept.
                    queryParamBuilder.addBitwiseQueryParam("status" + "&"
                            + String.valueOf(MailStatusUtil.getReadValue()) + "=0");
                    queryParamBuilder.addContainsQueryparam(QueryParamBuilder.JoinType.TYPE_AND, "Mail.folderSN", false,
                            VIRTUAL_FOLDER_EXCLUDING_FOLDERSN_TYPE_1);
                    break;
                case FolderUtils.FOLDER_FLAGGED: // 중요메일 보관함
                    // Masking status with the flag bit and comparing the result with that same bit
                    // keeps mail whose flag bit is set, whatever its other bits are.
                    queryParamBuilder.addBitwiseQueryParam("status" + "&" +
                            String.valueOf(MailStatusUtil.getFlagValue()) + "=" +
                            String.valueOf(MailStatusUtil.getFlagValue()));
                    queryParamBuilder.addContainsQueryparam(QueryParamBuilder.JoinType.TYPE_AND, "Mail.folderSN", false,
                            VIRTUAL_FOLDER_EXCLUDING_FOLDERSN_TYPE_2);
                    break;
                case FolderUtils.FOLDER_SENT_TO_ME: // 받은편지함(내게온편지함)
                    queryParamBuilder.addCompareQueryparam("toMe", CompareQueryParam.CompareType.TYPE_EQUAL, 1);
                    queryParamBuilder.addContainsQueryparam(QueryParamBuilder.JoinType.TYPE_AND, "Mail.folderSN", false,
                            VIRTUAL_FOLDER_EXCLUDING_FOLDERSN_TYPE_1);
                    break;
                case FolderUtils.FOLDER_VIP: // 중요메일함
                    queryParamBuilder.addCompareQueryparam("fromVip", CompareQueryParam.CompareType.TYPE_EQUAL, 1);
                    queryParamBuilder.addContainsQueryparam(QueryParamBuilder.JoinType.TYPE_AND, "Mail.folderSN", false,
                            VIRTUAL_FOLDER_EXCLUDING_FOLDERSN_TYPE_1);
                    break;
                case FolderUtils.FOLDER_ATTCHMENT: // 첨부보관함
                    // The group keeps the OR between attachCount > 0 and the big-attachment bit
                    // inside parentheses, so the folder condition that follows applies to both.
                    queryParamBuilder.startGroup();
                    queryParamBuilder.addCompareQueryparam("attachCount", CompareQueryParam.CompareType.TYPE_LARGER, 0);
                    queryParamBuilder.addBitwiseQueryParam(QueryParamBuilder.JoinType.TYPE_OR,
                            "status" + "&"
                                    + String.valueOf(MailStatusUtil.getBigAttachmentValue()) + "="
                                    + String.valueOf(MailStatusUtil.getBigAttachmentValue()));
                    queryParamBuilder.endGroup();
                    queryParamBuilder.addContainsQueryparam(QueryParamBuilder.JoinType.TYPE_AND, "Mail.folderSN", false,
                            VIRTUAL_FOLDER_EXCLUDING_FOLDERSN_TYPE_3);
                    break;
                case FolderUtils.FOLDER_MY_NAME_DOMAIN:  // 대량보관함 폴더 (도메인보관함)
                    // The true flag makes this an inclusion list built from the local store at
                    // call time, so the result follows whatever domain folders exist at that
                    // moment.
                    queryParamBuilder.addContainsQueryparam("Mail.folderSN", true, getDomainFolderMailSnArray());
                    break;
                case FolderUtils.FOLDER_SEARCH_RESULT: // 전체 폴더
                    queryParamBuilder.addContainsQueryparam("Mail.folderSN", false, VIRTUAL_FOLDER_EXCLUDING_FOLDERSN_TYPE_4);
                    break;
                default :
                    break;
            }
        } else { // Real Folders
            // A real folder is matched by its exact number and gets no exclusion list.
            queryParamBuilder.addCompareQueryparam("Mail.folderSN", CompareQueryParam.CompareType.TYPE_EQUAL, folderSN);
        }

        // 받은편지함, 보낸편지함이 아니면 발송 처리 중인 메일은 제외한다
        if (!shouldShowVirtualMail(folderSN)) {
            // The value is the text form of TYPE_NONE's id; this condition is skipped for sent and
            // draft, so mail still in a sending operation shows in those two folders.
            queryParamBuilder.addCompareQueryparam("sendingOperationType",
                    CompareQueryParam.CompareType.TYPE_EQUAL, Integer.toString(SendingOperationType.TYPE_NONE.getId()));
        }

        // Each filter adds one condition after the folder and sending ones; FILTER_ATTACHMENT
        // repeats the attachment folder's grouped attachCount-or-big-attachment test, and
        // FILTER_NONE or any other value adds nothing.
        switch (listFilter) {
            case FILTER_UNREAD:
                queryParamBuilder.addBitwiseQueryParam(QueryParamBuilder.JoinType.TYPE_AND,
                        "status" + "&"
                                + String.valueOf(MailStatusUtil.getReadValue()) + "=0");
                break;

            case FILTER_MARK:
                queryParamBuilder.addBitwiseQueryParam(QueryParamBuilder.JoinType.TYPE_AND,
                        "status" + "&" +
                                String.valueOf(MailStatusUtil.getFlagValue()) + "=" +
                                String.valueOf(MailStatusUtil.getFlagValue()));
                break;

            case FILTER_ATTACHMENT:
                queryParamBuilder.startGroup();
                queryParamBuilder.addCompareQueryparam("attachCount", CompareQueryParam.CompareType.TYPE_LARGER, 0);
                queryParamBuilder.addBitwiseQueryParam(QueryParamBuilder.JoinType.TYPE_OR,
                        "status" + "&"
                                + String.valueOf(MailStatusUtil.getBigAttachmentValue()) + "="
                                + String.valueOf(MailStatusUtil.getBigAttachmentValue()));
                queryParamBuilder.endGroup();
                break;

            case FILTER_VIP:
                queryParamBuilder.addCompareQueryparam(QueryParamBuilder.JoinType.TYPE_AND, "fromVip",
                        CompareQueryParam.CompareType.TYPE_EQUAL, 1);
                break;

            case FILTER_NONE:
            default:
                break;
        }

        return queryParamBuilder;
    }

    /**
     * Every conversation group query first drops the folders where conversations are unavailable;
     * for a real folder it also requires the mail to be in that folder or in a thread filed there,
     * and only mail not in a sending operation remains.
     */
    public static QueryParamBuilder getConversationGroupQueryBuilder(int folderSN) {
        QueryParamBuilder queryParamBuilder = MailDBUtil.newQueryParamBuilder();
        queryParamBuilder.addContainsQueryparam(QueryParamBuilder.JoinType.TYPE_FIRST, "Mail.folderSN", false,
                CONVERSATION_FOLDER_EXCLUDING_FOLDERSN);

        // 실제 폴더는 {folderSN OR threadFolderSN} 조건
        if (!FolderUtils.isVirtualFolder(folderSN)) {
            // The AND-joined group keeps the OR inside from loosening the exclusion: with folderSN
            // 7 the condition reads exclusion AND (Mail.folderSN = 7 OR Mail.threadFolderSN = 7).
            queryParamBuilder.startGroup(QueryParamBuilder.JoinType.TYPE_AND);
            queryParamBuilder.addCompareQueryparam(QueryParamBuilder.JoinType.TYPE_FIRST, "Mail.folderSN",
                    CompareQueryParam.CompareType.TYPE_EQUAL,
                    folderSN);

            queryParamBuilder.addCompareQueryparam(QueryParamBuilder.JoinType.TYPE_OR, "Mail.threadFolderSN",
                    CompareQueryParam.CompareType.TYPE_EQUAL,
                    folderSN);
            queryParamBuilder.endGroup();
        }

        queryParamBuilder.addCompareQueryparam("sendingOperationType", CompareQueryParam.CompareType.TYPE_EQUAL,
                Integer.toString(SendingOperationType.TYPE_NONE.getId()));

        return queryParamBuilder;
    }

    /**
     * Same as the group builder minus any folder match, so a conversation's items are gathered
     * from all folders except the conversation-unavailable ones.
     */
    public static QueryParamBuilder getConversationItemQueryBuilder() {
        QueryParamBuilder queryParamBuilder = MailDBUtil.newQueryParamBuilder();
        queryParamBuilder.addContainsQueryparam(QueryParamBuilder.JoinType.TYPE_FIRST, "Mail.folderSN", false,
                CONVERSATION_FOLDER_EXCLUDING_FOLDERSN);
        queryParamBuilder.addCompareQueryparam("sendingOperationType", CompareQueryParam.CompareType.TYPE_EQUAL,
                Integer.toString(SendingOperationType.TYPE_NONE.getId()));
        return queryParamBuilder;
    }

    public static QueryParamBuilder getMailListQueryBuilder(String threadId) {
        // An empty table name leaves the column names without a prefix.
        return QueryParamBuilderFactory.getMailListQueryBuilder(threadId, "");
    }

    public static QueryParamBuilder getMailListQueryBuilder(String threadId, String tableName) {
        // With tableName "Mail" the columns become Mail.threadId and Mail.folderSN; a null or
        // empty name gives plain threadId and folderSN.
        String tablePrefix = StringUtils.isEmpty(tableName) ? "" : tableName + ".";

        QueryParamBuilder queryParamBuilder = MailDBUtil.newQueryParamBuilder();
        queryParamBuilder.addCompareQueryparam(QueryParamBuilder.JoinType.TYPE_FIRST, tablePrefix + "threadId",
                CompareQueryParam.CompareType.TYPE_EQUAL, threadId);
        // 현재 폴더와 관계없이 대화형 불가 폴더만 제외
        queryParamBuilder.addContainsQueryparam(QueryParamBuilder.JoinType.TYPE_AND,
                tablePrefix + "folderSN", false, CONVERSATION_FOLDER_EXCLUDING_FOLDERSN);
        return queryParamBuilder;
    }

    // 예약 메일 리스트 쿼리빌더에서 가상 폴더도 같은 쿼리를 사용함
    public static QueryParamBuilder getPendingMailListQueryBuilder(int folderSN) {
        // Only pendingStatus above zero is required; folderSN does not enter the condition.
        QueryParamBuilder queryParamBuilder = MailDBUtil.newQueryParamBuilder();
        queryParamBuilder.addCompareQueryparam(QueryParamBuilder.JoinType.TYPE_FIRST, "pendingStatus",
                CompareQueryParam.CompareType.TYPE_LARGER, 0);

        return queryParamBuilder;
    }

    // 예약 발송 목록 쿼리빌더에서 가상 폴더도 같은 쿼리를 사용함
    public static QueryParamBuilder getPendingSearchResultQueryBuilder(int folderSN) {
        // Builds the very same single condition as getPendingMailListQueryBuilder.
        QueryParamBuilder whereCondition = MailDBUtil.newQueryParamBuilder();
        whereCondition.addCompareQueryparam(QueryParamBuilder.JoinType.TYPE_FIRST, "pendingStatus",
                CompareQueryParam.CompareType.TYPE_LARGER, 0);

        return whereCondition;
    }

    /**
     * Returns raw SQL text instead of a builder, with an unqualified folderSN column and the first
     * exclusion set written inline as numbers.
     */
    public static String getTotalFolderMailSelection() {
        StringBuilder selectionBuilder = new StringBuilder();
        selectionBuilder.append("folderSN");
        selectionBuilder.append(" NOT IN ( ");
        final int exceptMailLength = VIRTUAL_FOLDER_EXCLUDING_FOLDERSN_TYPE_1.length;
        int index = 0;
        for (String exceptFolder : VIRTUAL_FOLDER_EXCLUDING_FOLDERSN_TYPE_1) {
            selectionBuilder.append(exceptFolder);
            // A separator follows every entry except the last, so four entries give "folderSN NOT
            // IN ( w, x, y, z) " with a trailing space.
            if (index + 1 != exceptMailLength) {
                selectionBuilder.append(", ");
            }
            index++;
        }
        selectionBuilder.append(") ");
        return selectionBuilder.toString();
    }

    public static String[] getDomainFolderMailSnArray() {
        // Reads the domain folders from the local folder store on every call; nothing is cached.
        List<Folder> domainFolderList = MailFolderLocalStoreModelBinder.of(MailLocalStoreProvider.getMailFolderLocalStore()).getDomainFolderList();
        String[] domainFolderSnArray;
        // An empty list yields a zero-length array; otherwise there is one string per folder, in
        // list order.
        if (Utils.isEmpty(domainFolderList)) {
            domainFolderSnArray = new String[0];
        } else {
            domainFolderSnArray = new String[domainFolderList.size()];
            int i = 0;
            for (Folder folder : domainFolderList) {
                domainFolderSnArray[i] = Integer.toString(folder.getFolderSN());
                i++;
            }
        }
        return domainFolderSnArray;
    }

    /**
     * True only for 1 (FOLDER_SENT) and 3 (FOLDER_DRAFT). All other folder numbers, including every
     * negative one, give false.
     */
    private static boolean shouldShowVirtualMail(int folderSN) {
        switch (folderSN) {
            case FolderUtils.FOLDER_SENT:
            case FolderUtils.FOLDER_DRAFT:
                return true;
            default:
                return false;
        }
    }
}
