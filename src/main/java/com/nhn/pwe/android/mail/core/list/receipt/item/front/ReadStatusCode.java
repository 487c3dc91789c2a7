/*
 * Maps the raw per-recipient read-status strings to enum constants, each paired with a display
 * text resource id and a text color resource id. ofValue turns a raw status string plus two
 * scheduling flags into a constant. The detail adapter reads the resource ids to label each
 * recipient row, and the detail screen compares against the raw values to pick its header text and
 * color.
 */
package com.nhn.pwe.android.mail.core.list.receipt.item.front;

import com.nhn.pwe.android.mail.core.R;

import org.apache.commons.lang3.StringUtils;

/**
 * Declaration order matters to ofValue, which scans the constants in this order and returns the
 * first whose value matches.
 */
public enum ReadStatusCode {
	NOT_READ ("NOT_READ", R.string.mailbox_unread, R.color.textItemColor_7A),
	SENDING("SENDING", R.string.maillist_sending, R.color.textItemColor_7A),
	READ("READ", R.string.read_action_read, R.color.textItemColor_7A),
	SEND_FAIL("SEND_FAIL", R.string.popup_sending_failed_title, R.color.textItemColor_7A),
	BEFORE_SEND("BEFORE_SEND", R.string.maillist_before_send_state, R.color.textItemColor_7A),
	/**
	 * ofValue also returns this constant, or BEFORE_SEND_WAITING below, for a plain BEFORE_SEND
	 * value when the reserved or waiting flag is set.
	 */
	BEFORE_SEND_RESERVED("BEFORE_SEND_RESERVED", R.string.receipt_notification_dsn950, R.color.textItemColor_7A),
	BEFORE_SEND_WAITING("BEFORE_SEND_WAITING", R.string.receipt_notification_dsn850, R.color.textItemColor_7A),
	CANCEL_RESERVATION ("CANCEL_RESERVATION", R.string.maillist_cancel_reserved_mail, R.color.textItemColor_7A),
	CANCEL_DELAY("CANCEL_DELAY", R.string.maillist_cancel_stanby_mail, R.color.textItemColor_7A),
	CANCEL_SEND("CANCEL_SEND", R.string.noti_cancel_sending, R.color.textItemColor_7A), // 발송 취소
	CANCEL_SEND_FAIL("CANCEL_SEND_FAIL", R.string.noti_failed_cancel_sending, R.color.textItemColor_7A), //발송 취소 실패
	TEXT("TEXT", R.string.read_texttype_mail, R.color.textItemColor_7A),
	RECEIVE_BLOCKED("RECEIVE_BLOCKED", R.string.read_block_receive, R.color.textItemColor_7A), // blocked
	/**
	 * The only constant whose color is not textItemColor_7A, so its label stands out from the
	 * other statuses.
	 */
	EXCEED_QUOTA ("EXCEED_QUOTA", R.string.read_exceed_quota, R.color.mailListConfidential), // quota excedded. 

	/**
	 * Fallback that ofValue returns when nothing matches.
	 */
	NOT_AVAILABLE("NOT_AVAILABLE", R.string.read_unavailable_state, R.color.textItemColor_7A); 

	private final String stringValue;
	private int stringResourceId;
	private int colorResourceId;
	
	private ReadStatusCode(String stringValue, int stringResourceId, int colorResourceId) {
		this.stringValue = stringValue;
		this.stringResourceId = stringResourceId;
		this.colorResourceId = colorResourceId;
	}
	
	public String getValue() {
		return stringValue;
	}
	
	public int getStringResourceId() {
		return stringResourceId;
	}
	
	public int getColorResourceId() {
		return colorResourceId;
	}
	
	/**
	 * Matching is exact and case-sensitive through StringUtils.equals, so a null value matches no
	 * constant. The flags only refine BEFORE_SEND, and reserved wins over waiting. For example,
	 * ("BEFORE_SEND", true, true) gives BEFORE_SEND_RESERVED, ("BEFORE_SEND", false, true) gives
	 * BEFORE_SEND_WAITING, and ("READ", true, false) gives READ with the flags ignored.
	 */
	public static ReadStatusCode ofValue(String value, boolean sendReserved, boolean sendWaiting) {
		ReadStatusCode[] values = ReadStatusCode.values();
		for(ReadStatusCode statusCode : values){
			if(StringUtils.equals(statusCode.stringValue, value)){
				if(StringUtils.equals(statusCode.stringValue, BEFORE_SEND.getValue())) {
					if(sendReserved)statusCode = BEFORE_SEND_RESERVED;
					else if(sendWaiting)statusCode = BEFORE_SEND_WAITING;
				} 
				return statusCode;
			}
			
		}
		
		// Reached for null, unknown or differently cased values, such as "read".
		return NOT_AVAILABLE;
	}
}
