/*
 * Presenter for one mail's read page. It receives page events through Otto `@Subscribe` methods,
 * keeps only events that `isMyEvent` matches to the mail it holds, and hands the work to the mail,
 * read, attachment, thumbnail and stats services. Results come back through anonymous callback
 * objects. These update the held `MailExtensionData`, notify the container interface, and
 * sometimes post follow-up events. Changes already applied in the mail list are replayed through
 * the same callbacks under a sentinel task id. A recorded content/action pair lets a finished
 * attachment download trigger an open or share. The container starts as `EMPTY` and is reset to it
 * on detach.
 */
package com.nhn.pwe.android.mail.core.read.front;

import android.content.res.Resources;
import android.os.Bundle;

import com.nhn.pwe.android.mail.core.activity.FragmentsEvent;
import com.nhn.pwe.android.mail.core.common.attach.AttachmentThumbnailEvent;
import com.nhn.pwe.android.mail.core.common.attach.AttachmentThumbnailService;
import com.nhn.pwe.android.mail.core.common.attach.thumbnail.ThumbnailCacheKey;
import com.nhn.pwe.android.mail.core.common.base.BasePresenter;
import com.nhn.pwe.android.mail.core.common.constants.MailResultCode;
import com.nhn.pwe.android.mail.core.common.front.AddressControllerType;
import com.nhn.pwe.android.mail.core.common.model.ApprovalStatus;
import com.nhn.pwe.android.mail.core.common.model.AttachInfo;
import com.nhn.pwe.android.mail.core.common.model.AttachmentModel;
import com.nhn.pwe.android.mail.core.common.model.CalendarInfo;
import com.nhn.pwe.android.mail.core.common.model.CalendarStatus;
import com.nhn.pwe.android.mail.core.common.model.MailStatusUtil;
import com.nhn.pwe.android.mail.core.common.service.attach.AttachDownloadCallback;
import com.nhn.pwe.android.mail.core.common.service.attach.AttachDownloadManager;
import com.nhn.pwe.android.mail.core.common.service.contact.service.ContactApiService;
import com.nhn.pwe.android.mail.core.common.service.login.AccountServiceProvider;
import com.nhn.pwe.android.mail.core.common.service.mail.MailService;
import com.nhn.pwe.android.mail.core.common.service.mail.MailServiceCallback;
import com.nhn.pwe.android.mail.core.common.service.stats.StatsService;
import com.nhn.pwe.android.mail.core.common.utils.FolderUtils;
import com.nhn.pwe.android.mail.core.list.attach.service.AttachmentService;
import com.nhn.pwe.android.mail.core.list.attach.service.AttachmentServiceCallback;
import com.nhn.pwe.android.mail.core.list.mail.model.MailID;
import com.nhn.pwe.android.mail.core.list.mail.model.SpamReportViewType;
import com.nhn.pwe.android.mail.core.provider.ContextProvider;
import com.nhn.pwe.android.mail.core.read.model.ApprovalInfo;
import com.nhn.pwe.android.mail.core.read.model.MailExtensionData;
import com.nhn.pwe.android.mail.core.read.service.MailReadService;
import com.nhn.pwe.android.mail.core.read.service.MailReadServiceCallback;
import com.nhn.pwe.android.mail.core.translate.service.LocaleInferenceHelper;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * One instance serves one mail serial number. Its mutable state is the held mail data, the
 * page-selected flag and the pending download follow-up, and handlers across the class share all
 * of it.
 */
public class MailReadPagePresenter extends BasePresenter {

    /**
     * Follow-up actions passed to the download manager as the action invoker and compared again in
     * `onDownloadEnd`: `NONE` does nothing, `OPEN` posts an `OpenContentEvent` and `SHARE` posts a
     * `ShareContentEvent` with the stored file path.
     */
    public static final int ACTION_DOWNLADED_NONE = 0;
    public static final int ACTION_DOWNLADED_OPEN = 1;
    public static final int ACTION_DOWNLADED_SHARE = 2;

