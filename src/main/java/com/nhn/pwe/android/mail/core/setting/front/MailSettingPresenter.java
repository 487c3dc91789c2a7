/*
 * Connects the mail settings screens to the settings, account, contact and folder services through
 * Otto bus events. Most handlers drop any event whose mode differs from the presenter's own mode,
 * so one event type can serve several setting screens. A setting change is first written to the
 * local account and saved, then sent to the remote service along with the shared callback. If the
 * remote call fails, the callback writes the restore value back into the account, saves again and
 * tells the attached container. Results reach the screen only through containerInterface, which is
 * swapped between the real container and EMPTY by attach and detach.
 */
package com.nhn.pwe.android.mail.core.setting.front;

import android.graphics.Bitmap;

import com.nhn.pwe.android.mail.core.activity.FragmentsEvent;
import com.nhn.pwe.android.mail.core.common.base.BasePresenter;
import com.nhn.pwe.android.mail.core.common.constants.MailResultCode;
import com.nhn.pwe.android.mail.core.common.model.NotificationSetting;
import com.nhn.pwe.android.mail.core.common.service.contact.service.ContactApiService;
import com.nhn.pwe.android.mail.core.common.service.login.AccountService;
import com.nhn.pwe.android.mail.core.folder.front.MailFolderEvent;
import com.nhn.pwe.android.mail.core.folder.model.Folder;
import com.nhn.pwe.android.mail.core.folder.service.MailFolderService;
import com.nhn.pwe.android.mail.core.folder.service.MailFolderServiceCallback;
import com.nhn.pwe.android.mail.core.setting.model.MailSettingRemoteModel;
import com.nhn.pwe.android.mail.core.setting.model.NotificationType;
import com.nhn.pwe.android.mail.core.setting.service.MailSettingService;
import com.nhn.pwe.android.mail.core.setting.service.MailSettingServiceCallback;
import com.squareup.otto.Subscribe;

import java.util.List;

public class MailSettingPresenter extends BasePresenter {

    public final String REQUSET_LOGIN_INFO = "requestLoginInfo";

    private final MailSettingService mailSettingService;
    private final AccountService accountService;
    private final ContactApiService contactApiService;
    private final MailFolderService folderService;

    /**
     * Starts as EMPTY and goes back to EMPTY on detach, not null, so service results that arrive
     * while no screen is attached still have an interface to call.
     */
    private MailSettingContainerInterface containerInterface = MailSettingContainerInterface.EMPTY;
    /**
     * One callback is shared by every remote settings call; its failure methods undo the
     * optimistic local change that the event handlers made before calling the service.
     */
    MailSettingServiceCallback callback = new MailSettingServiceCallback() {
        @Override
        public void onSetFirstFolderDone(int firstFolderSN) {

        }

        // setFirstFolder saves the new folder locally before the remote call, so on failure the
        // service's recovery serial is written back and saved. setFirstFolder hands the service
        // getInitFolderSN for this purpose.
        @Override
        public void onSetFirstFolderFailed(int recoveryFolderSN) {
            accountService.getAccount().setAppFirstScreen(recoveryFolderSN);
            accountService.saveAccount();
            containerInterface.onFirstFolderChangeFailed();
        }

        @Override
        public void onLoadedExternalMail(MailSettingRemoteModel.ExternalMailRemoteMail externalMailRemoteMail) {
            containerInterface.onLoadedExternalMail(externalMailRemoteMail);
        }

        @Override
        public void onLoadedExternalMailFailed(MailResultCode taskResultCode) {
        }

        @Override
        public void onSetNewMailNotificationFailed(boolean isNewMailNotification) {
            containerInterface.onSetNewMailNotificationFailed(isNewMailNotification);
        }

        // Restores the previous type by saving type.reverseType(), which relies on the failed
        // type's reverse being the value that was there before.
        @Override
        public void onSetNotificationTypeFailed(NotificationType type) {
            accountService.getAccount().getNotificationSetting().setNotificaionType(type.reverseType());
            accountService.saveAccount();
            containerInterface.onSetNotificationTypeFailed(type);
        }

        // The list passed in replaces the alarm folders that changeNotificaionFolder saved locally
        // before its remote call.
        @Override
        public void onSetNotificationFoldersFailed(List<Integer> recoverFolderSN) {
            accountService.getAccount().getNotificationSetting().setAlarmFolderSN(recoverFolderSN);
            accountService.saveAccount();
            containerInterface.onSetNotificationFoldersFailed(recoverFolderSN);
        }
        // On success, ChangeProfile is posted so listeners of that event can refresh the sender
        // name. On failure, fromName is the previous name that setFromName passed as errorName, so
        // writing it back undoes the local change.
        @Override
        public void onSetFromNameFinish(boolean isSuccess, String fromName) {
            if (isSuccess) {
                postEvent(new MailFolderEvent.ChangeProfile());
            } else {
                accountService.getAccount().setSelectedFromName(fromName);
                accountService.saveAccount();
            }
        }
    };
    /**
     * Compared with each event's mode, so this presenter acts only on events meant for its own
     * settings screen.
     */
    private MailSettingMode mode;

    public MailSettingPresenter(MailSettingMode mode,
                                MailSettingService mailSettingService,
                                AccountService accountService,
                                ContactApiService contactApiService,
                                MailFolderService folderService) {
        this.mode = mode;
        this.mailSettingService = mailSettingService;
        this.accountService = accountService;
        this.contactApiService = contactApiService;
        this.folderService = folderService;
    }

