package com.nhn.pwe.android.mail.core.write.model;

import com.nhn.pwe.android.mail.core.common.model.AttachmentType;

///////////////////////////////////////////////////////////////////////////////
/// Attachment에 추가할 항목이 생겼을 때 해당 항목을 Editor에 alert하기 위함. 
/// 즉, Write 화면의 첨부하기 영역에 새롭게 추가된 항목을 Editor에서는 alert 하기 위함
///////////////////////////////////////////////////////////////////////////////
public class AddAttachmentItem {

	/**
	 * Event sent to the editor when the attach area gains an item. It carries the server id, local
	 * path, position and type.
	 */
	private String attachID;
	private String storedPath;
	private int attachmentIndex;
	private AttachmentType attachmentType;
	
	/**
	 * Values are fixed at construction and there are no setters.
	 */
	public AddAttachmentItem(String attachID, String storedPath, int attachmentIndex, AttachmentType attachmentType) {
		this.attachID = attachID;
		this.storedPath = storedPath;
		this.attachmentIndex = attachmentIndex;
		this.attachmentType = attachmentType;
	}
	
	public String getAttachID() {
		return attachID;
	}

	public String getStoredPath() {
		return storedPath;
	}

	public int getAttachmentIndex() {
		return attachmentIndex;
	}
	
	public AttachmentType getAttachmentType() {
		return attachmentType;
	}
}