    /**
     * The mail serial number is appended to this prefix, so several pages can save into one
     * `Bundle` without key clashes. For example, mail 42 is saved under
     * "mailReadPageMailDataKey42".
     */
    private static final String READ_PAGE_MAILDATA = "mailReadPageMailDataKey";
    // Task id used when the change was already applied to the list and only needs to be reflected here
    private static final int CHANGED_LIST_TASK = -100;
    /**
     * Holds only the serial number until the first load finishes; `onMailReadLoadFinished` then
     * replaces the whole object. Event filtering and every download callback compare against this
     * object's basic data, so its serial number must stay the one the page was created for.
     */
    private MailExtensionData mailData;
    /**
     * Never null. Before attach and after detach, calls go to the `EMPTY` placeholder, so
     * callbacks that arrive late need no null checks.
     */
    private MailReadPageContainerInterface containerInterface = MailReadPageContainerInterface.EMPTY;
    private MailService mailService;
    private AttachmentService attachmentService;
    private MailReadService mailReadService;
    private ContactApiService contactApiService;
    private StatsService statsService;
    private AttachmentThumbnailService attachmentThumbnailService;
    /**
     * True only while the most recent page-selected event matched this mail. A finished load reads
     * it to decide whether to mark the mail read.
     */
    private boolean isSelected = false;
    /**
     * Together with `lastAction`, records the single attachment whose download should be followed
     * by an action. Both are set to -1 once the action runs; both default to 0, which equals
     * `ACTION_DOWNLADED_NONE`.
     */
    private int lastActionContentSN;
    private int lastAction;

    /**
     * Stores only the serial number in a fresh `MailExtensionData`; the rest of the mail is filled
     * in by a later load.
     */
    public MailReadPagePresenter(int mailSn, MailService mailService, AttachmentService attachmentService,
            MailReadService mailReadService, ContactApiService contactApiService, StatsService statsService,
            AttachmentThumbnailService attachmentThumbnailService) {
        mailData = new MailExtensionData(mailSn);
        this.mailService = mailService;
        this.attachmentService = attachmentService;
        this.mailReadService = mailReadService;
        this.contactApiService = contactApiService;
        this.statsService = statsService;
        this.attachmentThumbnailService = attachmentThumbnailService;
    }

    @Override
    public void attachContainerInterface(Object containerInterface) {
        if (containerInterface instanceof MailReadPageContainerInterface) {
            this.containerInterface = (MailReadPageContainerInterface) containerInterface;
        } else {
            throw new IllegalArgumentException(MailReadPagePresenter.class.getCanonicalName()
                    + " does not support the interface : " + containerInterface);
        }
    }

    @Override
    protected void onRecoverState(Bundle savedState) {
        super.onRecoverState(savedState);
        MailExtensionData mailData = savedState.getParcelable(READ_PAGE_MAILDATA + this.mailData.getBasicData().getMailSN());
        loadMailRead(new MailReadPageEvent.ReloadEvent(this.mailData.getBasicData().getMailSN()));
    }

    @Override
    protected void onSaveState(Bundle outState) {
        super.onSaveState(outState);
        outState.putParcelable(READ_PAGE_MAILDATA + mailData.getBasicData().getMailSN(), this.mailData);
    }

    @Subscribe
    public void loadMailRead(MailReadPageEvent.ReloadEvent event) {
        if (event.isMyEvent(mailData)) {
            this.containerInterface.onMailReadLoadStarted(this.mailData);
            mailReadService.loadAndSyncBodyIfNeed(mailData.getBasicData(), readServiceCallbackHandler);
        }
    }

    @Subscribe
    public void loadMailRead(MailReadPageEvent.ReloadHideImageEvent event) {
        if (event.isMyEvent(mailData)) {
            this.containerInterface.onMailReadLoadStarted(this.mailData);
            mailReadService.loadFromRemote(mailData.getBasicData().getMailSN(), event.hideImage, readServiceCallbackHandler);
        }
    }

    @Subscribe
    public void deleteMail(MailReadPageEvent.MailReadDeleteEvent event) {
        if (event.isMyEvent(mailData)) {
            if (FolderUtils.isTrashFolder(event.mailSignature.getFolderSN()) || FolderUtils.isSpamFolder(event.mailSignature.getFolderSN())) {
                mailService.deleteMailAndSync(event.mailSignature, event.mailSignature.getFolderSN(), mailServiceCallbackHandler);
            } else {
                mailService.moveMailAndSync(event.mailSignature, 4, true, false, false, true, mailServiceCallbackHandler);
            }
        }
    }

