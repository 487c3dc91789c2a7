/*
 * Lists the mail-list filters, each with a fixed integer id. The ids let a filter travel as an
 * int, for example into ListModeFragment.createFragment, and come back through ofId.
 */
package com.nhn.pwe.android.mail.core.activity;

public enum ListFilter {
	FILTER_NONE(0),
	FILTER_UNREAD(1),
	FILTER_MARK(2),
	FILTER_ATTACHMENT(3),
    FILTER_VIP(4);

	private final int id;

	private ListFilter(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	/**
	 * Does a linear scan over values(). An id with no match, such as 5, throws
	 * IllegalArgumentException instead of returning null.
	 */
	public static ListFilter ofId(int filterId) {
		for (ListFilter option : values()) {
			if (option.id == filterId) {
				return option;
			}
		}
		throw new IllegalArgumentException("filterId : " + filterId + " is unsupported.");
	}
}
