/*
 * Asks the server to mark mails from chosen senders in one folder as read, and resynchronizes
 * folders when the server reports success. Both constructors feed a shared init, one taking an
 * address set and one wrapping a single address in a new set. The background step turns the folder
 * number and address set into the string parameters the remote store expects, sends one request,
 * and returns the server's Result unchanged.
 */
package com.nhn.pwe.android.mail.core.list.sender.group.service;

import com.nhn.pwe.android.mail.core.common.base.MailTask;
import com.nhn.pwe.android.mail.core.common.exception.MailException;
import com.nhn.pwe.android.mail.core.common.model.Result;
import com.nhn.pwe.android.mail.core.common.service.login.AccountService;
import com.nhn.pwe.android.mail.core.folder.service.FolderSynchronizer;
import com.nhn.pwe.android.mail.core.folder.store.MailFolderLocalStore;
import com.nhn.pwe.android.mail.core.folder.store.MailFolderRemoteStore;
import com.nhn.pwe.android.mail.core.list.common.MailArrangeTaskUtil;
import com.nhn.pwe.android.mail.core.list.sender.group.store.SenderListRemoteStore;

import java.util.HashSet;
import java.util.Set;

/**
 * 보낸사람별 리스트에서 선택한 SenderList를 서버에서 읽음처리하는 태스크
 * 
 */
public class SetRemoteSenderReadStatusTask extends MailTask<Void, Void, Result> {
	/**
	 * Sender addresses whose mails the server request covers.
	 */
	private Set<String> senderAddressSet;
	/**
	 * Read flag given to the constructor and kept on the task.
	 */
	private boolean read;
	private SenderListRemoteStore senderListRemoteStore;
	private int folderSN;
	/**
	 * Built in init from the folder stores and account service; used only after a successful
	 * server call.
	 */
	private FolderSynchronizer folderSynchronizer;

	public SetRemoteSenderReadStatusTask(SenderListRemoteStore senderListRemoteStore,
			MailFolderRemoteStore folderRemoteStore, MailFolderLocalStore folderLocalStore, int folderSN,
			Set<String> senderAddressSet, boolean read, AccountService accountService) {

		init(senderListRemoteStore, folderRemoteStore, folderLocalStore, folderSN, senderAddressSet, read,
				accountService);
	}

	/**
	 * Convenience form for one sender: the address goes into a fresh HashSet, so the rest of the
	 * task sees the same shape as the set constructor.
	 */
	public SetRemoteSenderReadStatusTask(SenderListRemoteStore senderListRemoteStore,
			MailFolderRemoteStore folderRemoteStore, MailFolderLocalStore folderLocalStore, int folderSN,
			String senderAddress, boolean read, AccountService accountService) {
		Set<String> senderAddressSet = new HashSet<String>();
		senderAddressSet.add(senderAddress);
		init(senderListRemoteStore, folderRemoteStore, folderLocalStore, folderSN, senderAddressSet, read,
				accountService);
	}

	/**
	 * Shared by both constructors so the field setup and the synchronizer creation are written
	 * once.
	 */
	private void init(SenderListRemoteStore senderListRemoteStore, MailFolderRemoteStore folderRemoteStore,
			MailFolderLocalStore folderLocalStore, int folderSN, Set<String> senderAddressSet, boolean read,
			AccountService accountService) {
		this.senderListRemoteStore = senderListRemoteStore;

		folderSynchronizer = new FolderSynchronizer(folderRemoteStore, folderLocalStore, accountService);
		this.folderSN = folderSN;
		this.senderAddressSet = senderAddressSet;
		this.read = read;
	}

	@Override
	protected Result doTaskInBackground(Void... params) throws MailException {

		// Folder type, comma-separated sender list and included-folder string are all derived by
		// helper methods from the folder number and address set, in the form the remote call
		// takes.
		String folderType = MailArrangeTaskUtil.getFolderTypeString(folderSN);
		String fromEmails = MailArrangeTaskUtil.getCommaSperatatedSenderString(senderAddressSet);
		String includeFolderSN = MailArrangeTaskUtil.getIncludeFolderSNString(folderSN);

		Result result = senderListRemoteStore.setAsReadSenderMails(folderType, folderSN, fromEmails,
				includeFolderSN);

		// Folders are resynchronized only on success; a failed Result is still returned as is, and
		// a MailException thrown by the request or the sync reaches the task's caller.
		if (result.isSuccess()) {
			folderSynchronizer.synchronize();
		}

		return result;
	}

}