    @Subscribe
    public void updateMail(MailReadPageEvent.MailReadUpdateEvent event) {
        if (event.isMyEvent(mailData)) {
            if (event.field == MailReadPageEvent.MailUpdateField.READ_FIELD) {
                mailService.setReadStatusAndSync(event.mailSignature, (Boolean)event.value, true, false, mailServiceCallbackHandler);
            } else if (event.field == MailReadPageEvent.MailUpdateField.STAR_FIELD) {
                mailService.setFlaggedStatusAndSync(event.mailSignature, (Boolean)event.value, true, mailServiceCallbackHandler);
            }
        }
    }

    @Subscribe
    public synchronized void pageSeleteMail(MailReadPageEvent.MailReadPageSelectedEvent event) {
        if (!event.isMyEvent(mailData)) {
            isSelected = false;
        } else {
            isSelected = true;
            if (event.mailSN >= 1) {
                if (mailData.isFullSynced()) {
                    mailService.setReadStatusAndSync(mailData.getBasicData().getMailId(), true, true, false, mailServiceCallbackHandler);
                } else {
                    // nothing to do.
                }
            }
        }
    }

    @Subscribe
    public void moveMails(MailReadPageEvent.MailReadMoveEvent event) {
        if (event.isMyEvent(mailData)) {
            Set<MailID> idSet = new HashSet<MailID>();
            idSet.add(event.mailSignature);
            if (event.continually) {
                mailService.moveMailAndSyncContinually(idSet, event.destFolder, mailServiceCallbackHandler);
            } else {
                mailService.moveMailAndSync(idSet, event.destFolder, true, false, false, false, mailServiceCallbackHandler);
            }
        }
    }

    @Subscribe
    public void spamMails(MailReadPageEvent.MailReadSpamEvent event) {
        if (event.isMyEvent(mailData)) {
            int targetFolderId = mailData.getBasicData().getFolderSN();
            Set<MailID> idSet = new HashSet<MailID>();
            idSet.add(event.mailSignature);
            mailService.reportSpamAndSync(idSet, SpamReportViewType.TYPE_READ, event.changeToSpammed, true, false, mailServiceCallbackHandler);
        }
    }

    /**
     * Relays read-service outcomes to the container. The approval handlers also post a landscape
     * event when an approval action succeeds.
     */
    MailReadServiceCallback readServiceCallbackHandler = new MailReadServiceCallback() {
        @Override
        public void onMailReadLoadFinished(MailExtensionData mailInfo) {
            // Replaces the held data before notifying the container, so every later id and serial
            // comparison uses the loaded values.
            mailData = mailInfo;
            containerInterface.onMailReadLoadFinished(mailInfo);
            // Covers a page that was selected while its body was still loading: the selection is
            // replayed now that the data is here. For example, an unread mail selected mid-load is
            // marked read at this point, provided it is fully synced.
            if (isSelected && !MailStatusUtil.isRead(mailData.getBasicData())) {
                pageSeleteMail(new MailReadPageEvent.MailReadPageSelectedEvent(mailData.getBasicData().getMailSN()));
            }
        }

        @Override
        public void onMailReadLoadFailed(MailResultCode taskResultCode, MailExtensionData mailInfo) {
            // A missing mail gets its own container call. Every other failure reports the serial
            // number of the held data, not of the `mailInfo` argument.
            if (taskResultCode == MailResultCode.RESULT_FAIL_MAIL_NOT_EXISTS) {
                containerInterface.onMailNotExist();
            } else {
                containerInterface.onMailReadLoadFailed(mailData.getBasicData().getMailSN());
            }
        }

        @Override
        public void onCalendarLoaded(int mailSN, CalendarInfo calendarInfo) {
            containerInterface.onCalendarLoaded(mailSN, calendarInfo);
        }

        @Override
        public void onCalendarLoadFailed(MailResultCode taskResultCode, int mailSN) {
        }

        @Override
        public void onPostCalendarReply(boolean isSuccess) {
            containerInterface.onPostCalendarReply(isSuccess);
        }

        @Override
        public void onPostCalendarReplyFailed(MailResultCode taskResultCode) {
            // A failed reply request is shown the same way as an unsuccessful reply, as
            // `onPostCalendarReply(false)`.
            containerInterface.onPostCalendarReply(false);
        }

        @Override
        public void onApprovalInfoLoaded(int mailSN, ApprovalInfo approvalInfo) {
            containerInterface.onApprovalInfoLoaded(mailSN, approvalInfo);
        }

        @Override
        public void onApprovalInfoFailed(MailResultCode resultCode, int mailSN) {
            containerInterface.onApprovalInfoFailed(resultCode, mailSN);
        }

        @Override
        public void onApprovalAccepted() {
            containerInterface.onApprovalAccepted();
            // A successful accept posts a landscape event for this mail; a failed one only
            // notifies the container.
            postEvent(new MailReadPageEvent.MailReadLandscapeMailLoadedEvent(mailData.getBasicData().getMailSN()));

        }

        @Override
        public void onApprovalAcceptFailed() {
            containerInterface.onApprovalAcceptFailed();

        }

        @Override
        public void onApprovalRejected() {
            containerInterface.onApprovalRejected();
            // A successful reject posts the same landscape event as an accept.
            postEvent(new MailReadPageEvent.MailReadLandscapeMailLoadedEvent(mailData.getBasicData().getMailSN()));

        }

        @Override
        public void onApprovalRejectFailed() {
            containerInterface.onApprovalRejectFailed();

        }
    };

