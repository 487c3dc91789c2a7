/*
 * Runs the mail compose screen around one shared MailExtensionData model held in
 * writeMailExtensionData. That model comes from the constructor (parsed from an intent, or empty),
 * from a restored bundle, or from the read service in onViewReady. Listener edits from the view
 * change it, and the send and draft handlers stamp it and pass it to the write service. The
 * @Subscribe methods take events from the view, and service, thumbnail and download callbacks send
 * results back through containerInterface. For attachments, the presenter registers with the
 * AttachDownloadManager singleton while the drawer is bound, keeps only events for this mail, and
 * remembers one pending open or share action.
 */
package com.nhn.pwe.android.mail.core.write.front;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.Toast;

import com.nhn.pwe.android.common.stickermodule.PWEStickerManager;
import com.nhn.pwe.android.common.stickermodule.PWEStickerManagerProvider;
import com.nhn.pwe.android.common.stickermodule.Sticker;
import com.nhn.pwe.android.common.stickermodule.StickerImageDownloadCallback;
import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.activity.FragmentsEvent;
import com.nhn.pwe.android.mail.core.common.attach.AttachmentThumbnailEvent;
import com.nhn.pwe.android.mail.core.common.attach.AttachmentThumbnailService;
import com.nhn.pwe.android.mail.core.common.attach.DriveAppDelegator;
import com.nhn.pwe.android.mail.core.common.attach.thumbnail.ThumbnailCacheKey;
import com.nhn.pwe.android.mail.core.common.base.BasePresenter;
import com.nhn.pwe.android.mail.core.common.constants.MailResultCode;
import com.nhn.pwe.android.mail.core.common.front.AddressControllerType;
import com.nhn.pwe.android.mail.core.common.front.MailToast;
import com.nhn.pwe.android.mail.core.common.model.Address;
import com.nhn.pwe.android.mail.core.common.model.AttachInfo;
import com.nhn.pwe.android.mail.core.common.model.AttachmentModel;
import com.nhn.pwe.android.mail.core.common.model.MailStatusUtil;
import com.nhn.pwe.android.mail.core.common.model.SecurityLevel;
import com.nhn.pwe.android.mail.core.common.service.attach.AttachDownloadCallback;
import com.nhn.pwe.android.mail.core.common.service.attach.AttachDownloadManager;
import com.nhn.pwe.android.mail.core.common.service.contact.service.ContactApiService;
import com.nhn.pwe.android.mail.core.common.service.login.AccountServiceProvider;
import com.nhn.pwe.android.mail.core.common.service.send.SendingOperationType;
import com.nhn.pwe.android.mail.core.common.utils.WriteIntentSchemeParser;
import com.nhn.pwe.android.mail.core.list.attach.service.AttachmentService;
import com.nhn.pwe.android.mail.core.list.mail.model.MailBasicData;
import com.nhn.pwe.android.mail.core.provider.ContextProvider;
import com.nhn.pwe.android.mail.core.read.model.MailExtensionData;
import com.nhn.pwe.android.mail.core.read.service.MailReadService;
import com.nhn.pwe.android.mail.core.read.service.MailReadServiceCallback;
import com.nhn.pwe.android.mail.core.write.model.SendBlock;
import com.nhn.pwe.android.mail.core.write.service.MailWriteService;
import com.nhn.pwe.android.mail.core.write.service.MailWriteServiceCallback;
import com.nhn.pwe.android.mail.core.write.service.WriteType;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class MailWritePresenter extends BasePresenter {
    /**
     * Finish actions handed to AttachDownloadManager and echoed back as actionWhenFinished in
     * onDownloadEnd, whose switch handles exactly these three values and throws on any other.
     */
    public static final int ACTION_DOWNLADED_NONE = 0;
    public static final int ACTION_DOWNLADED_OPEN = 1;
    public static final int ACTION_DOWNLADED_SHARE = 2;
    /**
     * Bundle keys shared by onSaveState and onRecoverState; both sides must use the same keys or
     * the restore silently finds nothing.
     */
    private static final String STATE_SAVE_KEY_EXTENSION_DATA = "stateSaveKeyExtensionData";
    private static final String STATE_SAVE_KEY_MAILSN = "stateSaveKeyMailSN";
    private static final String STATE_SAVE_KEY_WRITE_TYPE = "stateSaveKeyWriteType";
    /**
     * Starts as EMPTY, and detach resets it to EMPTY, so callbacks arriving while no view is
     * attached go to that object instead of dereferencing null.
     */
    private MailWriteContainerInterface containerInterface = MailWriteContainerInterface.EMPTY;
    /**
     * Serial of the mail loaded by onViewReady for non-new write types; stays 0 with the first
     * constructor. A negative value is loaded only from local storage, see
     * loadAndSyncMailExtensionData.
     */
    private int mailSN;
    /**
     * Created only in onViewReady; the send, draft and contact search handlers pass this field
     * along, so they rely on onViewReady having run first.
     */
    private MailWriteServiceCallback mailWriteServiceCallback;
    private WriteType writeType;
    private boolean recovered = false;
    private MailWriteService writeService;
    private MailReadService readService;
    private PWEStickerManager stickerManager;
    private ContactApiService contactService;
    private AttachmentService attachmentService;
    private AttachmentThumbnailService attachmentThumbnailService;
    /**
     * The single draft model: sending, draft saving and every listener edit act on this instance,
     * and onViewReady creates or loads one only when it is still null.
     */
    private MailExtensionData writeMailExtensionData = null;

    /**
     * True only when the intent constructor received a non-null intent; it travels with every
     * loaded or load-failed notice to the container.
     */
    private boolean useforIntentScheme = false;

    /**
     * Stores the services and takes the sticker manager from its provider. It leaves
     * writeMailExtensionData null and mailSN 0, so onViewReady either makes an empty model for
     * TYPE_NEW or loads mail 0 through loadOrSyncBodyUnderNetwork.
     */
    public MailWritePresenter(WriteType writeType, MailWriteService mailWriteService, MailReadService mailReadService,
        ContactApiService contactApiService, AttachmentService attachmentService,
            AttachmentThumbnailService attachmentThumbnailService) {
        this.writeType = writeType;
        this.writeService = mailWriteService;
        this.readService = mailReadService;
        this.contactService = contactApiService;
        this.attachmentService = attachmentService;
        this.attachmentThumbnailService = attachmentThumbnailService;
        this.stickerManager = PWEStickerManagerProvider.getInstance();
    }

    /**
     * For opening an existing mail. The given serial is used by onViewReady only when the write
     * type is not TYPE_NEW and no model was restored.
     */
    public MailWritePresenter(WriteType writeType, MailWriteService mailWriteService, MailReadService mailReadService,
            ContactApiService contactApiService, AttachmentService attachmentService,
            AttachmentThumbnailService attachmentThumbnailService, int mailSN) {
        this(writeType, mailWriteService, mailReadService, contactApiService, attachmentService, attachmentThumbnailService);
        this.mailSN = mailSN;
    }

    /**
     * Assigns writeMailExtensionData in both branches. When the result is not null, onViewReady
     * reports it to the view directly, whatever the write type, without calling the read service.
     */
    public MailWritePresenter(WriteType writeType, MailWriteService mailWriteService, MailReadService mailReadService,
            ContactApiService contactApiService, AttachmentService attachmentService,
            AttachmentThumbnailService attachmentThumbnailService, DriveAppDelegator driveAppDelegator,
            Intent extTeamMailIntent) {
        this(writeType, mailWriteService, mailReadService, contactApiService, attachmentService, attachmentThumbnailService);
        if(extTeamMailIntent != null){
            WriteIntentSchemeParser writeIntentSchemeParser = new WriteIntentSchemeParser(driveAppDelegator,  AccountServiceProvider.getAccountService(),getApplicationContext());
            // The oversize check only shows a long toast; the model is still built from the same
            // intent right after.
            if(writeIntentSchemeParser.isIncludeOverSizeGoogleFile(extTeamMailIntent)){
                MailToast.showToast(getApplicationContext(), R.string.can_attach_only_10mb_or_less , Toast.LENGTH_LONG);
            }
            this.useforIntentScheme = true;
            writeMailExtensionData = writeIntentSchemeParser.makeMailExtentionData(extTeamMailIntent);
        }else{
            writeMailExtensionData = new MailExtensionData();
        }

    }

    /**
     * Passes each downloaded sticker bitmap, with its category and index, unchanged to whichever
     * container is attached at that moment.
     */
    private StickerImageDownloadCallback stickerImageDownloadCallback = new StickerImageDownloadCallback() {
        @Override
        public void stickerImageLoaded(Sticker sticker, int catId, int stickerIndex, Bitmap bitmap) {
            containerInterface.onStickerDownloaded(sticker, catId, stickerIndex, bitmap);
        }
    };

    @Override
    public void onViewReady(boolean recovered) {
        super.onViewReady(recovered);

        // A fresh callback on every onViewReady. Requests already in flight keep the older
        // instance, which still writes to this presenter's fields because it is an inner class.
        mailWriteServiceCallback = new MailWriteServiceCallbackImpl();
        // Three cases: restored or constructor-built data is reported at once; TYPE_NEW with no
        // data gets a new empty model; any other type loads mailSN. For example, a reply opened
        // with serial 42 and nothing restored goes to loadAndSyncMailExtensionData(42,
        // TYPE_REPLY).
        if (writeMailExtensionData != null) {
            containerInterface.onMailExtensionDataLoaded(MailResultCode.RESULT_SUCCESS, writeType, useforIntentScheme, writeMailExtensionData);
        } else if (writeType == WriteType.TYPE_NEW) {
            writeMailExtensionData = new MailExtensionData();
            containerInterface.onMailExtensionDataLoaded(MailResultCode.RESULT_SUCCESS, writeType, useforIntentScheme, writeMailExtensionData);
        } else {
            loadAndSyncMailExtensionData(mailSN, writeType);
        }
    }

    @Override
    protected void onSaveState(Bundle outState) {
        // Saving the model lets a recreated presenter skip the reload, because onViewReady then
        // sees non-null data and reports it directly.
        outState.putSerializable(STATE_SAVE_KEY_WRITE_TYPE, writeType);
        outState.putInt(STATE_SAVE_KEY_MAILSN, mailSN);
        outState.putParcelable(STATE_SAVE_KEY_EXTENSION_DATA, writeMailExtensionData);
    }

    /**
     * The recovered flag is set only when the write type was saved. Restored data without basic
     * data gets an empty MailBasicData, because fillAdditionalInfoToMailExtensionData
     * reads getBasicData() without a null check.
     */
    @Override
    protected void onRecoverState(Bundle savedState) {
        if (savedState.containsKey(STATE_SAVE_KEY_WRITE_TYPE)) {
            recovered = true;
            writeType = (WriteType) savedState.getSerializable(STATE_SAVE_KEY_WRITE_TYPE);
        }
        if (savedState.containsKey(STATE_SAVE_KEY_MAILSN)) {
            mailSN = savedState.getInt(STATE_SAVE_KEY_MAILSN);
        }
        if (savedState.containsKey(STATE_SAVE_KEY_EXTENSION_DATA)) {
            // A restored model replaces whatever the field held before, including data the intent
            // constructor parsed.
            writeMailExtensionData = savedState.getParcelable(STATE_SAVE_KEY_EXTENSION_DATA);
            if (writeMailExtensionData != null && writeMailExtensionData.getBasicData() == null) {
                writeMailExtensionData.setBasicData(new MailBasicData());
            }
        }
    }

    @Override
    public void attachContainerInterface(Object container) {
        // Throws ClassCastException if the container does not implement
        // MailWriteContainerInterface. A new listener is handed over on each attach, and it edits
        // whichever model is current when the view reports a change.
        this.containerInterface = (MailWriteContainerInterface) container;
        this.containerInterface.setMailWriteModelChangeListener(new MailWriteModelChangeListenerImpl());
    }

    @Override
    public void detachContainerInterface() {
        // Reset to EMPTY rather than null, so late service and download callbacks still have a
        // target.
        this.containerInterface = MailWriteContainerInterface.EMPTY;
    }

    @Subscribe
    public void sendWriteMail(MailWriteEvent.SendEvent event) {
        // Uses the presenter's writeType field. fillAdditionalInfoToMailExtensionData needs the
        // model and its basic data to be non-null, and the service then receives the same stamped
        // instance.
        fillAdditionalInfoToMailExtensionData(writeType, SendingOperationType.TYPE_SEND, event.isSendToMe());
        writeService.sendMail(writeMailExtensionData, mailWriteServiceCallback);
    }

    @Subscribe
    public void saveAsDraft(MailWriteEvent.SaveAsDraftEvent event) {
        // Same stamping as sending, with the draft operation type, so the saved draft carries its
        // send type and to-me flag.
        fillAdditionalInfoToMailExtensionData(writeType, SendingOperationType.TYPE_SAVE_AS_DRAFT, event.isSendToMe());
        writeService.saveAsDraft(writeMailExtensionData, mailWriteServiceCallback);
    }

    @Subscribe
    public void searchAutoCompleteAddress(MailWriteEvent.MailAutoCompleteAddressEvent event) {
        // Tag and keyword come back in onSearchContact, so the view can match results to the
        // address field that asked.
        contactService.search(event.tag, event.keyword, mailWriteServiceCallback);
    }

    @Subscribe
    public void loadLocalAttachmentThumbnail(AttachmentThumbnailEvent event) {
        // Attachments with a file URI get a thumbnail made from the local file; the others go
        // through loadAttachmentFileThumbnail with the cache key and the constant 2. Both report
        // through thumbnailServiceCallback.
        if (event.getAttachmentModel().getFileUri() != null) {
            attachmentThumbnailService.loadAttachmentThumbnailFromFile(event.getCacheKey(),
                    event.getAttachmentModel(), thumbnailServiceCallback);
        } else {
            attachmentThumbnailService.loadAttachmentFileThumbnail(event.getCacheKey(),
                    2, thumbnailServiceCallback);
        }
    }

    @Subscribe
    public void loadRefreshMailExtensionData(MailWriteEvent.ReloadEvent event) {
        // The reload always passes TYPE_DRAFT to the container. setWriteMailExtensionData still
        // checks the field writeType, so a reply screen that reloads still moves the body into
        // originalBody.
        loadAndSyncMailExtensionData(event.getMailSN(), WriteType.TYPE_DRAFT);
    }

    @Subscribe
    public void downloadAttachments(MailWriteEvent.MailWriteAttachmentDownEvent mailWriteAttachDownEvent) {
        // A null or empty list does nothing. A single item that is not an AttachInfo is ignored as
        // well.
        if (mailWriteAttachDownEvent.attachList != null && mailWriteAttachDownEvent.attachList.size() > 0) {
            if (mailWriteAttachDownEvent.attachList.size() == 1) {
                if (mailWriteAttachDownEvent.attachList.get(0) instanceof AttachInfo) {
                    AttachInfo info = (AttachInfo) mailWriteAttachDownEvent.attachList.get(0);

                    // Opens straight from the stored path only when the file is already downloaded
                    // and opening was asked for. A downloaded file without the open flag is
                    // downloaded again with ACTION_DOWNLADED_NONE.
                    if (AttachDownloadManager.getInstance().isDownloaded(info) && mailWriteAttachDownEvent.isDownloadedOpen) {
                        postEvent(new FragmentsEvent.OpenContentEvent(info.getStoredPath()));
                    } else {
                        int finishAction = mailWriteAttachDownEvent.isDownloadedOpen ? ACTION_DOWNLADED_OPEN : ACTION_DOWNLADED_NONE;
                        AttachDownloadManager.getInstance().downloadAttach(getBoundActivity(), info, finishAction);
                        // Remembers which file and action onDownloadEnd should act on. For
                        // example, open requested for content 42 and not yet downloaded gives
                        // lastActionContentSN 42 and lastAction 1, and the matching end event
                        // later posts OpenContentEvent.
                        lastActionContentSN = info.getContentSN();
                        lastAction = finishAction;
                    }
                }
            } else {
                // Models that are not AttachInfo are dropped from the batch. A batch never opens
                // afterwards, and the pending pair is reset, so an earlier single-file request
                // will not fire either.
                List<AttachInfo> attachInfos = new ArrayList<AttachInfo>();
                for(AttachmentModel model : mailWriteAttachDownEvent.attachList){
                    if(model instanceof AttachInfo) {
                        attachInfos.add((AttachInfo)model);
                    }
                }
                AttachDownloadManager.getInstance().downloadAttach(getBoundActivity(), attachInfos, ACTION_DOWNLADED_NONE);
                lastActionContentSN = -1;
                lastAction = ACTION_DOWNLADED_NONE;
            }
        }
    }

    /**
     * A generated thumbnail makes the view reload thumbnails without telling it which one. A
     * missing thumbnail reports the attachment index taken from its cache key.
     */
    private AttachmentThumbnailService.AttachmentThumbnailServiceCallback thumbnailServiceCallback = new AttachmentThumbnailService.AttachmentThumbnailServiceCallback() {
        @Override
        public void onThumbnailGenerated(ThumbnailCacheKey cacheKey) {
            containerInterface.onAttachmentThumbnailLoaded();
        }

        public void onThumbnailNotExist(ThumbnailCacheKey cacheKey) {
            containerInterface.onAttachmentThumbnailNotExist(cacheKey.getAttachIndex());
        }
    };

    @Subscribe
    public void bindAndOpenAttachDrawer(MailWriteEvent.BindAndOpenAttachDrawerEvent bindAndOpenAttachDrawerEvent) {
        // While registered, every event from the shared manager reaches
        // attachDownloadCallbackHandler, which keeps only those for this mail; the unbind handler
        // below removes it.
        AttachDownloadManager.getInstance().addCallback(attachDownloadCallbackHandler);
    }

    @Subscribe
    public void unbindAttachDrawer(MailWriteEvent.UnBindAttachDrawerEvent unBindAttachDrawerEvent) {
        AttachDownloadManager.getInstance().removeCallback(attachDownloadCallbackHandler);
    }

    @Override
    public void onViewDestroying() {
        // A screen closed with the drawer open never unbinds it, so the handler is removed here.
        AttachDownloadManager.getInstance().removeCallback(attachDownloadCallbackHandler);
        super.onViewDestroying();
    }

    private void loadAndSyncMailExtensionData(int mailInfoSN, final WriteType writeType) {
        // A negative serial is read only from local storage; any other serial may be synced over
        // the network. For example, -5 goes to loadFromLocal and 42 to loadOrSyncBodyUnderNetwork.
        // Both paths store the result before notifying, and a null result on failure leaves the
        // previous model in place.
        if (mailInfoSN < 0) {
            readService.loadFromLocal(mailInfoSN, false, new MailReadServiceCallback() {
                @Override
                public void onMailReadLoadFinished(MailExtensionData mailExtensionData) {
                    setWriteMailExtensionData(mailExtensionData);
                    // Passes the parameter writeType, not the field, so the reload event's
                    // TYPE_DRAFT reaches the container.
                    containerInterface.onMailExtensionDataLoaded(MailResultCode.RESULT_SUCCESS, writeType, useforIntentScheme, mailExtensionData);
                }

                @Override
                public void onMailReadLoadFailed(MailResultCode resultCode, MailExtensionData mailExtensionData) {
                    setWriteMailExtensionData(mailExtensionData);
                    containerInterface.onMailExtensionDataLoadFailed(resultCode, writeType, useforIntentScheme, mailExtensionData);
                }
            });
        } else {
            readService.loadOrSyncBodyUnderNetwork(mailInfoSN, new MailReadServiceCallback() {
                @Override
                public void onMailReadLoadFinished(MailExtensionData mailExtensionData) {
                    setWriteMailExtensionData(mailExtensionData);
                    containerInterface.onMailExtensionDataLoaded(MailResultCode.RESULT_SUCCESS, writeType, useforIntentScheme, mailExtensionData);
                }

                @Override
                public void onMailReadLoadFailed(MailResultCode resultCode, MailExtensionData mailExtensionData) {
                    setWriteMailExtensionData(mailExtensionData);
                    containerInterface.onMailExtensionDataLoadFailed(resultCode, writeType, useforIntentScheme, mailExtensionData);
                }
            });
        }
    }

    /**
     * Null leaves the current model in place. For forward and reply types a non-empty body becomes
     * originalBody and body is cleared, so a reply to a mail with body "Hi" starts with body null
     * and originalBody "Hi". The container receives this same altered object.
     */
    private void setWriteMailExtensionData(MailExtensionData mailExtensionData) {
        if (mailExtensionData != null) {
            writeMailExtensionData = mailExtensionData;
            if (StringUtils.isNotEmpty(writeMailExtensionData.getBody())
                && (writeType == WriteType.TYPE_FORWARD || writeType == WriteType.TYPE_REPLY || writeType == WriteType.TYPE_REPLY_ALL)) {
                writeMailExtensionData.setOriginalBody(writeMailExtensionData.getBody());
                writeMailExtensionData.setBody(null);
            }
        }
    }

    /**
     * Pending finish action for the single file most recently requested. downloadAttachments sets
     * these, and onDownloadEnd consumes them and resets both to -1.
     */
    private int lastAction;
    private int lastActionContentSN;

    /**
     * Precondition: writeMailExtensionData and its basic data must be non-null, or the first line
     * throws. The mail is marked read and fully synced. Security is forced to NORMAL only for new
     * mail; other types keep the level the loaded mail had.
     */
    private void fillAdditionalInfoToMailExtensionData(WriteType writeType, SendingOperationType operationType, boolean isSendToMe) {
        writeMailExtensionData.getBasicData().setSendType(writeType.getStringValue());
        writeMailExtensionData.getBasicData().setToMe(isSendToMe);
        writeMailExtensionData.getBasicData().setSendingOperationType(operationType);
        MailStatusUtil.setRead(writeMailExtensionData.getBasicData(), true);
        writeMailExtensionData.getBasicData().setFullSynced(true);
        if (writeType == WriteType.TYPE_NEW) {
            writeMailExtensionData.getBasicData().setSecurityLevel(SecurityLevel.NORMAL);
        }
    }

    /**
     * Routes write service and contact search results back to the container, keeping
     * writeMailExtensionData in step with loaded data.
     */
    public class MailWriteServiceCallbackImpl extends MailWriteServiceCallback {
        @Override
        public void onMailExtensionDataLoaded(MailExtensionData mailExtensionData) {
            // Replaces the model with no null check, unlike the failure path below, which keeps
            // the old model when nothing came back.
            writeMailExtensionData = mailExtensionData;
            containerInterface.onMailExtensionDataLoaded(MailResultCode.RESULT_SUCCESS, writeType, useforIntentScheme, mailExtensionData);
        }

        @Override
        public void onSearchContact(Object tag, String keyword, List<Address> addresses) {
            containerInterface.onAutoCompleteContactSearched(tag, keyword, addresses);
        }

        @Override
        public void onSearchContactFail(MailResultCode resultCode) {
            containerInterface.onAutoCompleteContactSearchFailed(resultCode);
        }

        @Override
        public void onMailExtensionDataLoadedingFailed(MailResultCode resultCode, MailExtensionData mailExtensionData) {
            if (mailExtensionData != null) {
                writeMailExtensionData = mailExtensionData;
            }
            containerInterface.onMailExtensionDataLoadFailed(resultCode, writeType, useforIntentScheme, mailExtensionData);
        }

        @Override
        public void onMailSendRequestFailed(MailResultCode resultCode, SendBlock sendBlock) {
            // Takes resources from ContextProvider rather than the bound activity. Each listed
            // result code has its own message, and any other code falls back to the generic send
            // failure text, shown as a short toast.
            Context context = ContextProvider.getContext();
            Resources resources = context.getResources();
            String message = null;
            if (resultCode == MailResultCode.RESULT_FAIL_NETWORK_UNAVAILABLE) { // 네트워크 불안정
                message = resources.getString(R.string.maillist_resend_when_stable_network_toast);
            } else if (resultCode == MailResultCode.RESULT_FAIL_BIGFILE_SEND_LIMIT_OVER) { // 대용량 첨부 전송 한도 초과
                message = resources.getString(R.string.write_limited_attach_size_popup);
            } else if (resultCode == MailResultCode.RESULT_FAIL_UPLOAD_ATTACHMENT) {
                message = resources.getString(R.string.write_attach_file_upload_fail);
            } else if (resultCode == MailResultCode.RESULT_FAIL_SEND_COUNT_OVER_ON_INTERVAL_ERROR) {
                message = resources.getString(R.string.write_send_count_over_on_interval);
            } else if (resultCode == MailResultCode.RESULT_FAIL_SEND_COUNT_OVER_OF_DAY_ERROR) {
                message = resources.getString(R.string.write_send_count_over_of_day);
            } else if (resultCode == MailResultCode.RESULT_FAIL_SEND_RECEIVER_COUNT_OVER_OF_DAY_ERROR) {
                message = resources.getString(R.string.write_send_receiver_count_over_of_day);
            } else { // 그 외에는 전송 실패 메세지만 출력
                message = resources.getString(R.string.maillist_send_failed_toast);
            }
            showToast(message, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Each method drops the change while the model or its basic data is null, so edits made before
     * loading finishes are lost.
     */
    public class MailWriteModelChangeListenerImpl implements MailWriteModelChangeListener {
        @Override
        public void onAddressChanged(AddressControllerType addressControllerType, List<Address> addressList) {
            if (writeMailExtensionData == null) {
                return;
            }
            MailBasicData basicData = writeMailExtensionData.getBasicData();
            if (basicData == null) {
                return;
            }

            // TO and FROM are stored on the basic data, while CC and BCC are stored on the
            // extension data itself. Any other controller type changes nothing.
            if (addressControllerType == AddressControllerType.TO) {
                writeMailExtensionData.getBasicData().setToList(addressList);
            } else if (addressControllerType == AddressControllerType.CC) {
                writeMailExtensionData.setCcList(addressList);
            } else if (addressControllerType == AddressControllerType.BCC) {
                writeMailExtensionData.setBccList(addressList);
            } else if (addressControllerType == AddressControllerType.FROM) {
                // FROM keeps only the first address of the list.
                writeMailExtensionData.getBasicData().setFromAddress(addressList.get(0));
            }
        }

        @Override
        public void onSubjectChanged(String subject) {
            if (writeMailExtensionData == null) {
                return;
            }
            MailBasicData basicData = writeMailExtensionData.getBasicData();
            if (basicData == null) {
                return;
            }
            writeMailExtensionData.getBasicData().setSubject(subject);
        }

        @Override
        public void onBodyChanged(String body) {
            if (writeMailExtensionData == null) {
                return;
            }
            MailBasicData basicData = writeMailExtensionData.getBasicData();
            if (basicData == null) {
                return;
            }
            // The body is set on the extension data, not on the basic data; the basic data check
            // above only gates the edit.
            writeMailExtensionData.setBody(body);
        }

        @Override
        public void onAttachmentModelListChanged(List<AttachmentModel> attachInfoList) {
            if (writeMailExtensionData == null) {
                return;
            }
            MailBasicData basicData = writeMailExtensionData.getBasicData();
            if (basicData == null) {
                return;
            }
            // The list is stored as passed, so the model sees later changes the view makes to that
            // same list object.
            writeMailExtensionData.setAttachmentModelList(attachInfoList);
        }
    }

    /**
     * Every event is filtered by haveSameMailSN, so downloads for other mails that share the
     * manager do not reach this view.
     */
    private AttachDownloadCallback attachDownloadCallbackHandler = new AttachDownloadCallback() {
        public void onWaitingList(int mailSN, List<? extends AttachmentModel> attachInfoList) {
            if (haveSameMailSN(mailSN)) {
                containerInterface.onAttachWaitingLoaded(attachInfoList);
            }
        };

        public void onDownloadStart(int mailSN, int contentSN, String mailUrl, String fileName) {
            if (haveSameMailSN(mailSN)) {
                containerInterface.onAttachDownloadStarted(contentSN, fileName);
            }
        }

        public void onDownloadProgress(int mailSN, int contentSN, String mailUrl, String fileName, int progress) {
            if (haveSameMailSN(mailSN)) {
                containerInterface.onAttachDownloadInProgress(contentSN, fileName, progress);
            }
        }

        public void onDownloadWait(int mailSN, int contentSN, String fileName) {
            if (haveSameMailSN(mailSN)) {
                containerInterface.onAttachWaitingListAdded(contentSN, fileName);
            }
        }

        public void onDownloadEnd(int mailSN, int contentSN, String mailUrl, String attachFilePath, String fileName,
                int actionWhenFinished, boolean isContinue) {
            if (haveSameMailSN(mailSN)) {
                // Tells the view first; the pending open or share action runs only when both the
                // content serial and the action match what downloadAttachments stored.
                containerInterface.onAttachDownloadFinished(contentSN, fileName, 1003,
                        isContinue);

                // Example: with lastActionContentSN 42 and lastAction 2, an end event for content
                // 42 with action 2 posts ShareContentEvent. An end event for content 43 only
                // updates the view.
                if (lastActionContentSN == contentSN && lastAction == actionWhenFinished) {
                    switch (actionWhenFinished) {
                    case ACTION_DOWNLADED_NONE:
                        break;
                    case ACTION_DOWNLADED_OPEN:
                        postEvent(new FragmentsEvent.OpenContentEvent(attachFilePath));
                        break;
                    case ACTION_DOWNLADED_SHARE:
                        postEvent(new FragmentsEvent.ShareContentEvent(attachFilePath));
                        break;
                    default:
                        throw new IllegalStateException("Unsupported action reached : " + actionWhenFinished);
                    }
                    // Clearing both values stops a later completion of the same file from opening
                    // or sharing it again.
                    lastActionContentSN = -1;
                    lastAction = -1;
                }
            }
        }

        public void onDownloadCanceled(int mailSN, int contentSN, String fileName, boolean notifyIsEnabled) {
            if (haveSameMailSN(mailSN)) {
                containerInterface.onAttachDownloadFinished(contentSN, fileName, 1004, false);
            }
        }

        public void onDownloadFailed(int mailSN, int contentSN, String fileName, boolean notifyIsEnabled) {
            if (haveSameMailSN(mailSN)) {
                containerInterface.onAttachDownloadFinished(contentSN, fileName, 1006, false);
            }
        }

        public void onDownloadMalwareBlocked(int mailSN, int contentSN, String fileName, boolean notifyIsEnabled) {
            if (haveSameMailSN(mailSN)) {
                containerInterface.onAttachDownloadFinished(contentSN, fileName,
                        1007, false);
            }
        }

        // True only when the model and its basic data exist and their mailSN equals the event's,
        // so every download event is dropped until the mail has loaded.
        private boolean haveSameMailSN(int mailSN) {
            if (writeMailExtensionData != null && writeMailExtensionData.getBasicData() != null
                    && writeMailExtensionData.getBasicData().getMailSN() == mailSN) {
                return true;
            }
            return false;
        }
    };
}
