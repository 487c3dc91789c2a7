/*
 * Receives push callbacks and turns them into mail notifications and list refreshes. onCreate
 * fetches the push service, and onRegistered later passes it, with the registration id, to a
 * device-info task run on the UI thread behind a network precondition. onMessage reads the message
 * bundle and either shows a new-mail notification and then syncs the account's first-screen
 * folder, or only updates the unread badge count. Errors are only logged, and unregistration does
 * nothing.
 */
package com.nhn.pwe.android.mail.core;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.nhn.npush.BaseIntentService;
import com.nhn.pwe.android.mail.core.activity.ListFilter;
import com.nhn.pwe.android.mail.core.activity.ListType;
import com.nhn.pwe.android.mail.core.common.base.MailTaskPreconditionChecker;
import com.nhn.pwe.android.mail.core.common.model.Account;
import com.nhn.pwe.android.mail.core.common.service.login.AccountService;
import com.nhn.pwe.android.mail.core.common.service.login.AccountServiceProvider;
import com.nhn.pwe.android.mail.core.common.service.login.CommonServiceProvider;
import com.nhn.pwe.android.mail.core.common.service.login.NPushDeviceInfoTask;
import com.nhn.pwe.android.mail.core.common.service.notification.MailNotificationCenter;
import com.nhn.pwe.android.mail.core.common.service.push.PushService;
import com.nhn.pwe.android.mail.core.common.service.sync.SyncInfo;
import com.nhn.pwe.android.mail.core.common.utils.NLog;
import com.nhn.pwe.android.mail.core.common.utils.UIUtils;
import com.nhn.pwe.android.mail.core.folder.model.Folder;
import com.nhn.pwe.android.mail.core.provider.store.MailLocalStoreProvider;
import com.nhn.pwe.android.mail.core.provider.store.MailRemoteStoreProvider;
import com.nhn.pwe.android.mail.core.provider.store.MailServiceProvider;
import android.util.Log;

import org.apache.commons.lang3.StringUtils;

public class CoreNPushIntentService extends BaseIntentService {
    private static final String LOG_TAG = CoreNPushIntentService.class.getSimpleName();

    /**
     * Assigned in onCreate and handed to the device-info task that onRegistered builds.
     */
    private PushService pushService;

    @Override
    public void onCreate() {
        super.onCreate();
        pushService = CommonServiceProvider.getPushService();
    }

    @Override
    protected void onError(Context context, String errorId, int pushType) {
        NLog.e("NPush Service Error : " + errorId);
    }