    /**
     * Receives the service's own results and also the list changes replayed with
     * `CHANGED_LIST_TASK`. Each local handler ignores id sets that do not contain this mail, and
     * the remote-done handlers do nothing.
     */
    MailServiceCallback mailServiceCallbackHandler = new MailServiceCallback() {

        @Override
        public void onLocalSetReadDone(int taskId, Set<MailID> changedMailSet, boolean changeToRead) {
            if (changedMailSet.contains(mailData.getBasicData().getMailId())) {
                // Updates the in-memory read flag before notifying the container, so a later
                // `isRead` check, such as the one after a load, sees the new state.
                MailStatusUtil.setRead(mailData.getBasicData(), changeToRead);
                containerInterface.onMailUpdated(MailReadPageEvent.MailUpdateField.READ_FIELD, changeToRead);

                // The landscape event is posted only for changes started from this page; replays
                // from the list skip it.
                if (taskId != CHANGED_LIST_TASK) {
                    postEvent(new MailReadPageEvent.MailReadLandscapeMailLoadedEvent(mailData.getBasicData().getMailSN()));
                }
            }
        }

        @Override
        public void onRemoteSetReadDone(int taskId, Set<MailID> checkedIdSet, boolean changeToRead) {

        }

        @Override
        public void onLocalMoveDone(int taskId, Set<MailID> changedMailSet, int destFolderSN) {
            if (changedMailSet.contains(mailData.getBasicData().getMailId())) {
                // The third argument is true only when the move began on this page. For example, a
                // replayed list move passes `onMailMoved(dest, 1, false)`.
                containerInterface.onMailMoved(destFolderSN, 1, (taskId != CHANGED_LIST_TASK));
                // Moves also post `ReadPageMailDeletedEvent`, as deletes and spam changes do,
                // because the mail leaves the current folder.
                postEvent(new MailReadEvent.ReadPageMailDeletedEvent(mailData.getBasicData().getMailSN()));
            }
        }

        @Override
        public void onRemoteMoveDone(int taskId, Set<MailID> changedMailSet, int destFolderSN, boolean continually) {

        }

        @Override
        public void onLocalDeletedDone(int taskId, Set<MailID> changedMailSet) {
            if (changedMailSet.contains(mailData.getBasicData().getMailId())) {
                // The folder comes from the held data, which is the folder the mail was in. For
                // trash, spam or drafts the second argument is true; for example, a replayed
                // delete of a spam mail gives `onMailDeleted(1, true, false)`.
                int folderSN = mailData.getBasicData().getFolderSN();
                if (FolderUtils.isTrashFolder(folderSN) || FolderUtils.isSpamFolder(folderSN) ||
                        FolderUtils.isDraftFolder(folderSN)) {
                    containerInterface.onMailDeleted(1, true, (taskId != CHANGED_LIST_TASK));
                } else {
                    containerInterface.onMailDeleted(1, false, (taskId != CHANGED_LIST_TASK));
                }

                postEvent(new MailReadEvent.ReadPageMailDeletedEvent(mailData.getBasicData().getMailSN()));
            }
        }

        @Override
        public void onRemoteDeletedDone(int taskId, Set<MailID> changedMailSet) {

        }

        @Override
        public void onLocalSpamReportedDone(int taskId, Set<MailID> changedMailSet, Set<MailID> execludeMailIds) {
            if (changedMailSet.contains(mailData.getBasicData().getMailId())) {
                // Reporting passes true and canceling, below, passes false; both post the
                // deleted-page event.
                containerInterface.onSpamMailReported(true, (taskId != CHANGED_LIST_TASK));
                postEvent(new MailReadEvent.ReadPageMailDeletedEvent(mailData.getBasicData().getMailSN()));
            }
        }

        @Override
        public void onRemoteSpamReportedDone(int taskId, Set<MailID> changedMailSet) {

        }

        @Override
        public void onLocalSpamCanceledDone(int taskId, Set<MailID> changedMailSet, Set<MailID> execludeMailIds) {
            if (changedMailSet.contains(mailData.getBasicData().getMailId())) {
                containerInterface.onSpamMailReported(false, (taskId != CHANGED_LIST_TASK));
                postEvent(new MailReadEvent.ReadPageMailDeletedEvent(mailData.getBasicData().getMailSN()));
            }
        }

        @Override
        public void onRemoteSpamCanceledDone(int taskId, Set<MailID> changedMailSet) {

        }

        @Override
        public void onLocalFlagedDone(int taskId, Set<MailID> changedIdSet, boolean changeToFlagged) {
            if (changedIdSet.contains(mailData.getBasicData().getMailId())) {
                // Same order as the read handler: update the flag in memory, notify the container,
                // then post the landscape event only if the change did not come from the list.
                MailStatusUtil.setFlagged(mailData.getBasicData(), changeToFlagged);
                containerInterface.onMailUpdated(MailReadPageEvent.MailUpdateField.STAR_FIELD, changeToFlagged);

                if (taskId != CHANGED_LIST_TASK) {
                    postEvent(new MailReadPageEvent.MailReadLandscapeMailLoadedEvent(mailData.getBasicData().getMailSN()));
                }
            }
        }
    };

