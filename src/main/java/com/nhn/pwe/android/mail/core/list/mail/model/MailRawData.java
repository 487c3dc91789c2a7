/*
 * Holds one mail's data as Gson reads it from server JSON (the SerializedName fields), plus fields
 * set locally, and turns it into ContentValues rows for local storage. getAttachInfoList builds
 * AttachInfo objects from the raw attachment data on its first call and caches them. The contentSN
 * set and array helpers and addAttachInfo all read or extend that cached list.
 * getContentValuesForInsert writes a full row including identifiers and address JSON;
 * getContentValuesForUpdate writes a smaller set chosen by three flags. needUpdate compares a
 * stored cursor row with this object to decide whether the update path is worth running.
 */
package com.nhn.pwe.android.mail.core.list.mail.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.nhn.pwe.android.mail.core.common.model.Address;
import com.nhn.pwe.android.mail.core.common.model.AttachInfo;
import com.nhn.pwe.android.mail.core.common.model.SecurityLevel;
import com.nhn.pwe.android.mail.core.common.utils.TextUtils;
import com.nhn.pwe.android.mail.core.common.utils.Utils;
import com.nhn.pwe.android.mail.core.provider.ServiceToolsProvider;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * 메일의 원시 데이터 (메일 서버에서 내려오는 데이터)
 */
public abstract class MailRawData {

    /**
     * These three keyword fields are built up by the add*Keyword methods, which join each new
     * value to the old one with a single space; the insert path only writes them when non-empty.
     */
    private String bodyKeyword;
    private String toKeyword;
    private String searchAllKeyword;
    private String searchBody;
    @SerializedName("mailSN")
    private int mailSN;     // 메일 ID
    @SerializedName("folderSN")
    private int folderSN;   // 폴더 ID
    @SerializedName("threadId")
    private String threadId;
    /**
     * Has no SerializedName, so it is set through its setter; the update path writes it only when
     * updateThreadFolderSN is true.
     */
    private int threadFolderSN;
    @SerializedName("threadCount")
    private int threadTotalCount; // 스레드 전체 메일 개수
    @SerializedName("unreadThreadCount")
    private int threadUnreadCount; // 스레드 안에서 읽지 않은 메일 개수
    @SerializedName("from")
    private Address fromAddress;
    private String fromPhotoUri;
    @SerializedName("toList")
    private List<Address> toList;
    @SerializedName("ccList")
    private List<Address> ccList;
    @SerializedName("bccList")
    private List<Address> bccList;
    @SerializedName("subject")
    private String subject;
    @SerializedName("mimeSN")
    private String mimeSN;
    @SerializedName("attachCount")
    private int attachCount;
    @SerializedName("attachSizeAll")
    private String attachSizeAll;
    @SerializedName("attachInfo")
    private List<AttachRawData> attachRawDataList;
    @SerializedName("status")
    private long status;
    @SerializedName("size")
    private int size;
    @SerializedName("sentTime")
    private long sentTime; // 보낸 시간
    @SerializedName("receivedTime")
    private long receivedTime; // 받은 시간
    @SerializedName("firstLocatedTime")
    private long firstLocatedTime;
    private String simpleAttachInfo;
    /**
     * Written as the fullySynced column on insert only; the update path leaves the stored value as
     * it is.
     */
    private int fullSynced = 0;
    @SerializedName("toMe")
    private boolean toMe;
    /**
     * Like fullSynced, stored only by the insert path, so an update never overwrites a pending
     * state that is already in the row.
     */
    private int pendingStatus;
    @SerializedName("securityLevel")
    private SecurityLevel securityLevel;
    @SerializedName("priority")
    private int priority;
    /**
     * Kept as an int (1 or 0) so it can be put straight into ContentValues; isTemporary treats
     * only the value 1 as true.
     */
    private int temporary = 0;

    /**
     * 발신자가 VIP인가?
     */
    private boolean fromVip;

    /**
     * 원본 메일의 mailSN
     */
    private int originMailSN;

    /**
     * 받는이 수
     */
    @SerializedName("receiverCount")
    private int receiverCount;
    /**
     * 읽은이 수
     */
    @SerializedName("readCount")
    private int readCount;
    /**
     * 수신자 전체 읽음 상태
     */
    @SerializedName("totalStatus")
    private String readTotalStatus;

