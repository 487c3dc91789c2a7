/*
 * Groups the event objects for bulk mail actions as nested classes, which are implicitly public
 * and static inside an interface. Each event carries a set of MailID values plus the flags for its
 * action. Single-mail constructors wrap the id in a new one-element HashSet. Set constructors
 * store the caller's set reference as is, so later changes by the caller are visible through the
 * event.
 */
package com.nhn.pwe.android.mail.core.common.front;

import com.nhn.pwe.android.mail.core.list.mail.model.MailID;

import java.util.HashSet;
import java.util.Set;

public interface MailEvent {

	/**
	 * Requests marking the mails as read when changeToRead is true, and as unread otherwise.
	 */
	class ChangeReadStatusEvent {

		public Set<MailID> checkedIdSet;
		public boolean changeToRead;

		public ChangeReadStatusEvent(int mailSN, String flowId, int folderSN, boolean changeToRead) {
			this.checkedIdSet = new HashSet<MailID>(1);
			this.checkedIdSet.add(new MailID(mailSN, flowId, folderSN));
			this.changeToRead = changeToRead;
		}
		public ChangeReadStatusEvent(MailID mailId, boolean changeToRead){
			this.checkedIdSet = new HashSet<MailID>(1);
			this.checkedIdSet.add(mailId);
			this.changeToRead = changeToRead;
		}
		/**
		 * Keeps the given set reference rather than copying it.
		 */
		public ChangeReadStatusEvent(Set<MailID> checkedIdSet, boolean changeToRead) {
			this.checkedIdSet = checkedIdSet;
			this.changeToRead = changeToRead;
		}
	}

	/**
	 * Same shape as the read-status event, with changeToFlagged as the target flag state.
	 */
	class FlaggedMailListEvent {

		public Set<MailID> checkedIdSet;
		public boolean changeToFlagged;

		public FlaggedMailListEvent(int mailSN, String flowId, int folderSN, boolean changeToFlagged) {
			this.checkedIdSet = new HashSet<MailID>(1);
			this.checkedIdSet.add(new MailID(mailSN, flowId, folderSN));
			this.changeToFlagged = changeToFlagged;
		}
		public FlaggedMailListEvent(MailID mailId, boolean changeToFlagged){
			this.checkedIdSet = new HashSet<MailID>(1);
			this.checkedIdSet.add(mailId);
			this.changeToFlagged = changeToFlagged;
		}
		public FlaggedMailListEvent(Set<MailID> checkedIdSet, boolean changeToFlagged) {
			this.checkedIdSet = checkedIdSet;
			this.changeToFlagged = changeToFlagged;
		}
	}

	/**
	 * Carries the mails and the destination folder number. The continually flag is passed through
	 * unchanged by every constructor.
	 */
	class MoveMailListEvent {

		public Set<MailID> checkedMailSet;
		public int destFolder;
		public boolean continually;

		public MoveMailListEvent(int mailSN, String flowId, int folderSN, int destFolder, boolean continually) {
			this.checkedMailSet = new HashSet<MailID>(1);
			this.checkedMailSet.add(new MailID(mailSN, flowId, folderSN));
			this.destFolder = destFolder;
			this.continually = continually;
		}
		public MoveMailListEvent(MailID mailId, int destFolder, boolean continually){
			this.checkedMailSet = new HashSet<MailID>(1);
			this.checkedMailSet.add(mailId);
			this.destFolder = destFolder;
			this.continually = continually;
		}
		/**
		 * Keeps the given set reference rather than copying it.
		 */
		public MoveMailListEvent(Set<MailID> checkedMailSet, int destFolder, boolean continually) {
			this.checkedMailSet = checkedMailSet;
			this.destFolder = destFolder;
			this.continually = continually;
		}
	}

	class DeleteMailListEvent {

		public Set<MailID> checkedMailSet;

		/**
		 * Defaults to false, which only the set-only constructor leaves unchanged.
		 */
		public boolean reversible = false;

		public DeleteMailListEvent(int mailSN, String flowId, int folderSN, boolean reversible) {
			this.checkedMailSet = new HashSet<MailID>(1);
			this.checkedMailSet.add(new MailID(mailSN, flowId, folderSN));
			this.reversible = reversible;
		}
		public DeleteMailListEvent(MailID checkMailId, boolean reversible) {
			this.checkedMailSet = new HashSet<MailID>(1);
			this.checkedMailSet.add(checkMailId);
			this.reversible = reversible;
		}
		public DeleteMailListEvent(Set<MailID> checkedMailSet) {
			this.checkedMailSet = checkedMailSet;
		}
		public DeleteMailListEvent(Set<MailID> checkedMailSet, boolean reversible){
			this.checkedMailSet = checkedMailSet;
			this.reversible = reversible;
		}
	}

	/**
	 * Holds the selected mails and the spam direction. The three extra report options stay at 0
	 * and false until setSpamReportInfomation is called.
	 */
	class SpamReportEvent {

		public Set<MailID> checkedIDSet;
		public boolean changeToSpammed;
		public int spamModeType;
		public boolean rejectCheck;
		public boolean autoMove;

		/**
		 * There is no single MailID constructor here, unlike the other events.
		 */
		public SpamReportEvent(int mailSN, String flowId, int folderSN, boolean changeToSpammed) {
			this.checkedIDSet = new HashSet<MailID>(1);
			this.checkedIDSet.add(new MailID(mailSN, flowId, folderSN));
			this.changeToSpammed = changeToSpammed;
		}

		public SpamReportEvent(Set<MailID> checkedIDSet, boolean changeToSpammed) {
			this.checkedIDSet = checkedIDSet;
			this.changeToSpammed = changeToSpammed;
		}
		
		public void setSpamReportInfomation(int spamModeType, boolean rejectCheck, boolean autoMove) {
			this.spamModeType = spamModeType;
			this.rejectCheck = rejectCheck;
			this.autoMove = autoMove;
		}
	}
}
