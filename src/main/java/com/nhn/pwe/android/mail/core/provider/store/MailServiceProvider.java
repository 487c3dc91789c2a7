/*
 * Exposes each mail-layer service as a lazily created singleton through static getters. Each
 * getter reads INSTANCE from its own nested holder class. The JVM initializes a holder only on
 * that first read and does so once, under its class-initialization lock, so construction is
 * deferred and thread-safe without explicit locking. Holder initializers fetch their collaborators
 * from MailLocalStoreProvider, MailRemoteStoreProvider, AccountServiceProvider and ContextProvider
 * at that moment, so anything those providers need must be ready before the first call for a
 * service. Remote stores come from MailRemoteStoreProvider's per-class cache, so services asking
 * for the same store class share one instance.
 */
package com.nhn.pwe.android.mail.core.provider.store;

import com.nhn.pwe.android.core.mail.appwidget.service.MailAppWidgetService;
import com.nhn.pwe.android.mail.core.common.service.contact.service.ContactApiService;
import com.nhn.pwe.android.mail.core.common.service.login.AccountServiceProvider;
import com.nhn.pwe.android.mail.core.common.service.mail.MailService;
import com.nhn.pwe.android.mail.core.common.service.pending.PendingCommandService;
import com.nhn.pwe.android.mail.core.common.service.undo.ReverseService;
import com.nhn.pwe.android.mail.core.folder.service.MailFolderService;
import com.nhn.pwe.android.mail.core.list.attach.service.AttachmentService;
import com.nhn.pwe.android.mail.core.list.conversation.group.service.ConversationService;
import com.nhn.pwe.android.mail.core.list.mail.service.MailListService;
import com.nhn.pwe.android.mail.core.list.receipt.item.service.ReadStatusService;
import com.nhn.pwe.android.mail.core.list.search.service.MailSearchService;
import com.nhn.pwe.android.mail.core.list.sender.group.service.SenderListService;
import com.nhn.pwe.android.mail.core.provider.ContextProvider;
import com.nhn.pwe.android.mail.core.read.service.MailReadService;
import com.nhn.pwe.android.mail.core.setting.service.MailSettingService;
import com.nhn.pwe.android.mail.core.write.service.MailWriteService;

/**
 * MailService 인스턴스를 반환하는 서비스 제공자
 */
public class MailServiceProvider {

    /**
     * If a holder's initializer throws, for example when a remote store class is rejected, the
     * first call fails with ExceptionInInitializerError. Every later call to the same getter then
     * fails with NoClassDefFoundError, with no retry.
     */
    public static MailListService getMailListService() {
        return MailListServiceHolder.INSTANCE;
    }

    public static MailFolderService getMailFolderService() {
        return MailFolderServiceHolder.INSTANCE;
    }

    public static MailReadService getMailReadService() {
        return MailReadServiceHolder.INSTANCE;
    }

    public static ContactApiService getContactApiService() {
        return ContactServiceHolder.INSTANCE;
    }

    public static MailService getMailService() {
        return MailServiceHolder.INSTANCE;
    }

    public static ConversationService getConversationService() {
        return ConversationServiceHolder.INSTANCE;
    }

    public static MailSearchService getMailSearchService() {
        return MailSearchServiceHolder.INSTANCE;
    }

    public static SenderListService getSenderListService() {
        return SenderListServiceHolder.INSTANCE;
    }

    public static MailWriteService getMailWriteService() {
        return MailWriteServiceHolder.INSTANCE;
    }

    public static AttachmentService getAttachmentService() {
        return AttachmentServiceHolder.INSTANCE;
    }

    public static ReadStatusService getReadStatusService() {
        return ReadStatusServiceHolder.INSTANCE;
    }

    public static MailSettingService getMailSettingService() {
        return MailSettingServiceHolder.INSTANCE;
    }

    public static ReverseService getReverseService() {
        return ReverseServiceHolder.INSTANCE;
    }

    public static MailAppWidgetService getWidgetService() {
        return MailAppWidgetServiceHolder.INSTANCE;
    }

    public static PendingCommandService getPendingCommandService() {
        return PendingCommandServiceHolder.INSTANCE;
    }

    /**
     * Pairs the pending local store with the mail-list local and remote stores. The remote list
     * store is the same cached object the list, read-status, sender-list and mail services
     * receive.
     */
    public static class PendingCommandServiceHolder {
        private static final PendingCommandService INSTANCE = new PendingCommandService(
                MailLocalStoreProvider.getPendingLocalStore(),
                MailLocalStoreProvider.getMailListLocalStore(),
                MailRemoteStoreProvider.getMailListRemoteStore());
    }

    /**
     * Built only from local stores, so first use triggers no remote store creation.
     */
    public static class MailAppWidgetServiceHolder {
        private static final MailAppWidgetService INSTANCE = new MailAppWidgetService(
                MailLocalStoreProvider.getMailFolderLocalStore(),
                MailLocalStoreProvider.getMailListLocalStore());
    }

    /**
     * Takes no collaborators, so its initialization touches no other provider.
     */
    public static class ReverseServiceHolder {
        private static final ReverseService INSTANCE = new ReverseService();
    }

    /**
     * ContextProvider.getContext() is called once, when this holder initializes, so a context must
     * be available before the first getMailSettingService call.
     */
    public static class MailSettingServiceHolder {
        private static final MailSettingService INSTANCE = new MailSettingService(
                MailRemoteStoreProvider.getLoginStore(),
                MailRemoteStoreProvider.getMailSettingRemoteStore(),
                AccountServiceProvider.getAccountService(),
                ContextProvider.getContext());
    }