    @SerializedName("replyTo")
    private Address replyTo; // 답장 주소
    private String searchNameCardKeyword;

    public boolean isFromVip() {
        return fromVip;
    }

    public void setFromVip(boolean fromVip) {
        this.fromVip = fromVip;
    }

    public String getFromPhotoUri() {
        return fromPhotoUri;
    }

    public void setFromPhotoUri(String fromPhotoUri) {
        this.fromPhotoUri = fromPhotoUri;
    }

    public int getReceiverCount() {
        return receiverCount;
    }

    public void setReceiverCount(int receiverCount) {
        this.receiverCount = receiverCount;
    }

    public int getReadCount() {
        return readCount;
    }

    public void setReadCount(int readCount) {
        this.readCount = readCount;
    }

    public String getTotalReadStatus() {
        return readTotalStatus;
    }

    public void setTotalReadStatus(String totalReadStatus) {
        readTotalStatus = totalReadStatus;
    }

    public int getPriority() {
        return priority;
    }

    public int getSize() {
        return size;
    }

    public String getThreadId() {
        return threadId;
    }

    public void setThreadId(String threadId) {
        this.threadId = threadId;
    }

    public int getThreadFolderSN() {
        return threadFolderSN;
    }

    public void setThreadFolderSN(int threadFolderSN) {
        this.threadFolderSN = threadFolderSN;
    }

    public int getThreadTotalCount() {
        return threadTotalCount;
    }

    public void setThreadTotalCount(int threadTotalCount) {
        this.threadTotalCount = threadTotalCount;
    }

    public int getThreadUnreadCount() {
        return threadUnreadCount;
    }

    public void setThreadUnreadCount(int threadUnreadCount) {
        this.threadUnreadCount = threadUnreadCount;
    }

    public long getStatus() {
        return status;
    }

    public boolean isToMe() {
        return toMe;
    }

    public int getFolderSN() {
        return folderSN;
    }

    public void setFolderSN(int folderSN) {
        this.folderSN = folderSN;
    }

    public Address getFromAddress() {
        return fromAddress;
    }

    public String getMimeSN() {
        return mimeSN;
    }

    public int getMailSN() {
        return mailSN;
    }

    /**
     * 동기화 완료 여부를 셋팅한다.
     *
     * @param fullSynced 동기화 여부
     */
    public void setFullSynced(int fullSynced) {
        this.fullSynced = fullSynced;
    }

    /**
     * 동기화 완료 여부를 반환한다.
     */
    public int getFullSynced() {
        return fullSynced;
    }

    /**
     * 첨부파일 정보 리스트를 반환한다.
     *
     * @return 첨부파일 정보 리스트
     */
    public List<AttachInfo> getAttachInfoList() {
        // Builds the list once and caches it in attachInfoList, so later changes to
        // attachRawDataList, mailSN, subject and the like are not reflected. Each AttachInfo is
        // stamped with this mail's identifiers, subject and sender as they are at the first call.
        if (attachInfoList == null) {
            attachInfoList = new ArrayList<AttachInfo>();
            // A null or empty raw list still yields an empty, non-null list, so callers can
            // iterate without checking.
            if (Utils.isNotEmpty(attachRawDataList)) {
                for (AttachRawData rawData : attachRawDataList) {
                    AttachInfo attachInfo = AttachInfo.ofRawData(rawData);
                    attachInfo.setMailInfo(mailSN, mimeSN, folderSN, subject, fromAddress);
                    attachInfoList.add(attachInfo);
                }
            }
        }
        return attachInfoList;
    }

    /**
     * 첨부파일 contentSN 집합 반환
     */
    public Set<Integer> getAttachContentSNSet() {
        List<AttachInfo> infoList = getAttachInfoList();

        // Duplicate contentSNs collapse, so raw attachments with SNs 3, 3 and 5 give the set {3,
        // 5}, and the order is not kept.
        Set<Integer> snSet = new HashSet<Integer>();
        for (AttachInfo info : infoList) {
            snSet.add(info.getContentSN());
        }
        return snSet;
    }