    @Override
    protected void onMessage(Context context, Intent intent, String message, int pushType) {
        Log.d(LOG_TAG, "onMessage: PushType:" + pushType);

        // Only push type 17 is handled; every other type is logged above and then dropped.
        if (pushType == 17) {
            Bundle extras = intent.getBundleExtra("gcm_bundle");
            if (extras != null) {
                try {
                    // A non-empty content means a new mail, split on newlines into sender, subject
                    // and an optional preview. Otherwise a non-empty badge on its own only updates
                    // the count.
                    if (StringUtils.isNotEmpty(extras.getString("content"))) {
                        String content = extras.getString("content");
                        String mailSN = extras.getString("mailsn", StringUtils.EMPTY);
                        String badgeCount = extras.getString("badge", StringUtils.EMPTY);
                        String[] eachContent = content.split("\n");
                        // Both the mail serial and the badge must be present; if either is
                        // missing, nothing is shown even when the content is valid.
                        if (StringUtils.isEmpty(mailSN) || StringUtils.isEmpty(badgeCount)) {
                            return;
                        }

                        // For example "Sender\nSubject" gives an empty preview, and
                        // "Sender\nSubject\nPreview\nMore" uses the third line as the preview and
                        // ignores the fourth. Content with a single line matches neither branch,
                        // so nothing is shown.
                        if (eachContent.length == 2) {
                            notifyNewMessage(context, Integer.valueOf(mailSN), eachContent[0], eachContent[1],
                                    StringUtils.EMPTY, Integer.valueOf(badgeCount));
                        } else if (eachContent.length > 2) {
                            notifyNewMessage(context, Integer.valueOf(mailSN), eachContent[0], eachContent[1],
                                    eachContent[2], Integer.valueOf(badgeCount));
                        }
                    } else if (StringUtils.isNotEmpty(extras.getString("badge"))) {
                        String badgeCount = extras.getString("badge");
                        notifyBadgeCount(Integer.valueOf(badgeCount));
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onRegistered(Context context, final String registrationId, int pushType) {
        Log.d(LOG_TAG, "onRegistered:" + registrationId + " / PushType:" + pushType);

        final AccountService accountService = AccountServiceProvider.getAccountService();
        // The task is built and run on the UI thread, and the network precondition is added before
        // executeTask is called.
        UIUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NPushDeviceInfoTask deviceInfoTask = new NPushDeviceInfoTask(MailRemoteStoreProvider.getLoginStore(),
                        pushService, registrationId, accountService);
                deviceInfoTask.addPrecondition(
                        MailTaskPreconditionChecker.MailTaskPrecondition.PRECONDITION_NETWORK
                ).executeTask();
            }
        });
    }

    @Override
    protected void onUnregistered(Context context, String registrationId, int pushType) {
    }

    /**
     * Shows the notification first, then requests a sync so the folder list picks up the pushed
     * mail.
     */
    private void notifyNewMessage(final Context context, final int mailSN, final String sender,
            final String subject, final String preview, final int badgeCount) {
        MailNotificationCenter.notifyNewMails(mailSN, sender, subject, preview, badgeCount);
        postRefreshEvent();
    }

    private void notifyBadgeCount(final int badgeCount) {
        MailNotificationCenter.notifyNewMailCount(badgeCount);
    }

    /**
     * Syncs the folder the account opens on, using the list mode that folder is shown in. It
     * returns after logging when the account service has no account.
     */
    private void postRefreshEvent() {
        final Account account = AccountServiceProvider.getAccountService().getAccount();
        if (account == null) {
            NLog.d("MailSync", "Failed to post message for retrieving new message. account = null");
            return;
        }
        final int refreshFolderSN = account.getAppFirstScreen();

        Folder folder = MailLocalStoreProvider.getMailFolderLocalStore().getFolder(refreshFolderSN);
        // Falls back to time order when the folder is not found in the local store.
        ListType listType = ListType.MODE_TIME;
        if (folder != null) {
            listType = folder.getListType();
        }

        // listType is reassigned above, so the anonymous Runnable needs this final copy to capture
        // it.
        final ListType refreshListType = listType;
        UIUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each mode builds its own sync info and calls its own service. A list type
                // without a case skips the sync but is still logged below.
                switch (refreshListType) {
                    case MODE_TIME:
                        SyncInfo timeSyncInfo = SyncInfo.createMailSyncInfo(refreshFolderSN,
                                ListType.MODE_TIME, ListFilter.FILTER_NONE);
                        MailServiceProvider.getMailListService().syncMailListFromExternal(timeSyncInfo, true);
                        break;
                    case MODE_CONVERSATION:
                        final SyncInfo convSyncInfo = SyncInfo.createConversationSyncInfo(refreshFolderSN);
                        MailServiceProvider.getConversationService()
                                .syncConversationGroupListFromExternal(convSyncInfo, true);
                        break;
                    case MODE_SENDER:
                        final SyncInfo senderSyncInfo = SyncInfo.createSenderSyncInfo(refreshFolderSN);
                        MailServiceProvider.getSenderListService().syncSenderListFromExternal(senderSyncInfo, true);
                        break;
                }
                NLog.d("MailSync",
                        "Post message for download new message from folder : " + refreshFolderSN + " listType : "
                                + refreshListType);
            }
        });
    }
}
