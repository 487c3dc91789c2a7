package com.nhn.pwe.android.mail.core.list.mail.front;

import java.util.HashSet;
import java.util.Set;

public interface MailListEvent {
	class LoadMoreMailListEvent {
	}

	class SyncMailListEvent {
	}

	class RefreshMailListEvent {
	}

	/**
	 * Asks for a refresh only if the current folder is in folderSNSet.
	 */
	class RefreshIfMatchedEvent {
		public Set<Integer> folderSNSet;
		public boolean needResync;

		public RefreshIfMatchedEvent(int folderSN, boolean needResync) {
			folderSNSet = new HashSet<Integer>();
			folderSNSet.add(folderSN);

			this.needResync = needResync;
		}

		/**
		 * The given set is stored as is. Later changes the caller makes to it show up in
		 * isMatched.
		 */
		public RefreshIfMatchedEvent(Set<Integer> folderSNSet, boolean needResync) {
			this.folderSNSet = folderSNSet;
			this.needResync = needResync;
		}

		public boolean isMatched(int folderSN) {
			return folderSNSet.contains(folderSN);
		}
	}

	class ResendingMailEvent {
		public int mailSN;

		public ResendingMailEvent(int mailSN) {
			this.mailSN = mailSN;
		}
	}

	class CancelSendingMailEvent {
		public int mailSN;

		public CancelSendingMailEvent(int mailSN) {
			this.mailSN = mailSN;
		}
	}
}
