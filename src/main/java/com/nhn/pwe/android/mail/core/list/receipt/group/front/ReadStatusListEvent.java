/*
 * Event types posted on the event bus between the read-status view and presenter; only
 * LoadProfileImageEvent carries data, one address string.
 */
package com.nhn.pwe.android.mail.core.list.receipt.group.front;

public interface ReadStatusListEvent {

	public class LoadAndSyncReadStatusListEvent {
	}
	
	public class SyncReadStatusListEvent {
	}
	
	public class LoadMoreReadStatusListEvent {
	}
	
	public class LoadProfileImageEvent {
		public String address;
		
		public LoadProfileImageEvent(String address) {
			this.address = address;
		}
	}
	
}
