/*
 * Marks every locally stored mail from the chosen senders in one folder as read or unread, then
 * refreshes mail counts. The count updaters passed in are wrapped in one chain, which is prepared
 * before the store write and updated after it.
 */
package com.nhn.pwe.android.mail.core.list.sender.group.service;

import com.nhn.pwe.android.mail.core.common.base.MailTask;
import com.nhn.pwe.android.mail.core.common.exception.MailException;
import com.nhn.pwe.android.mail.core.common.service.sync.MailCountUpdatable;
import com.nhn.pwe.android.mail.core.common.service.sync.MailCountUpdaterChain;
import com.nhn.pwe.android.mail.core.list.mail.store.MailListLocalStore;

import java.util.Set;

/**
 * 보낸사람별 리스트에서 선택한 SenderList를 읽고읽지않음처리하는 태스크
 * 
 */
public class SetLocalSenderReadStatusTask extends MailTask<Void, Void, Void> {
	private int folderSN;
	private Set<String> senders;
	private boolean read;
	private MailListLocalStore mailListLocalStore;
	private MailCountUpdaterChain mailCountUpdaterChain;

	public SetLocalSenderReadStatusTask(MailListLocalStore mailListLocalStore, int folderSN,
			Set<String> senders, boolean read, MailCountUpdatable... countUpdatables) {
		this.folderSN = folderSN;
		this.senders = senders;
		this.read = read;
		this.mailListLocalStore = mailListLocalStore;
		// The varargs updaters become a single chain, so the background step drives all of them
		// together.
		mailCountUpdaterChain = MailCountUpdaterChain.create(countUpdatables);
	}

	@Override
	protected Void doTaskInBackground(Void... params) throws MailException {

		// Preparing the chain before the store write, then applying the read change and calling
		// update after it, keeps the count work on both sides of the change; moving these calls
		// would leave the chain out of step with the store.
		mailCountUpdaterChain.prepare();
        mailListLocalStore.updateReadStatus(folderSN, senders, read);
        mailCountUpdaterChain.applyChangeReadStatusOperation(read);
        mailCountUpdaterChain.update();
		// The task's result type is Void, so null is its only result.
		return null;
	}

}
