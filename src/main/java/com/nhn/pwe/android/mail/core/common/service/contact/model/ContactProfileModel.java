/*
 * Mutable holder for a contact's domain id, thumbnail URL and photo content. These are the same
 * three values ContactInfoModel exposes via getDomainId, getPhotoThumbnailUrl and getPhotoContent.
 */
package com.nhn.pwe.android.mail.core.common.service.contact.model;

public class ContactProfileModel {

	private int domainId;
	private String thumbUrl;
	private String photoContent;

	/**
	 * Leaves domainId 0 and both strings null until the setters run.
	 */
	public ContactProfileModel() {
	}

	public ContactProfileModel(int domainId, String thumbUrl, String photoContent) {
		this.domainId = domainId;
		this.thumbUrl = thumbUrl;
		this.photoContent = photoContent;
	}

	public int getDomainId() {
		return domainId;
	}

	public String getThumbUrl() {
		return thumbUrl;
	}

	public String getPhotoContent() {
		return photoContent;
	}

	public void setDomainId(int domainId) {
		this.domainId = domainId;
	}

	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}

	public void setPhotoContent(String photoContent) {
		this.photoContent = photoContent;
	}

}