    /**
     * Combines two remote stores: the shared mail-list store for list operations and the
     * read-status store.
     */
    public static class ReadStatusServiceHolder {
        private static final ReadStatusService INSTANCE = new ReadStatusService(
                MailLocalStoreProvider.getMailListLocalStore(),
                MailRemoteStoreProvider.getMailListRemoteStore(),
                MailRemoteStoreProvider.getReadStatusRemoteStore(),
                MailLocalStoreProvider.getMailAttachmentLocalStore());
    }

    /**
     * Constructed without arguments, like ReverseService, so it pulls nothing from the store
     * providers here.
     */
    public static class AttachmentServiceHolder {
        private static final AttachmentService INSTANCE = new AttachmentService();
    }

    /**
     * Receives only local stores. Remote write stores are not passed in by this provider.
     */
    public static class MailWriteServiceHolder {
        private static final MailWriteService INSTANCE = new MailWriteService(
                MailLocalStoreProvider.getMailListLocalStore(),
                MailLocalStoreProvider.getMailAttachmentLocalStore());
    }

    /**
     * Has the widest set of collaborators. First use initializes the sender-list, mail-list and
     * folder remote stores if no earlier caller has already cached them.
     */
    public static class SenderListServiceHolder {
        private static final SenderListService INSTANCE =
                new SenderListService(
                        MailLocalStoreProvider.getSenderListLocalStore(),
                        MailRemoteStoreProvider.getSenderListRemoteStore(),
                        MailLocalStoreProvider.getMailListLocalStore(),
                        MailRemoteStoreProvider.getMailListRemoteStore(),
                        MailLocalStoreProvider.getConversationGroupLocalStore(),
                        MailRemoteStoreProvider.getMailFolderRemoteStore(),
                        MailLocalStoreProvider.getMailFolderLocalStore(),
                        MailLocalStoreProvider.getMailAttachmentLocalStore(),
                        AccountServiceProvider.getAccountService());
    }

    /**
     * Search uses the MailSearchRemoteStore wrapper, whose proxy is built from the search
     * interface on the mail adapter.
     */
    public static class MailSearchServiceHolder {
        private static final MailSearchService INSTANCE = new MailSearchService(
                MailLocalStoreProvider.getMailSearchLocalStore(),
                MailRemoteStoreProvider.getMailSearchRemoteStore());
    }

    /**
     * The conversation remote store passed here wraps its own mail-list proxy, separate from the
     * cached MailListRemoteStore.
     */
    public static class ConversationServiceHolder {
        private static final ConversationService INSTANCE = new ConversationService(
                MailLocalStoreProvider.getConversationGroupLocalStore(),
                MailLocalStoreProvider.getConversationItemLocalStore(),
                MailRemoteStoreProvider.getConversationRemoteStore(),
                MailLocalStoreProvider.getMailAttachmentLocalStore(),
                MailRemoteStoreProvider.getMailFolderRemoteStore(),
                MailLocalStoreProvider.getMailFolderLocalStore(),
                AccountServiceProvider.getAccountService());
    }

    /**
     * Apart from the mail-list remote store, every collaborator here is a local store.
     */
    public static class MailServiceHolder {
        private static final MailService INSTANCE = new MailService(
                MailLocalStoreProvider.getMailListLocalStore(),
                MailRemoteStoreProvider.getMailListRemoteStore(),
                MailLocalStoreProvider.getMailFolderLocalStore(),
                MailLocalStoreProvider.getConversationGroupLocalStore(),
                MailLocalStoreProvider.getSenderListLocalStore(),
                MailLocalStoreProvider.getPendingLocalStore());
    }

    /**
     * Besides the contact API store, this service also receives the mail-read remote store and the
     * phone contacts store.
     */
    public static class ContactServiceHolder {
        private static final ContactApiService INSTANCE = new ContactApiService(
                MailRemoteStoreProvider.getContactApiRemoteStore(),
                MailRemoteStoreProvider.getMailReadRemoteStore(),
                MailLocalStoreProvider.getPhoneContactsStore());
    }

    /**
     * Read service pairs a local read store with the Retrofit proxy for MailReadRemoteStore.
     */
    public static class MailReadServiceHolder {
        private static final MailReadService INSTANCE = new MailReadService(
                MailLocalStoreProvider.getMailReadLocalStore(),
                MailRemoteStoreProvider.getMailReadRemoteStore());
    }

    /**
     * Folder service also receives the account service, fetched when this holder initializes.
     */
    public static class MailFolderServiceHolder {
        private static final MailFolderService INSTANCE = new MailFolderService(
                MailLocalStoreProvider.getMailFolderLocalStore(),
                MailRemoteStoreProvider.getMailFolderRemoteStore(),
                AccountServiceProvider.getAccountService());
    }

    /**
     * The list service shares the cached mail-list remote store with the other services above that
     * request it.
     */
    public static class MailListServiceHolder {
        private static final MailListService INSTANCE = new MailListService(
                MailLocalStoreProvider.getMailListLocalStore(),
                MailRemoteStoreProvider.getMailListRemoteStore(),
                MailLocalStoreProvider.getMailAttachmentLocalStore());
    }
}
