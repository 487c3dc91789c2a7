/*
 * Holds a server response, read through Gson, for a sorted sender list. It carries the list's last
 * offset, the sender rows, a map from sender address to that sender's unread mail headers, and a
 * map from email to photo URL. The getters return empty collections in place of fields the
 * response left null. They also flatten, count or filter the data for callers, for example to get
 * all unread headers or the VIP sender addresses.
 */
package com.nhn.pwe.android.mail.core.list.sender.group.model;

import com.google.gson.annotations.SerializedName;
import com.nhn.pwe.android.mail.core.common.model.Result;
import com.nhn.pwe.android.mail.core.common.utils.Utils;
import com.nhn.pwe.android.mail.core.list.mail.model.MailHeaderRawData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Remote Store 에서 가져온 정렬된 발송자 리스트(발송자들 + 발송자별 메일 리스트)정보를 표현함
 *
 */
public class SenderListModel extends Result {

    @SerializedName("lastOffset")
    private int lastOffset;

    @SerializedName("senderInfoList")
    private List<SenderData> senderDataList;

    // 발송자별 unread 메일 정보(key: 발송자 주소, value: 읽지않은 메일정보의 리스트)
    @SerializedName("unreadMailListMap")
    private Map<String, List<MailHeaderRawData>> unreadMailListMap;

    // <email, photo url> 정보를 가지고 있음
    @SerializedName("emailPhotoMap")
    private Map<String, String> emailPhotoMap;

    public int getLastOffset() {
        return lastOffset;
    }

    public List<SenderData> getSenderDataList() {
        // Returns an immutable empty list when the field is absent, so callers must not add to the
        // result.
        return senderDataList == null ? Collections.<SenderData>emptyList() : senderDataList;
    }


    /**
     * 발송자별 unread 메일 리스트 반환
     */
    public Map<String, List<MailHeaderRawData>> getUnreadMailListMap() {
        return unreadMailListMap == null ? Collections.<String, List<MailHeaderRawData>>emptyMap() : unreadMailListMap;
    }

    /**
     * 전체발송자의 unread메일 리스트 반환
     */
    public List<MailHeaderRawData> getUnreadMailList() {
        // Concatenates every sender's header list in the order the map's values() returns them.
        // The result is a new list, so changing it leaves the map unchanged.
        List<MailHeaderRawData> unreaMailList;
        if (unreadMailListMap == null) {
            unreaMailList = Collections.emptyList();
        } else {
            unreaMailList = new ArrayList<MailHeaderRawData>();
            Collection<List<MailHeaderRawData>> unreadMailListData = unreadMailListMap.values();
            for (List<MailHeaderRawData> headerList : unreadMailListData) {
                unreaMailList.addAll(headerList);
            }

        }
        return unreaMailList;
    }

    /**
     * 특정 발송자의 unread 메일 리스트 반환
     */
    public List<MailHeaderRawData> getUnreadMailList(String senderAddress) {
        // Returns an empty list both when the map is absent and when the address is not a key.
        return (unreadMailListMap != null && unreadMailListMap.containsKey(senderAddress)) ? unreadMailListMap
                .get(senderAddress) : Collections.<MailHeaderRawData>emptyList();
    }

    /**
     * email, photo url Map 반환
     */
    public Map<String, String> getEmailPhotoMap() {
        // Stores the empty map in the field, so every later call returns that same instance.
        if (emailPhotoMap == null) {
            emailPhotoMap = Collections.emptyMap();
        }
        return emailPhotoMap;
    }

    /**
     * 현재 발송자 리스트에 있는 발송자 중 vip 발송자 set 반환
     * @return vip 발송자 address 정보
     */
    public Set<String> getVipAddressSet() {
        // Collects the addresses of senders whose isFromVip is true; the Set keeps one entry per
        // address even when senders repeat.
        Set<String> vipAddressSet = new HashSet<>();
        if(!Utils.isEmpty(senderDataList)) {
            for(SenderData senderData : senderDataList) {
                if(senderData.isFromVip()) {
                    vipAddressSet.add(senderData.getFromEmail());
                }
            }
        }
        return vipAddressSet;
    }

    public int getSenderCount() {
        return Utils.getCount(senderDataList);
    }

    /**
     * Sums the list sizes, which equals getUnreadMailList().size() without building the combined
     * list.
     */
    public int getUnreadMailCount() {
        int count = 0;
        Collection<List<MailHeaderRawData>> values = getUnreadMailListMap().values();
        for (List<MailHeaderRawData> value : values) {
            count += value.size();
        }
        return count;
    }

}