    /**
     * Passes the locally loaded attachment list to the container unchanged; the `mailSN` argument
     * is not checked here.
     */
    private AttachmentServiceCallback attachmentServiceCallback = new AttachmentServiceCallback() {

        @Override
        public void onLocalAttachmentLoaded(int mailSN, List<AttachmentModel> attachInfoList) {
            containerInterface.onAttachLoaded(attachInfoList);
        }
    };

    /**
     * Both outcomes trigger the same container refresh, so the view updates whether or not a
     * thumbnail was produced.
     */
    private AttachmentThumbnailService.AttachmentThumbnailServiceCallback thumbnailServiceCallback = new AttachmentThumbnailService.AttachmentThumbnailServiceCallback() {
        @Override
        public void onThumbnailGenerated(ThumbnailCacheKey cacheKey) {
            containerInterface.onAttachmentThumbnailLoaded();
        }

        @Override
        public void onThumbnailNotExist(ThumbnailCacheKey cacheKey) {
            containerInterface.onAttachmentThumbnailLoaded();
        }
    };

    /**
     * The download manager is a shared singleton that reports every mail's downloads, so each
     * handler first checks the mail serial number. This callback is registered only when the
     * attachment drawer opens, and removed when the address drawer opens or the view is destroyed.
     */
    private AttachDownloadCallback attachDownloadCallbackHandler = new AttachDownloadCallback() {
        @Override
        public void onWaitingList(int mailSN, List<? extends AttachmentModel> attachInfos) {
            if (mailData.getBasicData().getMailSN() == mailSN) {
                containerInterface.onAttachWaitingLoaded(attachInfos);
            }
        }

        @Override
        public void onDownloadStart(int mailSN, int contentSN, String url, String fileName) {
            if (mailData.getBasicData().getMailSN() == mailSN) {
                containerInterface.onAttachDownloadStarted(contentSN, fileName);
            }
        }

        @Override
        public void onDownloadProgress(int mailSN, int contentSN, String url, String fileName, int progressRate) {
            if (mailData.getBasicData().getMailSN() == mailSN) {
                containerInterface.onAttachDownloadInProgress(contentSN, fileName, progressRate);
            }
        }

        @Override
        public void onDownloadWait(int mailSN, int contentSN, String fileName) {
            if (mailData.getBasicData().getMailSN() == mailSN) {
                containerInterface.onAttachWaitingListAdded(contentSN, fileName);
            }
        }

        @Override
        public void onDownloadEnd(int mailSN, int contentSN, String fileUrl, String filePath, String fileName,
                                  int actionInvoker, boolean saveNextToast) {
            if (mailData.getBasicData().getMailSN() == mailSN) {
                // Each outcome reports a fixed code of its own; only a successful finish passes
                // `saveNextToast` through, and the other outcomes pass false.
                containerInterface.onAttachDownloadFinished(contentSN, fileName, 1003,
                        saveNextToast);

                // Run the follow-up action only when the finished download matches the last requested one
                if (lastActionContentSN == contentSN && lastAction == actionInvoker) {
                    // Reached only when both the content and the action match the recorded
                    // request, so a download started by another request for the same file triggers
                    // nothing. An unknown action throws.
                    switch (actionInvoker) {
                        case ACTION_DOWNLADED_NONE:
                            break;
                        case ACTION_DOWNLADED_OPEN:
                            postEvent(new FragmentsEvent.OpenContentEvent(filePath));
                            break;
                        case ACTION_DOWNLADED_SHARE:
                            postEvent(new FragmentsEvent.ShareContentEvent(filePath));
                            break;
                        default:
                            throw new IllegalStateException("Unsupported action reached : " + actionInvoker);
                    }
                    // Cleared so that a later finish for the same content does not repeat the open
                    // or share.
                    lastActionContentSN = -1;
                    lastAction = -1;
                }
            }
        }

        @Override
        public void onDownloadCanceled(int mailSN, int contentSN, String fileName, boolean saveCanceledToast) {
            // Cancel, failure and malware block only report the finish and leave the recorded
            // content/action pair unchanged.
            if (mailData.getBasicData().getMailSN() == mailSN) {
                containerInterface
                        .onAttachDownloadFinished(contentSN, fileName, 1004, false);
            }
        }

        @Override
        public void onDownloadFailed(int mailSN, int contentSN, String fileName, boolean saveFailedToast) {
            if (mailData.getBasicData().getMailSN() == mailSN) {
                containerInterface
                        .onAttachDownloadFinished(contentSN, fileName, 1006, false);
            }
        }

        @Override
        public void onDownloadMalwareBlocked(int mailSN, int contentSN, String fileName, boolean saveMalWareToast) {
            if (mailData.getBasicData().getMailSN() == mailSN) {
                containerInterface.onAttachDownloadFinished(contentSN, fileName, 1007,
                        false);
            }
        }
    };

