package com.nhn.pwe.android.mail.core.write.model;

import com.nhn.pwe.android.mail.core.common.model.AttachmentType;

///////////////////////////////////////////////////////////////////////////////
/// Attachment에 삭제할 항목이 생겼을 때 해당 항목을 Editor에 alert하기 위함. 
/// 즉, Write 화면의 첨부하기 영역에서 해당 항목을 삭제했을 때
/// Editor에서는 alert 받음.
///////////////////////////////////////////////////////////////////////////////
public class DeleteAttachmentItem {
	
	/**
	 * Event sent to the editor when an item is removed from the attach area. There is no stored
	 * path, unlike AddAttachmentItem.
	 */
	private String attachID;
	private int attachmentIndex;
	private AttachmentType attachmentType;
	
	public DeleteAttachmentItem(String attachID, int attachmentIndex, AttachmentType attachmentType) {
		this.attachID = attachID;
		this.attachmentIndex = attachmentIndex;
		this.attachmentType = attachmentType;
	}
	
	public String getAttachID() {
		return attachID;
	}

	public int getAttachmentIndex() {
		return attachmentIndex;
	}

	public AttachmentType getAttachmentType() {
		return attachmentType;
	}
}
