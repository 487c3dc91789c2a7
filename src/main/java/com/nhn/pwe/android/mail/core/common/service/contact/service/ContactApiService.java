/*
 * Coordinates contact operations for the mail screens. Each public method builds a MailTask, adds
 * a network or storage precondition, attaches a listener that turns the task outcome into calls on
 * a caller-supplied callback, and then starts the task. Search merges remote results with matching
 * device contacts. A detail lookup that yields nothing may chain into a distribution-list lookup
 * through getDlInfos. The stores given to the constructor are shared by all tasks. The thumbnail
 * cache is created on first use and reused by later thumbnail loads.
 */
package com.nhn.pwe.android.mail.core.common.service.contact.service;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.nhn.pwe.android.mail.core.common.base.MailTask;
import com.nhn.pwe.android.mail.core.common.base.MailTaskPreconditionChecker;
import com.nhn.pwe.android.mail.core.common.constants.MailResultCode;
import com.nhn.pwe.android.mail.core.common.front.EmailAddressValidator;
import com.nhn.pwe.android.mail.core.common.model.Account;
import com.nhn.pwe.android.mail.core.common.model.Address;
import com.nhn.pwe.android.mail.core.common.service.contact.model.ContactProfileResult;
import com.nhn.pwe.android.mail.core.common.service.contact.store.ContactApiRemoteStore;
import com.nhn.pwe.android.mail.core.common.service.contact.store.PhoneContactsStore;
import com.nhn.pwe.android.mail.core.common.service.login.AccountServiceProvider;
import com.nhn.pwe.android.mail.core.common.utils.PermissionUtils;
import com.nhn.pwe.android.mail.core.common.utils.Utils;
import com.nhn.pwe.android.mail.core.folder.service.MailFolderServiceCallback;
import com.nhn.pwe.android.mail.core.profile.front.MailProfilePresenter;
import com.nhn.pwe.android.mail.core.profile.model.DlProfile;
import com.nhn.pwe.android.mail.core.provider.ContextProvider;
import com.nhn.pwe.android.mail.core.read.store.MailReadRemoteStore;
import com.nhn.pwe.android.mail.core.write.service.MailWriteServiceCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ContactApiService {

    /**
     * Used only in syncAddressList, to decide whether a typed keyword is a well-formed address
     * that can be offered as a new contact.
     */
    private EmailAddressValidator emailAddressValidator = new EmailAddressValidator();

    private ContactApiRemoteStore contactRemoteStore;
    private MailReadRemoteStore mailReadRemoteStore;
    private PhoneContactsStore phoneContactsStore;
    /**
     * Stays null until the first getMyProfileThumbnail call creates it. After that, the same cache
     * instance is handed to every later thumbnail task.
     */
    private LruCache<String, Bitmap> thumbnailLruCache;

    /**
     * 500 * 1024 = 512000, passed as the maxSize when the LruCache is constructed.
     */
    private int THUMB_CACHE_SIZE = 500 * 1024;

    public ContactApiService(ContactApiRemoteStore contactRemoteStore,
                             MailReadRemoteStore mailReadRemoteStore,
                             PhoneContactsStore phoneContactsService) {

        this.contactRemoteStore = contactRemoteStore;
        this.mailReadRemoteStore = mailReadRemoteStore;
        this.phoneContactsStore = phoneContactsService;
    }

    /**
     * Asks the remote store for up to 50 matches. The success and failure branches both run
     * syncAddressList, so device contacts and a typed-address entry still reach the callback when
     * the network request fails. The callback always receives the original tag and keyword, so the
     * caller can tell which query a result belongs to.
     */
    public void search(final Object tag, final String keyword,
                       final MailWriteServiceCallback callback) {
        int resultCount = 50;

        SearchContactTask searchContactTask =
                new SearchContactTask(keyword, resultCount, contactRemoteStore);

        searchContactTask.addPrecondition(MailTaskPreconditionChecker.MailTaskPrecondition.PRECONDITION_NETWORK)
                .setOnTaskResultListener(
                new MailTask.OnTaskResultListener<List<Address>>() {

                    @Override
                    public void onTaskResult(int taskId, MailResultCode taskResultCode,
                                             List<Address> addressList) {

                        if (taskResultCode.isSuccess()) {
                            List<Address> localSyncedAddressList =
                                    syncAddressList(keyword, addressList);
                            callback.onSearchContact(tag, keyword, localSyncedAddressList);
                        } else {
                            // On failure, the remote results are replaced by an empty list so that
                            // only local matches are returned.
                            List<Address> localSyncedAddressList =
                                    syncAddressList(keyword, new ArrayList<>());
                            callback.onSearchContact(tag, keyword, localSyncedAddressList);
                        }
                    }
                }).executeTask();
    }

    private List<Address> syncAddressList(String keyword, List<Address> remoteAddressList) {
        Set<PhoneContactsStore.PhoneContactItem> phoneContactList = null;

        // Device contacts are searched only when READ_CONTACTS is granted; otherwise
        // phoneContactList stays null.
        if (PermissionUtils.hasPermissions(android.Manifest.permission.READ_CONTACTS)) {
            phoneContactList = phoneContactsStore.search(keyword);
        }

        if (Utils.isEmpty(phoneContactList)) {
            // A typed address is offered only when the remote search found nothing. Any remote hit
            // suppresses the NEW_CONTACT entry, even when the keyword is a valid address.
            if (remoteAddressList.size() == 0 && emailAddressValidator.isValid(keyword)) {
                // add address typed
                Address newAddress = new Address(null, keyword);

                newAddress.setAddressType(Address.NEW_CONTACT);
                // When the incoming list is empty, the code swaps in a new ArrayList before
                // adding. The add then goes to a fresh list, while a non-empty incoming list is
                // appended to in place.
                if (remoteAddressList.isEmpty()) {
                    remoteAddressList = new ArrayList<>();
                }
                remoteAddressList.add(newAddress);
            }
        } else {
            for (PhoneContactsStore.PhoneContactItem phoneContactItem : phoneContactList) {
                String email = phoneContactItem.getEmail();
                Address newAddress = new Address(phoneContactItem.getName(), email);
                newAddress.setAddressType(Address.DEVICE_CONTACT);

                // The phone number is copied only when the device contact has one, so the address
                // otherwise keeps whatever its constructor set.
                if (phoneContactItem.getPhone() != null) {
                    newAddress.setTelephoneno(phoneContactItem.getPhone());
                }

                if (remoteAddressList.isEmpty()) {
                    remoteAddressList = new ArrayList<>();
                }
                remoteAddressList.add(newAddress);
            }
        }

        return remoteAddressList;
    }

    /**
     * Runs LoadInfoContact, which returns a remote profile or the device lookup result. If that
     * result is null on success, non-Naver app types go on to the distribution-list lookup. The
     * Naver app type instead gets back the address it passed in. A failure code is forwarded
     * together with the original address.
     */
    public void getDetailInfo(final Address address,
                              final MailProfilePresenter.MailProfileCallback mailProfileCallback) {

        LoadInfoContact loadInfoTask =
                new LoadInfoContact(address, phoneContactsStore, contactRemoteStore);

        loadInfoTask.addPrecondition(MailTaskPreconditionChecker.MailTaskPrecondition.PRECONDITION_NETWORK)
                .setOnTaskResultListener(
                new MailTask.OnTaskResultListener<Address>() {

                    @Override
                    public void onTaskResult(int taskId, MailResultCode taskResultCode,
                                             Address taskResultValue) {

                        if (taskResultCode.isSuccess()) {
                            if (taskResultValue != null) {
                                mailProfileCallback.onLoadedContact(taskResultValue);

                            } else {
                                if (!ContextProvider.getApplication()
                                        .getConfiguration()
                                        .getAppType()
                                        .isNaver()) {
                                    getDlInfos(address, mailProfileCallback);

                                } else {
                                    mailProfileCallback.onLoadedContact(address);
                                }
                            }
                        } else {
                            mailProfileCallback.onLoadedContactFailed(taskResultCode, address);
                        }
                    }
                }).executeTask();
    }

    /**
     * Looks up distribution-list members for the address within the current account's domain. The
     * domain id is read from the account at call time, so it reflects whatever
     * getMyProfileThumbnail last saved. A null list on success falls back to onLoadedContact with
     * the unchanged address.
     */
    public void getDlInfos(final Address address,
                           final MailProfilePresenter.MailProfileCallback mailProfileCallback) {

        Account account = AccountServiceProvider.getAccountService().getAccount();
        int domainId = account.getDomainId();

        LoadDlListContact loadInfoTask =
                new LoadDlListContact(domainId, address, contactRemoteStore);

        loadInfoTask.addPrecondition(MailTaskPreconditionChecker.MailTaskPrecondition.PRECONDITION_NETWORK)
                .setOnTaskResultListener(
                new MailTask.OnTaskResultListener<List<DlProfile>>() {

                    @Override
                    public void onTaskResult(int taskId, MailResultCode taskResultCode,
                                             List<DlProfile> taskResultValue) {

                        if (taskResultCode.isSuccess()) {
                            if (taskResultValue != null) {
                                mailProfileCallback.onLoadedDlInfos(address, taskResultValue);

                            } else {
                                mailProfileCallback.onLoadedContact(address);
                            }
                        } else {
                            mailProfileCallback.onLoadedContactFailed(taskResultCode, address);
                        }
                    }
                }).executeTask();
    }

    /**
     * Uses a storage precondition instead of a network one. On success, the bitmap is delivered
     * first, and then the account's domain id and profile URL are updated from the result. Any
     * failure code is reported to the callback as RESULT_FAIL_NETWORK_UNAVAILABLE, whatever the
     * task actually returned.
     */
    public void getMyProfileThumbnail(final MailFolderServiceCallback callbackHandler) {
        Account account = AccountServiceProvider.getAccountService().getAccount();
        if (thumbnailLruCache == null) {
            thumbnailLruCache = new LruCache<>(THUMB_CACHE_SIZE);
        }

        LoadMyProfileThumbnailTask loadInfoTask =
                new LoadMyProfileThumbnailTask(account, contactRemoteStore, thumbnailLruCache);

        loadInfoTask.addPrecondition(MailTaskPreconditionChecker.MailTaskPrecondition.PRECONDITION_STORAGE)
                .setOnTaskResultListener(
                new MailTask.OnTaskResultListener<ContactProfileResult>() {

                    @Override
                    public void onTaskResult(int taskId, MailResultCode taskResultCode,
                                             ContactProfileResult taskResultValue) {

                        if (taskResultCode.isSuccess()) {
                            callbackHandler.onProfileImageLoaded(taskResultValue.getBitmap());
                            // The account is fetched again when the result arrives, and that
                            // instance is the one modified and saved.
                            Account account =
                                    AccountServiceProvider.getAccountService().getAccount();
                            boolean isModify = false;
                            // Only a positive domain id replaces the stored one. A result domain
                            // id of 0 leaves the account's current value in place.
                            if (taskResultValue.getDomainId() > 0) {
                                account.setDomainId(taskResultValue.getDomainId());
                                isModify = true;
                            }

                            if (taskResultValue.getThumbUrl() != null) {
                                account.setProfileUrl(taskResultValue.getThumbUrl());
                                isModify = true;
                            }

                            // saveAccount runs at most once per result, and only when the domain
                            // id or the URL was actually changed.
                            if (isModify) {
                                AccountServiceProvider.getAccountService().saveAccount();
                            }

                        } else {
                            callbackHandler.onProfileImageLoadFailed(
                                    MailResultCode.RESULT_FAIL_NETWORK_UNAVAILABLE);
                        }
                    }
                }).executeTask();
    }

    /**
     * Both outcomes pass back the address string and the requested isVip flag, so the callback can
     * match the response to its request. Success also passes the Long produced by
     * SetVipContactTask.
     */
    public void setImportantContact(final Address address, final boolean isVip,
                                    final MailProfilePresenter.MailProfileCallback callback) {

        SetVipContactTask setVipContactTask =
                new SetVipContactTask(address, isVip, contactRemoteStore, mailReadRemoteStore);

        setVipContactTask.addPrecondition(MailTaskPreconditionChecker.MailTaskPrecondition.PRECONDITION_NETWORK)
                .setOnTaskResultListener(
                new MailTask.OnTaskResultListener<Long>() {

                    @Override
                    public void onTaskResult(int taskId, MailResultCode taskResultCode,
                                             Long taskResultValue) {

                        if (taskResultCode.isSuccess()) {
                            callback.onSetImportantContactSuccessed(taskResultValue,
                                    address.getAddress(), isVip);

                        } else {
                            callback.onSetImportantContactFailed(taskResultCode,
                                    address.getAddress(), isVip);
                        }

                    }
                }).executeTask();
    }
}
