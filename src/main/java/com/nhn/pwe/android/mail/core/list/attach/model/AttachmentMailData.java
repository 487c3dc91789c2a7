/*
 * Gson-mapped record of one mail from an attachment list response. It holds the raw attachment
 * entries next to the mail's own identifiers and header fields, and getAttachInfoList combines the
 * two into AttachInfo objects.
 */
package com.nhn.pwe.android.mail.core.list.attach.model;

import com.google.gson.annotations.SerializedName;
import com.nhn.pwe.android.mail.core.common.model.Address;
import com.nhn.pwe.android.mail.core.common.model.AttachInfo;
import com.nhn.pwe.android.mail.core.list.mail.model.AttachRawData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 안드로이드에서 사용하는 첨부 메일 리스트 Model
 */
public class AttachmentMailData {

	/** 메일 일련번호 */
	@SerializedName("mailSN")
	private int mailSN;
	/** 제목 */
	@SerializedName("subject")
	private String subject;
	/** 보낸사람 */
	@SerializedName("from")
	private Address fromAddress;
	/** 첨부 개수 */
	@SerializedName("totalAttachCount")
	private int totalAttachCount;
	/** 첨부파일 정보 */
	@SerializedName("attachList")
	private List<AttachRawData> attachRawDataList;
	/**
	 * Read only by getAttachInfoList, which copies it into each AttachInfo; it is kept as a
	 * String, unlike mailSN.
	 */
	@SerializedName("mimeSN")
	private String mimeSN;

	public String getSubject() {
		return subject;
	}

	public int getMailSN() {
		return mailSN;
	}

	public Address getFromAddress() {
		return fromAddress;
	}

	public int getTotalAttachCount() {
		return totalAttachCount;
	}

    /**
     * folderSN is not in the JSON, so the caller must supply it. A missing attachList yields the
     * immutable empty list; otherwise a new ArrayList holds one AttachInfo per raw entry, in the
     * same order.
     */
    public List<AttachInfo> getAttachInfoList(int folderSN) {
		List<AttachInfo> attachInfoList;
        if (attachRawDataList == null) {
            attachInfoList = Collections.emptyList();
        } else {
            attachInfoList = new ArrayList<>();
            for (AttachRawData attachRawData : attachRawDataList) {
				// 관련된 메일정보도 첨부파일이 들어가야함.
				AttachInfo attachInfo = AttachInfo.ofRawData(attachRawData);
                attachInfo.setMailInfo(mailSN, mimeSN, folderSN, subject, fromAddress);
                attachInfoList.add(attachInfo);
            }
        }
		return attachInfoList;
	}

}