    @Subscribe
    public void loadLocalAttachmentThumbnail(AttachmentThumbnailEvent event) {
        if (mailData != null && event.getCacheKey().getMailSN() == mailData.getBasicData().getMailSN()) {
            attachmentThumbnailService.loadAttachmentFileThumbnail(event.getCacheKey(), 2, thumbnailServiceCallback);
        }
    }

    /**
     * A null or empty list is ignored. Exactly one attachment may be opened directly or queued with
     * a follow-up action. Any other count is downloaded as a batch with no follow-up.
     */
    @Subscribe
    public void downloadAttachments(MailReadPageEvent.MailReadAttachmentDownEvent event) {
        if (event.isMyEvent(mailData)) {
            if (event.attachList != null && event.attachList.size() > 0) {
                if (event.attachList.size() == 1) {
                    // A single entry that is not an `AttachInfo` is silently ignored.
                    if (event.attachList.get(0) instanceof AttachInfo) {
                        AttachInfo attachInfo = (AttachInfo) event.attachList.get(0);

                        // Already on disk with open requested: the stored path is opened at once,
                        // with no download and no recorded action. Already on disk without open
                        // requested: this still falls through to the download path with `NONE`.
                        if (AttachDownloadManager.getInstance().isDownloaded(attachInfo) && event.isDownloadedOpen) {
                            postEvent(new FragmentsEvent.OpenContentEvent(attachInfo.getStoredPath()));
                        } else {
                            int pendingFragment = event.isDownloadedOpen ? ACTION_DOWNLADED_OPEN : ACTION_DOWNLADED_NONE;
                            AttachDownloadManager.getInstance().downloadAttach(getBoundActivity(), attachInfo, pendingFragment);
                            // The pair is recorded after the download request, and it must match
                            // what `onDownloadEnd` receives for the follow-up to run.
                            lastActionContentSN = attachInfo.getContentSN();
                            lastAction = pendingFragment;
                        }
                    }
                } else {
                    // Batches keep only `AttachInfo` entries. For example, a list of three where
                    // one entry is another model type downloads two files.
                    List<AttachInfo> attachInfoList = new ArrayList<>();
                    for (AttachmentModel attachmentModel : event.attachList) {
                        if (attachmentModel instanceof AttachInfo) {
                            attachInfoList.add((AttachInfo) attachmentModel);
                        }
                    }
                    AttachDownloadManager.getInstance().downloadAttach(getBoundActivity(), attachInfoList,
                            ACTION_DOWNLADED_NONE);
                    // A batch has no follow-up, so any pending single-file action is dropped.
                    lastActionContentSN = -1;
                    lastAction = ACTION_DOWNLADED_NONE;
                }
            }
            // else nothing to do.
        }
    }

