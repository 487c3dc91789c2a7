/*
 * Event types for the search screen. Nested classes in an interface are implicitly public and
 * static; only the mail search and history delete events carry data.
 */
package com.nhn.pwe.android.mail.core.list.search.front;

import com.nhn.pwe.android.mail.core.list.search.model.SearchHistoryModel;

public interface MailSearchEvent {
	static class SearchMailsEvent {
		/**
		 * The search to run; the other search events carry no fields.
		 */
		public SearchHistoryModel.SearchHistoryDataElements searchHistoryData;

		public SearchMailsEvent(SearchHistoryModel.SearchHistoryDataElements searchHistoryData) {
			this.searchHistoryData = searchHistoryData;
		}
	}

	static class SearchMoreMailEvent {
	}

	static class RefreshSearchResultEvent {
	}

	static class SearchHistoryEvent {
	}

	static class SearchHistoryDeleteEvent {
		public int historySN;
		public SearchHistoryDeleteEvent(int historySN) {
			this.historySN = historySN;
		}
	}

	static class AddHistoryCurrentSessionEvent {
	}

	static class ClearSessionEvent {
	}
}
