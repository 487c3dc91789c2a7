/*
 * Gson-mapped response for reading one mail. It holds the mail's info, its thread, the
 * neighbouring previous and next mails, attachments, sender contact data, the N드라이브 server and the
 * hide-image flag. getAttachInfoList turns the raw attachment entries from the nested
 * ReadAttachList into AttachInfo objects, each tagged with the enclosing mail's identifiers.
 */
package com.nhn.pwe.android.mail.core.read.model;

import com.google.gson.annotations.SerializedName;
import com.nhn.pwe.android.mail.core.common.model.AttachInfo;
import com.nhn.pwe.android.mail.core.common.model.Result;
import com.nhn.pwe.android.mail.core.list.mail.model.AttachRawData;
import com.nhn.pwe.android.mail.core.list.mail.model.MailBodyRawData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReadMailModel extends Result {
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("MM.dd.yyyy");

    @SerializedName("currentTime")
    private String currentTime;
    @SerializedName("mailInfo")
    private MailBodyRawData mailInfo;
    @SerializedName("threadTotalCount")
    private int threadTotalCount;
    /**
     * Threaded mails in the response; threadTotalCount is a separate value and need not match this
     * list's size.
     */
    @SerializedName("threadData")
    private List<MailBodyRawData> threadData;
    @SerializedName("attachList")
    private ReadAttachList attachList;
    @SerializedName("prevMailData")
    private MailBodyRawData prevMailData;
    @SerializedName("nextMailData")
    private MailBodyRawData nextMailData;
    @SerializedName("fromAddressData")
    private ReadFromAddressData fromAddressData;    // 발신자의 주소 연락처 정보
    @SerializedName("ndriveServer")
    private String nDriveServer;    // N드라이브.
    @SerializedName("hideImage")
    private boolean hideImage = false;        // 이미지 숨김 여부

    public String getCurrentTime() {
        return currentTime;
    }

    public MailBodyRawData getMailInfo() {
        return mailInfo;
    }

    public int getThreadTotalCount() {
        return threadTotalCount;
    }

    public List<MailBodyRawData> getThreadData() {
        return threadData;
    }

    public MailBodyRawData getPrevMailData() {
        return prevMailData;
    }

    public MailBodyRawData getNextMailData() {
        return nextMailData;
    }

    public List<AttachInfo> getAttachInfoList() {
        List<AttachInfo> attachInfoList;
        // Returns an immutable empty list when the response has no attachList or no attachInfo
        // array. Otherwise it returns a new mutable list.
        if (attachList == null || attachList.attachRawDataList == null) {
            attachInfoList = Collections.emptyList();
        } else {
            attachInfoList = new ArrayList<>();
            for (AttachRawData rawData : attachList.attachRawDataList) {
                AttachInfo attachInfo = AttachInfo.ofRawData(rawData);
                // Stamps each attachment with the mail's SN, MIME SN, folder SN, subject and
                // sender. mailInfo must be present whenever attachments are.
                attachInfo.setMailInfo(mailInfo.getMailSN(),
                        mailInfo.getMimeSN(),
                        mailInfo.getFolderSN(),
                        mailInfo.getSubject(),
                        mailInfo.getFromAddress());
                attachInfoList.add(attachInfo);
            }
        }
        return attachInfoList;
    }

    public String getnDriveServer() {
        return nDriveServer;
    }

    public boolean isHideImage() {
        return hideImage;
    }

    /**
     * Gson을 위해서만 사용되는 클래스.
     */
    static class ReadAttachList {
        @SerializedName("attachCount")
        private int attachCount;
        @SerializedName("attachSizeAll")
        private int attachSizeAll;
        @SerializedName("attachInfo")
        private List<AttachRawData> attachRawDataList;
    }
}