    @Override
    public void onViewDestroying() {
        // The callback is removed from the download manager before the base teardown, so downloads
        // that finish later cannot reach this presenter's view.
        AttachDownloadManager.getInstance().removeCallback(attachDownloadCallbackHandler);
        super.onViewDestroying();
    }

    @Subscribe
    public void loadAttachList(MailReadPageEvent.AttachmentUpdateEvent event) {
        if (event.isMyEvent(mailData)) {
            loadAttachList();
        }
    }

    private void loadAttachList() {
        attachmentService.loadLocalMailAttachment(mailData.getBasicData().getMailSN(), attachmentServiceCallback);
    }

    @Subscribe
    public void shareAttachment(MailReadPageEvent.AttachmentShareEvent event) {
        if (event.isMyEvent(mailData)) {
            if (AttachDownloadManager.getInstance().isDownloaded(event.attachInfo)) {
                postEvent(new FragmentsEvent.ShareContentEvent(event.attachInfo.getStoredPath()));
            } else {
                lastActionContentSN = event.attachInfo.getContentSN();
                lastAction = ACTION_DOWNLADED_SHARE;
                AttachDownloadManager.getInstance().downloadAttach(getBoundActivity(), event.attachInfo,
                        ACTION_DOWNLADED_SHARE);
            }
        }
    }

    @Subscribe
    public void ndriveAttachment(MailReadPageEvent.AttachmentNdriveEvent event) {
        if (!event.isMyEvent(mailData)) {
        }
    }

    @Subscribe
    public void loadCalendarInfo(MailReadPageEvent.MailReadCalendarInfoEvent event) {
        if (event.isMyEvent(mailData)) {
            mailReadService.loadCalendar(event.mailSN, readServiceCallbackHandler);
        }
    }

    @Subscribe
    public void processApprovalInfo(MailReadPageEvent.MailReadApprovalEvent event) {
        if (event.isMyEvent(mailData)) {
            if (event.approvalStatus == ApprovalStatus.STATUE) {
                mailReadService.getApprovalInfo(event.mailSN, event.messageId, readServiceCallbackHandler);
            } else {
                mailReadService.approve(event.approvalStatus, event.rejectReason, event.mailBasicData,
                        event.messageId, readServiceCallbackHandler);
            }
        }
    }

    @Subscribe
    public void replayCalendar(MailReadPageEvent.ReplyCalendar event) {
        if (event.isMyEvent(mailData)) {
            mailReadService.replyCalendar(event.mailSN, event.status.getValue(), readServiceCallbackHandler);
            if (event.status == CalendarStatus.ACCEPT) {
                statsService.sendNclicks("rdm*i.accept");
            } else if (event.status == CalendarStatus.TENTATIVE) {
                statsService.sendNclicks("rdm*i.notyet");
            } else if (event.status == CalendarStatus.REJECT) {
                statsService.sendNclicks("rdm*i.reject");
            }
        }
    }

