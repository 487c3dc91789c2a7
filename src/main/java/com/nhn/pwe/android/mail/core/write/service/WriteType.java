/*
 * Maps each compose mode to a string key. find returns the constant whose key equals the value
 * exactly, case-sensitively, and returns null for an unknown or null value.
 */
package com.nhn.pwe.android.mail.core.write.service;

import org.apache.commons.lang3.StringUtils;

public enum  WriteType {
	TYPE_NEW("new"),
	TYPE_REPLY("reply"),
	TYPE_REPLY_ALL("replyAll"),
	TYPE_FORWARD("forward"),
	TYPE_DRAFT("draft");

	private final String stringValue;

	WriteType(String stringValue) {
		this.stringValue = stringValue;
	}

	public String getStringValue() {
		return stringValue;
	}

	public static WriteType find(String value) {
		for (WriteType writeType : WriteType.values()) {
			if (StringUtils.equals(value, writeType.getStringValue())) {
				return writeType;
			}
		}
		return null;
	}
}
