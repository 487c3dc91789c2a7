/*
 * Gson-mapped Result whose attachMailList holds per-mail entries. getAttachInfoList flattens every
 * mail's attachments into one list, in mail order and then attachment order.
 */
package com.nhn.pwe.android.mail.core.list.attach.model;

import com.google.gson.annotations.SerializedName;
import com.nhn.pwe.android.mail.core.common.model.AttachInfo;
import com.nhn.pwe.android.mail.core.common.model.Result;
import com.nhn.pwe.android.mail.core.common.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 안드로이드에서 사용하는 첨부 메일 리스트 Model Class
 */
public class AttachmentMailListModel extends Result {

	@SerializedName("attachMailList")
	private List<AttachmentMailData> attachMailList;

	public List<AttachmentMailData> getAttachMailList() {
		// Gives an empty list rather than null when the field was absent from the JSON.
		return attachMailList == null ? Collections.<AttachmentMailData>emptyList() : attachMailList;
	}

    public List<AttachInfo> getAttachInfoList(int folderSN) {
        List<AttachInfo> attachInfoList = new ArrayList<AttachInfo>();
        // When Utils.isEmpty reports no mails, the result is the immutable Collections.emptyList,
        // so callers must not add to it.
        if (Utils.isEmpty(attachMailList)) {
			attachInfoList = Collections.emptyList();
		} else {
			/**
			 * 첨부 메일마다 AttachInfo 리스트를 가지고 와서
			 * 하나의 리스트에 add
			 */
			for (AttachmentMailData attachMailData : attachMailList) {
				attachInfoList.addAll(attachMailData.getAttachInfoList(folderSN));
			}
		}
        return attachInfoList;
    }

}
