/*
 * Lays out locally loaded senders as one flat sequence: each sender followed by up to three of its
 * unread mails, as a positional list would show them. The constructor fills a per-address mapping
 * of kept mails and a SparseArray index from mailSN to mail. getData and isGroupData walk that
 * sequence by position, and getDataCount gives its length. clear empties all three structures.
 */
package com.nhn.pwe.android.mail.core.list.sender.group.model;

import android.util.SparseArray;

import com.nhn.pwe.android.mail.core.common.utils.Utils;
import com.nhn.pwe.android.mail.core.list.mail.model.MailBasicData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Local Store로부터 가져온 발송자 정보(미독 수, 최근 수신 시간 등)와 각 발송자의 읽지않은 메시지 리스트 정보
 *
 */
public class SenderUnreadData {
    /**
     * Maximum number of unread mails kept under each sender.
     */
    private static final int MAX_UNREAD_DATA_COUNT = 3;
    private List<SenderData> senderDataList = new ArrayList<>();
    private Map<String, List<MailBasicData>> senderAndUnreadMappings = new HashMap<>();
    /**
     * Index by mailSN of only the mails kept in the mapping, used by getMailDataOfSN.
     */
    private SparseArray<MailBasicData> mailBasicDataRefArray = new SparseArray<>();

    public SenderUnreadData() {

    }

    /**
     * <pre>
     * 1. 발송자의 메일 수가 3개가 넘을경우 3개로 제한하여 발송자 리스트 정보(senderDataList)와 각 발송자 정보별 메일정보(senderAndUnreadMappings)를 구성
     * 2. 매핑에 포함된 메일정보에 대해서 mail참조용 테이블(mailBasicDataRefArray)을 구성
     * </pre>
     *
     * @param senderDataList    local 로부터 로딩한 발송자 정보 리스트
     * @param mailBasicDataList local 로부터 로딩한 발송자의 미독메시지 리스트
     */
    public SenderUnreadData(List<SenderData> senderDataList, List<MailBasicData> mailBasicDataList) {

        // With an empty sender list the fields stay empty and mailBasicDataList is ignored. The
        // given list is stored, not copied, so clear() also empties the caller's list.
        if (!Utils.isEmpty(senderDataList)) {
            this.senderDataList = senderDataList;
            for (SenderData senderData : senderDataList) {
                senderAndUnreadMappings.put(senderData.getFromEmail(), new ArrayList<MailBasicData>());
            }

            // Keeps the first three mails per sender in list order and skips mails from addresses
            // not in the sender list. For example, if sender a has m1..m5, then m1, m2 and m3 are
            // kept, and m4 and m5 appear neither in the mapping nor in the index.
            for (MailBasicData mailBasicData : mailBasicDataList) {
                if (senderAndUnreadMappings.containsKey(mailBasicData.getFromAddress().getAddress()) && senderAndUnreadMappings
                        .get(mailBasicData.getFromAddress().getAddress()).size() < MAX_UNREAD_DATA_COUNT) {
                    senderAndUnreadMappings.get(mailBasicData.getFromAddress().getAddress()).add(mailBasicData);
                    mailBasicDataRefArray.put(mailBasicData.getMailSN(), mailBasicData);
                }
            }
        }
    }

    public void clear() {
        senderDataList.clear();
        senderAndUnreadMappings.clear();
        mailBasicDataRefArray.clear();
    }

    public int getDataCount() {
        // Length of the flat sequence. For example, 2 senders with 3 and 1 kept mails give 2 + 4 =
        // 6.
        return senderDataList.size() + mailBasicDataRefArray.size();
    }

    public int getMailCount(String fromAddress) {
        return senderAndUnreadMappings.containsKey(fromAddress) ? senderAndUnreadMappings.get(fromAddress).size() : 0;
    }

    public List<Integer> getMailSNList() {
        List<Integer> mailSNList = new ArrayList<Integer>();
        Collection<List<MailBasicData>> mailBasicDataListCollection = senderAndUnreadMappings.values();
        for (List<MailBasicData> mailBasicDataList : mailBasicDataListCollection) {
            for (MailBasicData mailBasicData : mailBasicDataList) {
                mailSNList.add(mailBasicData.getMailSN());
            }
        }
        return mailSNList;
    }

    /**
     * True when the mail is the last kept one in its sender's group, matched by mailSN. It is also
     * true when the sender is unknown or has no kept mails.
     */
    public boolean isBottomMail(MailBasicData mailBasicData) {
        boolean isBottom = true;

        if (senderAndUnreadMappings.containsKey(mailBasicData.getFromAddress().getAddress())) {
            List<MailBasicData> mailBasicDataList = senderAndUnreadMappings.get(mailBasicData.getFromAddress()
                    .getAddress());
            if (!Utils.isEmpty(mailBasicDataList)) {
                isBottom = mailBasicDataList.get(mailBasicDataList.size() - 1).getMailSN() == mailBasicData
                        .getMailSN();
            }
        }
        return isBottom;
    }

    /**
     * position값에 해당하는 온전한 데이터가 그룹 데이터인지 검사한다.
     *
     * @param position position
     * @return position값에 해당하는 데이터가 그룹 데이터인지 검사(그룹 데이터가 아니면 flatten된 데이터(발송자의 메일 정보) 임)
     */
    public boolean isGroupData(int position) {
        return getData(position) instanceof SenderData;
    }

    /**
     * Walks senders and their kept mails in order, counting positions. With A having 2 mails and B
     * having 1, positions 0..4 give A, A's m1, A's m2, B and B's m1, and position 5 gives null.
     */
    public Object getData(int position) {
        int index = -1;
        for (SenderData senderData : senderDataList) {
            if (++index == position) {
                return senderData;
            }

            if (senderAndUnreadMappings.containsKey(senderData.getFromEmail())) {
                List<MailBasicData> mailBasicDataList = senderAndUnreadMappings.get(senderData.getFromEmail());
                for (MailBasicData mailBasicData : mailBasicDataList) {
                    if (++index == position) {
                        return mailBasicData;
                    }
                }
            }
        }
        return null;
    }

    public MailBasicData getMailDataOfSN(int mailSN) {
        // Returns null for a mailSN that was not kept, including mails dropped by the
        // three-per-sender cap.
        return mailBasicDataRefArray.get(mailSN);
    }
}
