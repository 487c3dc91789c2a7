/*
 * Pairs a Bitmap with the domain id and thumbnail URL it belongs to. Values are set only in the
 * constructor, and there are no setters.
 */
package com.nhn.pwe.android.mail.core.common.service.contact.model;

import android.graphics.Bitmap;

public class ContactProfileResult {

	Bitmap bitmap;
	int domainId;
	String thumbUrl;

	public ContactProfileResult(Bitmap bitmap, int domainId, String thumbUrl) {
		this.bitmap = bitmap;
		this.domainId = domainId;
		this.thumbUrl = thumbUrl;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public int getDomainId() {
		return domainId;
	}

	public String getThumbUrl() {
		return thumbUrl;
	}
}
