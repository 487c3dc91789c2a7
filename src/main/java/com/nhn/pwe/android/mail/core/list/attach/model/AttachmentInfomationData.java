/*
 * Mutable holder that pairs an attachment's content serial number with its thumbnail bitmap,
 * content type, file name and an offset. Every field is set through the constructor and can later
 * be replaced through its setter.
 */
package com.nhn.pwe.android.mail.core.list.attach.model;

import android.graphics.Bitmap;

/**
 * Attachment Information Data
 */
public class AttachmentInfomationData {

	/** 첨부파일 번호 */
	private int contentSN;
	/** 썸네일 이미지 */
	private Bitmap thumbnail;
	/**
	 * Stored and returned as given; nothing in this class reads or checks it.
	 */
	private int contentOffset;
	/** content type */
	private String contentType;
	/** 파일 이름 */
	private String fileName;

	public AttachmentInfomationData(int contentSN, Bitmap thumbnail, int contentOffset, String contentType,
			String fileName) {
		this.contentSN = contentSN;
		// Keeps the Bitmap reference itself, so a change made to that bitmap elsewhere is seen
		// through getThumbnail.
		this.thumbnail = thumbnail;
		this.contentOffset = contentOffset;
		this.contentType = contentType;
		this.fileName = fileName;
	}
	
	
	public int getContentSN() {
		return contentSN;
	}
	public void setContentSN(int contentSN) {
		this.contentSN = contentSN;
	}
	public Bitmap getThumbnail() {
		return thumbnail;
	}
	public void setThumbnail(Bitmap thumbnail) {
		this.thumbnail = thumbnail;
	}
	public int getContentOffset() {
		return contentOffset;
	}
	public void setContentOffset(int contentOffset) {
		this.contentOffset = contentOffset;
	}
	public String getContentType() {
		return contentType;
	}
	public void setContentType(String contentType) {
		this.contentType = contentType;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

}