    @Subscribe
    public void bindAndOpenAttachDrawer(MailReadPageEvent.BindAndOpenAttachDrawerEvent event) {
        if (event.isMyEvent(mailData)) {
            AttachDownloadManager.getInstance().addCallback(attachDownloadCallbackHandler);
            containerInterface.openAttachmentDrawer();
            statsService.sendNclicks("rdm.attach");
        }
    }

    @Subscribe
    public void bindAndOpenAddressMoreDrawer(MailReadPageEvent.BindAndOpenAddressMoreDrawerEvent event) {
        if (event.isMyEvent(mailData)) {
            // The view id is mapped to an address type. Types other than `TO`, `CC` and `BCC`
            // still open the drawer but send no stats click.
            AddressControllerType type = AddressControllerType.find(event.viewId);
            containerInterface.openAddressMoreDrawer(type);
            AttachDownloadManager.getInstance().removeCallback(attachDownloadCallbackHandler);
            if (type == AddressControllerType.TO) {
                statsService.sendNclicks("rdm.todetail");
            } else if (type == AddressControllerType.CC) {
                statsService.sendNclicks("rdm.ccdetail");
            } else if (type == AddressControllerType.BCC) {
                statsService.sendNclicks("rdm.bccdetail");
            }
        }
    }

    @Subscribe
    public void toggleExpandHeaderView(MailReadPageEvent.ExpandHeaderView event) {
        AccountServiceProvider.getAccountService().getAccount().setReadExpandHeader(event.isExpand);
        AccountServiceProvider.getAccountService().saveAccount();
        containerInterface.onExpandHeaderView(event.isExpand);
    }

    @Subscribe
    public void allowImageAddress(MailReadPageEvent.MailReadAllowImageEvent event) {
        if (event.isMyEvent(mailData)) {
            mailReadService.allowImageAddress(event.allowAddress.getAddress(), readServiceCallbackHandler);
        }
    }

    @Subscribe
    public void updatedMailEvent(MailReadPageEvent.MailStatusLocalChangedEvent event) {
        if (event.changedIdList.contains(mailData.getBasicData().getMailId())) {
            if (event.field == MailReadPageEvent.MailUpdateField.READ_FIELD) {
                mailServiceCallbackHandler.onLocalSetReadDone(CHANGED_LIST_TASK, event.changedIdList,
                        ((Boolean)event.value).booleanValue());
            } else if (event.field == MailReadPageEvent.MailUpdateField.STAR_FIELD) {
                mailServiceCallbackHandler.onLocalFlagedDone(CHANGED_LIST_TASK, event.changedIdList,
                        ((Boolean)event.value).booleanValue());
            }
        }
    }

    @Subscribe
    public void deletedMailEvent(MailReadPageEvent.MailLocalDeletedEvent event) {
        if (event.changedIdList.contains(mailData.getBasicData().getMailId())) {
            mailServiceCallbackHandler.onLocalDeletedDone(CHANGED_LIST_TASK, event.changedIdList);
        }
    }

    @Subscribe
    public void movedMailEvent(MailReadPageEvent.MailLocalMovedEvent event) {
        if (event.changedIdList.contains(mailData.getBasicData().getMailId())) {
            mailServiceCallbackHandler.onLocalMoveDone(CHANGED_LIST_TASK, event.changedIdList, event.destFolder);
        }
    }

    @Subscribe
    public void onAutodetectLanguageEvent(MailReadPageEvent.AutoDetectLanguageEvent event) {
        if (event.isMyEvent(mailData)) {
            /* autodetect & dest & last used */
            Locale srcLocale = LocaleInferenceHelper.infer(event.autoDetectSeed);
            Locale destLocale = Resources.getSystem().getConfiguration().locale;
            Locale lastDestLocale = ContextProvider.getApplication().getGlobalPreferences().getLastTranslationDest();
            if (lastDestLocale != null) {
                destLocale = lastDestLocale;
            }
            containerInterface.onLanguageDetected(srcLocale, destLocale);
        }
    }

    @Subscribe
    public void onTranslationRequested(MailReadPageEvent.RequestTranslationEvent event) {
        if (event.isMyEvent(mailData)) {
            containerInterface.onTranslationRequested(event.srcLocale, event.destLocale);
        }
    }

    @Override
    public void detachContainerInterface() {
        containerInterface = MailReadPageContainerInterface.EMPTY;
    }
}
