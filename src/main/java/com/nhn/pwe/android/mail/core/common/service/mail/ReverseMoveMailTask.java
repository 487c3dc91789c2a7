/*
 * Undoes a move of mails. The checked mails are grouped by the folder serial number each one still
 * carries, and every mail in a group is relabelled with originDestFolder. Then, on the UI thread,
 * each group is moved back through the mail service to the folder it was keyed under. When each
 * local move finishes, an event naming both folders is posted so views showing either folder can
 * refresh.
 */
package com.nhn.pwe.android.mail.core.common.service.mail;

import com.nhn.pwe.android.mail.core.activity.FragmentsEvent;
import com.nhn.pwe.android.mail.core.common.base.UIEventDispatcher;
import com.nhn.pwe.android.mail.core.common.service.undo.Reversible;
import com.nhn.pwe.android.mail.core.common.utils.UIUtils;
import com.nhn.pwe.android.mail.core.list.mail.model.MailID;
import com.nhn.pwe.android.mail.core.provider.store.MailServiceProvider;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ReverseMoveMailTask implements Reversible {

	/**
	 * Mails to restore; reverseInBackground overwrites each one's folderSN in place, so the
	 * objects the caller handed in are changed.
	 */
	private Set<MailID> checkedMailSet;
	private int originDestFolder;
	private boolean markAsPending;
	private boolean fromConveration;

	public ReverseMoveMailTask(Set<MailID> checkedMailSet,
			int originDestFolder, boolean markAsPending, boolean fromConversation) {
		super();
		this.checkedMailSet = checkedMailSet;
		this.originDestFolder = originDestFolder;
		this.markAsPending = markAsPending;
		this.fromConveration = fromConversation;
	}

	@Override
	public String describeReversible() {
		return "Reverse move mails";
	}

	@Override
	public boolean reverseInBackground() {
		// Grouping must happen before folderSN is overwritten below, because the keys are the
		// folders the mails go back to; for example, a and b in folder 3, c in folder 5 and
		// originDestFolder 9 give groups 3 and 5, each later moved out of 9.
		Map<Integer, Set<MailID>> splittedMap = splitListByFolderSN(checkedMailSet);
		Set<Integer> folderSNSet = splittedMap.keySet();
		for (final int folderSN : folderSNSet) {
			final Set<MailID> mailIDs = splittedMap.get(folderSN);
			for (MailID mailID : mailIDs) {
				mailID.setFolderSN(originDestFolder);
			}
			UIUtils.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					executeMoveMail(mailIDs, folderSN, markAsPending, false, fromConveration);

				}
			});
		}
		// Returns true as soon as the moves are queued on the UI thread, before any of them has
		// run or reported a result.
		return true;
	}

	private void executeMoveMail(Set<MailID> mailIds, final int folderSN, boolean markAsPending, boolean reversible,
			boolean fromConversation) {
		MailServiceProvider.getMailService().moveMailAndSync(mailIds, folderSN, markAsPending, reversible,
				fromConversation, false, new MailServiceCallback() {

					@Override
					public void onLocalMoveDone(int taskId, Set<MailID> checkedIdSet, int destFolderSN) {
						Set<Integer> changedFolderSNSet = new HashSet<Integer>();
						changedFolderSNSet.add(originDestFolder);
						changedFolderSNSet.add(folderSN);
						UIEventDispatcher.getInstance().post(
								new FragmentsEvent.FolderDataChangedEvent(changedFolderSNSet));
					}
				});

	}

	@Override
	public void postReverseResult(boolean succeed) {

	}

	private Map<Integer, Set<MailID>> splitListByFolderSN(Set<MailID> checkedMailSet) {
		Map<Integer, Set<MailID>> splittedMap = new HashMap<Integer, Set<MailID>>();
		for (MailID mailId : checkedMailSet) {
			if (splittedMap.containsKey(mailId.getFolderSN())) {
				splittedMap.get(mailId.getFolderSN()).add(mailId);
			} else {
				Set<MailID> mailIdSet = new HashSet<MailID>();
				mailIdSet.add(mailId);
				splittedMap.put(mailId.getFolderSN(), mailIdSet);
			}
		}
		return splittedMap;
	}

}