    public Integer[] getAttachContentSNArray() {
        List<AttachInfo> infoList = getAttachInfoList();
        int size = infoList.size();
        Integer[] idArray = new Integer[size];
        // With no attachments an empty array is returned; otherwise the array follows the cached
        // list's order, duplicates included.
        if (size == 0) {
            return idArray;
        }
        for (int i = 0; i < size; i++) {
            idArray[i] = infoList.get(i).getContentSN();
        }
        return idArray;
    }

    /**
     * 첨부파일 정보를 추가한다.
     *
     * @param attachInfo 첨부파일 정보
     */
    public void addAttachInfo(AttachInfo attachInfo) {
        // Appends to the cached list, building it from raw data first if needed; attachCount is
        // not changed, so hasAttach and the stored attachCount column do not see the added entry.
        List<AttachInfo> infoList = getAttachInfoList();
        infoList.add(attachInfo);
    }

    /**
     * 이메일 제목 설정
     *
     * @param subject 이메일 제목
     */
    public void setSubject(String subject) {
        this.subject = subject;
    }

    /**
     * 이메일 제목 반환 (@return 이메일 제목)
     */
    public String getSubject() {
        return subject;
    }


    /**
     * 폴더 이름 반환 (@return 폴더 이름)
     */
    public String getFolderName() {
        return folderName;
    }

    /**
     * 해당 이메일 받는 주소 리스트 반환 (@return 받는 주소 리스트)
     */
    public List<Address> getToList() {
        return toList;
    }

    /**
     * 해당 이메일 참조 주소 리스트 반환 (@return 참조 주소 리스트)
     */
    public List<Address> getCcList() {
        return ccList;
    }

    /**
     * 해당 이메일 숨은 참조 주소 리스트 반환 (@return 숨은 참조 주소 리스트)
     */
    public List<Address> getBccList() {
        return bccList;
    }

    /**
     * 받은 시간 반환 (@return 받은 시간)
     */
    public long getReceivedTime() {
        return receivedTime;
    }

    /**
     * 보낸 시간 반환 (@return 보낸 시간)
     */
    public long getSentTime() {
        return sentTime;
    }

    /**
     * 처음 위치한 시간
     *
     * @return 처음 위치한 시간
     */
    public long getFirstLocatedTime() {
        return firstLocatedTime;
    }

    /**
     * 처음 위치한 시간 셋팅
     *
     * @param firstLocatedTime 처음 위치한 시간
     */
    public void setFirstLocatedTime(long firstLocatedTime) {
        this.firstLocatedTime = firstLocatedTime;
    }

    /**
     * 첨부파일 개수 반환 (@return 첨부파일 개수)
     */
    public int getAttachCount() {
        return attachCount;
    }


    /**
     * 첨부파일 개수 셋팅
     *
     * @param attachCount 첨부파일 개수
     */
    public void setAttachCount(int attachCount) {
        this.attachCount = attachCount;
    }


    /**
     * 보안 등급
     *
     * @return 보안 등급
     */
    public SecurityLevel getSecurityLevel() {
        // A missing security level falls back to NORMAL, so both write paths can store name()
        // without a null check.
        return securityLevel == null ? SecurityLevel.NORMAL : securityLevel;
    }

    /**
     * 답장 받을 메일 주소 정보
     */
    public Address getReplyTo() {
        return replyTo;
    }

    /**
     * 총 첨부파일 사이즈
     *
     * @return 총 첨부파일 사이즈
     */
    public String getAttachSizeAll() {
        return attachSizeAll;
    }

    public boolean hasAttach() {
        // Based on the attachCount field from the server, not on the size of the attachment list.
        return getAttachCount() > 0;
    }

    public int getPendingStatus() {
        return pendingStatus;
    }

    public void setPendingStatus(int pending) {
        this.pendingStatus = pending;
    }

    public String getToKeyword() {
        return toKeyword;
    }

    public void addToKeyword(String toKeyword) {
        // A null or empty current value is replaced, and otherwise the value is appended: adding
        // "a" and then "b" gives "a b".
        if (StringUtils.isEmpty(this.toKeyword)) {
            this.toKeyword = toKeyword;
        } else {
            this.toKeyword = this.toKeyword + " " + toKeyword;
        }
    }