    /**
     * The cast throws ClassCastException if the object passed in is not a
     * MailSettingContainerInterface.
     */
    @Override
    public void attachContainerInterface(Object containerInterface) {
        this.containerInterface = (MailSettingContainerInterface) containerInterface;
    }

    @Override
    public void detachContainerInterface() {
        this.containerInterface = MailSettingContainerInterface.EMPTY;
    }

    /**
     * After the base handling, the container is told to fill itself from the current account.
     */
    @Override
    public void onViewReady(boolean recovered) {
        super.onViewReady(recovered);
        containerInterface.onAccountLoaded();
    }

    /**
     * Unlike most handlers here, this one has no mode check, so it answers any LoadProfileImage
     * event it receives. The thumbnail is pushed to the container when the service calls back.
     */
    @Subscribe
    public void loadProfleImage(MailSettingEvent.LoadProfileImage event) {
        contactApiService.getMyProfileThumbnail(new MailFolderServiceCallback() {
            @Override
            public void onProfileImageLoaded(Bitmap bitmap) {
                containerInterface.onProfileImageLoaded(bitmap);
            }
        });
    }

    @Subscribe
    public void startLoginInfoActivity(MailSettingEvent.LoginInfoStartEvent event) {
        if (event.getMode() != mode)
            return;
    }

    /**
     * The exclusion flag and folder serials from the event limit which local folders are offered
     * for selection.
     */
    @Subscribe
    public void loadFolder(final MailSettingEvent.LoadFolderEvent event) {
        if (event.getMode() != mode)
            return;
        folderService.loadLocalFolderListForSelection(new MailFolderServiceCallback() {
            @Override
            public void onFolderListLoaded(List<Folder> folderList) {
                containerInterface.onFolderListLoaded(folderList);
            }
        }, event.getExcludeWriteToMeSubFolder(), event.getLocalFolderLoadingType().getExcludingFolderSNArray());
    }

    /**
     * Saves locally first so the UI shows the new folder at once. If the remote call fails, the
     * callback's recovery value reverts it.
     */
    @Subscribe
    public void setFirstFolder(final MailSettingEvent.SetFirstFolderEvent event) {
        if (event.getMode() != mode)
            return;
        accountService.getAccount().setAppFirstScreen(event.getFirstFolder());
        accountService.saveAccount();
        mailSettingService.setMailSettingFirstScreenTask(event.getFirstFolder(), event.getInitFolderSN(), callback);
    }

    @Subscribe
    public void setNotificationAlarm(final MailSettingEvent.SetNotificaionAlarm event) {
        if (event.getMode() != mode)
            return;
        mailSettingService.setMailSettingNotificationAlarm(event.isNoticationAlarm(), callback);
    }

    @Subscribe
    public void loadExternalMail(final MailSettingEvent.LoadExternalMail event) {
        if (event.getMode() != mode)
            return;
        mailSettingService.getExternalMail(callback);
    }

    @Subscribe
    public void loadNotificaionFolder(final MailSettingEvent.LoadNotificaionFolder event) {
        if (event.getMode() != mode)
            return;
        mailSettingService.getExternalMail(callback);
    }

    /**
     * The current name is read before it is overwritten so it can travel as errorName.
     * onSetFromNameFinish then restores it if the server rejects the new name.
     */
    @Subscribe
    public void setFromName(final MailSettingEvent.SetFromNameEvent event) {
        if (event.getMode() != mode)
            return;
        String errorName = accountService.getAccount().getSelectedFromName();
        accountService.getAccount().setSelectedFromName(event.getFromName());
        accountService.saveAccount();
        mailSettingService.setMailSettingProfileFromName(event.getFromName(), errorName, callback);
    }

    /**
     * The new type is sent together with the folder serials already stored in the notification
     * settings, so only the type changes.
     */
    @Subscribe
    public void setNotificaionType(final MailSettingEvent.SetNotificaionType event) {
        if (event.getMode() != mode)
            return;
        NotificationSetting notiSetting = accountService.getAccount().getNotificationSetting();
        notiSetting.setNotificaionType(event.getNotificationType());
        accountService.saveAccount();
        mailSettingService.setNotificaionType(event.getNotificationType(), notiSetting.getNotiFolderSN(), callback);
    }

    /**
     * The current notification type is reused, so only the folder list changes. The event's
     * default folder serial is sent as well.
     */
    @Subscribe
    public void changeNotificaionFolder(final MailSettingEvent.ChangeNotificaionFolder event) {
        if (event.getMode() != mode)
            return;
        NotificationSetting notiSetting = accountService.getAccount().getNotificationSetting();
        notiSetting.setAlarmFolderSN(event.getNotiFolderSN());
        accountService.saveAccount();
        mailSettingService.setNotificaionFolders(notiSetting.getNotificationType(), event.getNotiFolderSN(), event.getDefaultFolderSN(), callback);
    }

    @Subscribe
    public void onChangedSetting(MailSettingEvent.ChangeSettingFinishEvent event) {
        if (event.getMode() != mode)
            return;
        containerInterface.onChangeSetting();
    }

    /**
     * There is no mode check, so every attached container is told when the passcode data changes.
     */
    @Subscribe
    public void onPasscodeDataChanged(FragmentsEvent.PasscodeDataChangedEvent event) {
        containerInterface.onPasscodeDataChanged();
    }
}
