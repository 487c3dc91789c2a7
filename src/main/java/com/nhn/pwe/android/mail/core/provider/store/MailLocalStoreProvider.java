/*
 * Hands out one shared instance of each local store: folders, read view, mail list, phone
 * contacts, conversation groups and items, search, sending, pending work, attachments and sender
 * list. Each store sits in its own holder class, so it is built only when its getter is first
 * called, and the JVM runs that construction once. Every store except the phone contacts store is
 * built from the database selector and account service returned at that moment. The phone contacts
 * store needs ContextProvider initialized first.
 */
package com.nhn.pwe.android.mail.core.provider.store;

import com.nhn.pwe.android.mail.core.common.database.DatabaseSelectorProvider;
import com.nhn.pwe.android.mail.core.common.service.contact.store.PhoneContactsStore;
import com.nhn.pwe.android.mail.core.common.service.login.AccountServiceProvider;
import com.nhn.pwe.android.mail.core.common.service.pending.PendingLocalStore;
import com.nhn.pwe.android.mail.core.common.service.send.MailSendingLocalStore;
import com.nhn.pwe.android.mail.core.folder.store.MailFolderLocalStore;
import com.nhn.pwe.android.mail.core.list.attach.store.AttachmentLocalStore;
import com.nhn.pwe.android.mail.core.list.conversation.group.store.ConversationLocalStore;
import com.nhn.pwe.android.mail.core.list.conversation.item.store.ConversationItemLocalStore;
import com.nhn.pwe.android.mail.core.list.mail.store.MailListLocalStore;
import com.nhn.pwe.android.mail.core.list.search.store.MailSearchLocalStore;
import com.nhn.pwe.android.mail.core.list.sender.group.store.SenderListLocalStore;
import com.nhn.pwe.android.mail.core.provider.ContextProvider;
import com.nhn.pwe.android.mail.core.read.store.MailReadLocalStore;

public class MailLocalStoreProvider {

	/**
	 * If either provider throws here, this holder fails to initialize and every later getter call
	 * throws NoClassDefFoundError rather than retrying.
	 */
	private static class MailFolderLocalStoreHolder {
		private static MailFolderLocalStore INSTANCE = new MailFolderLocalStore(
			DatabaseSelectorProvider.getDatabaseSelector(), AccountServiceProvider.getAccountService());
	}

	public static MailFolderLocalStore getMailFolderLocalStore() {

		return MailFolderLocalStoreHolder.INSTANCE;
	}

	private static class MailReadLocalStoreHolder {
		/**
		 * Each holder makes its own calls to both providers; whether they hand back shared objects
		 * is decided by those providers.
		 */
		private static MailReadLocalStore INSTANCE = new MailReadLocalStore(
			DatabaseSelectorProvider.getDatabaseSelector(), AccountServiceProvider.getAccountService());
	}

	public static MailReadLocalStore getMailReadLocalStore() {

		return MailReadLocalStoreHolder.INSTANCE;
	}

	private static class MailListLocalStoreHolder {
		private static MailListLocalStore INSTANCE = new MailListLocalStore(
			DatabaseSelectorProvider.getDatabaseSelector(), AccountServiceProvider.getAccountService());
	}

	public static MailListLocalStore getMailListLocalStore() {

		return MailListLocalStoreHolder.INSTANCE;
	}

	private static class PhoneContactsStoreHolder {
		/**
		 * Built from the Context rather than the database, so ContextProvider.intialize must have
		 * run before the first call.
		 */
		private static final PhoneContactsStore INSTANCE = new PhoneContactsStore(ContextProvider.getContext());
	}

	public static PhoneContactsStore getPhoneContactsStore() {

		return PhoneContactsStoreHolder.INSTANCE;
	}

	private static class ConversationGroupLocalStoreHolder {
		private static ConversationLocalStore INSTANCE = new ConversationLocalStore(
			DatabaseSelectorProvider.getDatabaseSelector(), AccountServiceProvider.getAccountService());
	}

	public static ConversationLocalStore getConversationGroupLocalStore() {

		return ConversationGroupLocalStoreHolder.INSTANCE;
	}

	private static class ConversationItemLocalStoreHolder {
		/**
		 * This field is spelled INSTNACE, and the getter below reads that exact name.
		 */
		private static ConversationItemLocalStore INSTNACE = new ConversationItemLocalStore(
			DatabaseSelectorProvider.getDatabaseSelector(), AccountServiceProvider.getAccountService());
	}

	public static ConversationItemLocalStore getConversationItemLocalStore() {

		return ConversationItemLocalStoreHolder.INSTNACE;
	}

	private static class MailSearchLocalStoreHolder {
		private static MailSearchLocalStore INSTANCE = new MailSearchLocalStore(
			DatabaseSelectorProvider.getDatabaseSelector(), AccountServiceProvider.getAccountService());

	}

	public static MailSearchLocalStore getMailSearchLocalStore() {

		return MailSearchLocalStoreHolder.INSTANCE;
	}

	private static class MailSendingLocalStoreHolder {

		private static MailSendingLocalStore INSTANCE = new MailSendingLocalStore(
			DatabaseSelectorProvider.getDatabaseSelector(), AccountServiceProvider.getAccountService());
	}

	public static MailSendingLocalStore getMailSendingLocalStore() {

		return MailSendingLocalStoreHolder.INSTANCE;
	}

	private static class PendingLocalStoreHolder {

		/**
		 * The pending and sending stores are separate instances even though both take the same two
		 * arguments.
		 */
		private static PendingLocalStore INSTANCE = new PendingLocalStore(
				DatabaseSelectorProvider.getDatabaseSelector(), AccountServiceProvider.getAccountService());
	}

	public static PendingLocalStore getPendingLocalStore() {

		return PendingLocalStoreHolder.INSTANCE;
	}

	private static class MailAttachLocalStoreHolder {
		private static AttachmentLocalStore INSTANCE = new AttachmentLocalStore(
			DatabaseSelectorProvider.getDatabaseSelector(), AccountServiceProvider.getAccountService());
	}

	public static AttachmentLocalStore getMailAttachmentLocalStore() {

		return MailAttachLocalStoreHolder.INSTANCE;
	}

	private static class SenderListLocalStoreHolder {
		/**
		 * Built the same way as the other database-backed stores, on the first
		 * getSenderListLocalStore call.
		 */
		private static SenderListLocalStore INSTANCE = new SenderListLocalStore(
				DatabaseSelectorProvider.getDatabaseSelector(), AccountServiceProvider.getAccountService());
	}

	public static SenderListLocalStore getSenderListLocalStore() {

		return SenderListLocalStoreHolder.INSTANCE;
	}
}