    public String getBodyKeyword() {
        return bodyKeyword;
    }

    public void addBodyKeyword(String keyword) {
        if (StringUtils.isEmpty(this.bodyKeyword)) {
            this.bodyKeyword = keyword;
        } else {
            this.bodyKeyword = this.bodyKeyword + " " + keyword;
        }
    }

    public String getSearchBody() {
        return searchBody;
    }

    public void setSearchBody(String searchBody) {
        this.searchBody = searchBody;
    }

    public String getSearchAllKeyword() {
        return searchAllKeyword;
    }

    public void addSearchAllKeyword(String searchAll) {
        if (StringUtils.isEmpty(this.searchAllKeyword)) {
            this.searchAllKeyword = searchAll;
        } else {
            this.searchAllKeyword = this.searchAllKeyword + " " + searchAll;
        }
    }

    public int getOriginMailSN() {
        return originMailSN;
    }

    public void setOriginMailSN(int originMailSN) {
        this.originMailSN = originMailSN;
    }

    public boolean isTemporary() {
        return temporary == 1;
    }

    public void setTemporary(boolean temporary) {
        this.temporary = temporary ? 1 : 0;
    }


    public String getSearchNameCardKeyword() {
        return searchNameCardKeyword;
    }

    public void setSearchNameCardKeyword(String searchNameCardKeyword) {
        this.searchNameCardKeyword = searchNameCardKeyword;
    }

    public String getSimpleAttachInfo() {
        return simpleAttachInfo;
    }

    public void setSimpleAttachInfo(String simpleAttachInfo) {
        this.simpleAttachInfo = simpleAttachInfo;
    }

    public ContentValues getContentValuesForInsert() {
        // The shared Gson instance turns the address objects into JSON strings for the *List,
        // fromInfo and replyTo columns.
        Gson gson = ServiceToolsProvider.getGson();
        ContentValues values = new ContentValues();
        values.put("mailSN", mailSN);
        values.put("folderSN", folderSN);
        values.put("threadId", threadId);
        values.put("threadFolderSN", threadFolderSN);
        // 음수인 스레드 개수는 0으로 저장한다.
        values.put("threadTotalCount", (threadTotalCount < 0) ? 0 : threadTotalCount);
        values.put("threadUnreadCount", (threadUnreadCount < 0) ? 0 : threadUnreadCount);
        // fromAddress must be set: its plain address goes into fromAddress and the whole object
        // into fromInfo as JSON.
        values.put("fromAddress", fromAddress.getAddress());
        values.put("fromInfo", gson.toJson(fromAddress));
        // Null recipient lists and a null replyTo are left out, so those columns are not set in
        // the insert row.
        if (toList != null) {
            values.put("toList", gson.toJson(toList));
        }
        if (ccList != null) {
            values.put("ccList", gson.toJson(ccList));
        }
        if (bccList != null) {
            values.put("bccList", gson.toJson(bccList));
        }
        if (replyTo != null) {
            values.put("replyTo", gson.toJson(replyTo));
        }
        values.put("subject", TextUtils.stripHtmlSpecialChrs(subject));
        values.put("mimeSN", mimeSN);
        values.put("attachCount", attachCount);
        values.put("attachTotalSize", attachSizeAll);
        values.put("attachSimpleList", simpleAttachInfo);
        values.put("status", status);
        values.put("priority", priority);
        values.put("securityLevel", getSecurityLevel().name());
        values.put("size", size);
        // Booleans are stored as 1 or 0; needUpdate reads fromVip back by comparing with 1.
        values.put("toMe", toMe ? 1 : 0);
        values.put("receivedTime", receivedTime);
        values.put("sentTime", sentTime);
        values.put("firstLocatedTime", firstLocatedTime);
        values.put("fullySynced", fullSynced);
        values.put("pendingStatus", pendingStatus);
        // Every inserted row starts with retry 0 and an empty sendType, whatever this object
        // holds.
        values.put("retry", 0);
        values.put("sendType", "");
        values.put("fromVip", fromVip ? 1 : 0);
        values.put("receiverCount", receiverCount);
        values.put("readCount", readCount);
        values.put("totalStatus", readTotalStatus);
        if (!StringUtils.isEmpty(toKeyword)) {
            values.put("toKeywords", toKeyword);
        }
        if (!StringUtils.isEmpty(bodyKeyword)) {
            values.put("bodyKeywords", bodyKeyword);
        }
        if (!StringUtils.isEmpty(searchBody)) {
            values.put("searchBody", searchBody);
        }
        if (!StringUtils.isEmpty(searchAllKeyword)) {
            values.put("searchAll", searchAllKeyword);
        }
        values.put("originalSN", originMailSN);
        values.put("temporary", temporary);

        values.put("searchNameCardKeyword", searchNameCardKeyword);
        return values;
    }

