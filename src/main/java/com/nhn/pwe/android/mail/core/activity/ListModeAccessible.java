/*
 * Gives read-only access to the list's mode state. EMPTY is a default that reports the mode view
 * as hidden, time mode and no filter.
 */
package com.nhn.pwe.android.mail.core.activity;

public interface ListModeAccessible {
	public static final ListModeAccessible EMPTY = new ListModeAccessible() {
		@Override
		public boolean isModeViewVisible() {
			return false;
		}

		@Override
		public ListType getCurrentListType() {
			return ListType.MODE_TIME;
		}

        @Override
        public ListFilter getCurrentListFilter() {
            return ListFilter.FILTER_NONE;
        }
	};

	boolean isModeViewVisible();

	ListType getCurrentListType();

    ListFilter getCurrentListFilter();
}
