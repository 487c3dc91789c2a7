/*
 * Event types posted on the bus to the presenter's @Subscribe handlers; only the per-recipient
 * event carries data.
 */
package com.nhn.pwe.android.mail.core.list.receipt.item.front;

public interface ReadStatusDetailEvent {
	class LoadRemoteReadStatusDetailEvent {
	}

	class RetrieveMailEvent {
	}

	class RetrieveMailFromRecipientEvent {
		public String messageId;
		public String recipientAddress;

		public RetrieveMailFromRecipientEvent(String messageId, String recipientAddress) {
			this.messageId = messageId;
			this.recipientAddress = recipientAddress;
		}
	}

	class OpenMail {
	}
}