    /**
     * Leaves out mailSN, threadId, the addresses, mimeSN, fullSynced, pendingStatus and temporary,
     * so those keep their stored values. The flags add the read-status columns, threadFolderSN and
     * the clamped thread counts.
     */
    public ContentValues getContentValuesForUpdate(boolean updateThreadFolderSN, boolean updateThreadCount, boolean updateTotalReadStatus) {
        ContentValues values = new ContentValues();
        values.put("folderSN", folderSN);
        values.put("subject", TextUtils.stripHtmlSpecialChrs(subject));
        values.put("attachCount", attachCount);
        values.put("attachTotalSize", attachSizeAll);
        values.put("attachSimpleList", simpleAttachInfo);
        values.put("status", status);
        values.put("priority", priority);
        values.put("securityLevel", getSecurityLevel().name());
        values.put("size", size);
        values.put("toMe", toMe ? 1 : 0);
        values.put("receivedTime", receivedTime);
        values.put("sentTime", sentTime);
        values.put("firstLocatedTime", firstLocatedTime);
        values.put("fromVip", fromVip ? 1 : 0);
        if (updateTotalReadStatus) {
            values.put("receiverCount", receiverCount);
            values.put("readCount", readCount);
            values.put("totalStatus", readTotalStatus);
        }
        if (updateThreadFolderSN) {
            values.put("threadFolderSN", threadFolderSN);
        }
        if (updateThreadCount) {
            // Negative counts are stored as 0, as in the insert path.
            values.put("threadTotalCount", (threadTotalCount < 0) ? 0 : threadTotalCount);
            values.put("threadUnreadCount", (threadUnreadCount < 0) ? 0 : threadUnreadCount);
        }
        // These three columns are written even when null, which clears stored values. searchAll is
        // written only when non-empty, so an empty value keeps what is already stored.
        values.put("toKeywords", toKeyword);
        values.put("bodyKeywords", bodyKeyword);
        values.put("searchBody", searchBody);
        if (!StringUtils.isEmpty(searchAllKeyword)) {
            values.put("searchAll", searchAllKeyword);
        }
        values.put("originalSN", originMailSN);

        values.put("searchNameCardKeyword", searchNameCardKeyword);

        return values;
    }

    /**
     * The cursor must be on a row that has all eight columns. Only status, folder, attachment
     * count, VIP flag, read counts and thread counts are compared, so a change only in the subject
     * or the times does not trigger an update.
     */
    public boolean needUpdate(Cursor mailCursor) {
        return mailCursor.getLong(mailCursor.getColumnIndex("status")) != this.status ||
                mailCursor.getInt(mailCursor.getColumnIndex("folderSN")) != this.folderSN ||
                mailCursor.getInt(mailCursor.getColumnIndex("attachCount")) != this.attachCount ||
                (mailCursor.getInt(mailCursor.getColumnIndex("fromVip")) == 1) != this.fromVip ||
                mailCursor.getInt(mailCursor.getColumnIndex("receiverCount")) != this.receiverCount ||
                mailCursor.getInt(mailCursor.getColumnIndex("readCount")) != this.readCount ||
                mailCursor.getInt(mailCursor.getColumnIndex("threadTotalCount")) != this.threadTotalCount ||
                mailCursor.getInt(mailCursor.getColumnIndex("threadUnreadCount")) != this.threadUnreadCount;
    }

    private String folderName; // 폴더명
    /**
     * Cache for getAttachInfoList; it stays null until the first call to that method or to a
     * helper that uses it.
     */
    private List<AttachInfo> attachInfoList;  // 첨부파일 정보 객체 리스트
}
