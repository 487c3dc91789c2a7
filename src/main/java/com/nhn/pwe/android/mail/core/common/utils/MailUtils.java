package com.nhn.pwe.android.mail.core.common.utils;

import android.database.Cursor;
import android.net.Uri;
import android.text.util.Rfc822Token;
import android.text.util.Rfc822Tokenizer;

import com.nhn.pwe.android.mail.core.common.model.Address;
import com.nhn.pwe.android.mail.core.common.service.send.SendingInfo;
import com.nhn.pwe.android.mail.core.list.mail.model.MailRawData;
import com.nhn.pwe.android.mail.core.list.sender.group.model.SenderData;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * Mail helpers: address parsing, mail SN extraction, temporary SNs and the base time that pages a
 * folder's mail list.
 */
public class MailUtils {

    private static final String COLUMN_SENT_TIME = "sentTime";
    private static final String COLUMN_FIRST_LOCATED_TIME = "firstLocatedTime";

    private static int lastTempMailSN = 0;

    private MailUtils() {
    }

    /**
     * Parses a comma separated list of plain (not MIME encoded) addresses such as
     * "Kim <kim@example.com>, lee@example.com". Entries without an address are skipped.
     */
    public static List<Address> parseUnencoded(String addressList) {
        List<Address> result = new ArrayList<Address>();
        if (StringUtils.isBlank(addressList)) {
            return result;
        }
        for (Rfc822Token token : Rfc822Tokenizer.tokenize(addressList)) {
            String address = StringUtils.trim(token.getAddress());
            if (StringUtils.isEmpty(address)) {
                continue;
            }
            result.add(new Address(StringUtils.defaultString(token.getName()), address));
        }
        return result;
    }

    /**
     * Re-encodes the query of url so that every parameter value is properly escaped, e.g.
     * "http://h/p?name=a b" gives "http://h/p?name=a%20b". A url without a query is returned as it is.
     */
    public static String encodeQuery(String url) {
        if (StringUtils.isEmpty(url)) {
            return url;
        }
        Uri uri = Uri.parse(url);
        if (uri.getEncodedQuery() == null || !uri.isHierarchical()) {
            return url;
        }
        Uri.Builder builder = uri.buildUpon().clearQuery();
        for (String name : uri.getQueryParameterNames()) {
            for (String value : uri.getQueryParameters(name)) {
                builder.appendQueryParameter(name, value);
            }
        }
        return builder.build().toString();
    }

    public static String[] extractMailSNArrayFromMailHeader(List<? extends MailRawData> mailDataList) {
        if (mailDataList == null) {
            return new String[0];
        }
        String[] mailSNArray = new String[mailDataList.size()];
        for (int i = 0; i < mailSNArray.length; i++) {
            mailSNArray[i] = String.valueOf(mailDataList.get(i).getMailSN());
        }
        return mailSNArray;
    }

    public static String[] extractMailSNArrayFromSendingInfo(List<SendingInfo> sendingInfoList) {
        if (sendingInfoList == null) {
            return new String[0];
        }
        String[] mailSNArray = new String[sendingInfoList.size()];
        for (int i = 0; i < mailSNArray.length; i++) {
            mailSNArray[i] = String.valueOf(sendingInfoList.get(i).getMailSN());
        }
        return mailSNArray;
    }

    /**
     * The from addresses of every row of a sender cursor, in row order. The cursor is read from its
     * first row whatever its position.
     */
    public static String[] extractFromAddressArray(Cursor senderCursor) {
        List<String> addressList = new ArrayList<String>();
        if (senderCursor != null && senderCursor.moveToFirst()) {
            do {
                String fromEmail = SenderData.ofCursor(senderCursor).getFromEmail();
                if (StringUtils.isNotEmpty(fromEmail)) {
                    addressList.add(fromEmail);
                }
            } while (senderCursor.moveToNext());
        }
        return addressList.toArray(new String[addressList.size()]);
    }

    public static Set<String> extractFromAddressSet(List<SenderData> senderDataList) {
        Set<String> addressSet = new LinkedHashSet<String>();
        if (senderDataList != null) {
            for (SenderData senderData : senderDataList) {
                addressSet.add(senderData.getFromEmail());
            }
        }
        return addressSet;
    }

    /**
     * A new negative mail SN for a mail that the server does not know yet. Each call gives a smaller
     * value than the last, starting from minus the current time in seconds, so SNs saved before a
     * restart are not reused.
     */
    public static synchronized int obtainTempMailSN() {
        int tempMailSN = -(int) (System.currentTimeMillis() / 1000L % Integer.MAX_VALUE);
        if (lastTempMailSN != 0 && tempMailSN >= lastTempMailSN) {
            tempMailSN = lastTempMailSN - 1;
        }
        lastTempMailSN = tempMailSN;
        return tempMailSN;
    }

    /**
     * The column a folder's mail list is ordered and paged by: sent time in folders that show sent
     * time (sent, tracking), otherwise the time the mail first arrived in its folder.
     */
    public static String getSyncInfoBaseTimeColumn(int folderSN) {
        return FolderUtils.isSentTimeUseFolder(folderSN) ? COLUMN_SENT_TIME : COLUMN_FIRST_LOCATED_TIME;
    }

    public static long getSyncInfoBaseTime(int folderSN, MailRawData mailData) {
        return FolderUtils.isSentTimeUseFolder(folderSN) ? mailData.getSentTime() : mailData.getFirstLocatedTime();
    }

    /**
     * The newest mail of the list by base time, the larger SN winning a tie; null for an empty list.
     */
    public static <T extends MailRawData> T getTopMail(int folderSN, List<T> mailDataList) {
        T top = null;
        if (mailDataList != null) {
            for (T mailData : mailDataList) {
                if (top == null || compareByBaseTime(folderSN, mailData, top) > 0) {
                    top = mailData;
                }
            }
        }
        return top;
    }

    /**
     * The oldest mail of the list by base time, the smaller SN winning a tie; null for an empty list.
     */
    public static <T extends MailRawData> T getBottomMail(int folderSN, List<T> mailDataList) {
        T bottom = null;
        if (mailDataList != null) {
            for (T mailData : mailDataList) {
                if (bottom == null || compareByBaseTime(folderSN, mailData, bottom) < 0) {
                    bottom = mailData;
                }
            }
        }
        return bottom;
    }

    private static int compareByBaseTime(int folderSN, MailRawData left, MailRawData right) {
        int result = Long.compare(getSyncInfoBaseTime(folderSN, left), getSyncInfoBaseTime(folderSN, right));
        if (result == 0) {
            result = Integer.compare(left.getMailSN(), right.getMailSN());
        }
        return result;
    }
}
