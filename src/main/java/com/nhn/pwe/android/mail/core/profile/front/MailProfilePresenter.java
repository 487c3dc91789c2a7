/*
 * Turns profile-screen events into service calls and reports the outcomes back to the attached
 * container. Otto delivers SetImportContactEvent and SetNotificaionType events to the two
 * subscriber methods, which hand them to ContactApiService and MailSettingService along with the
 * presenter's own callback objects. When marking a contact important succeeds, the callback first
 * updates the local VIP flag through MailListService and then tells the container; failures go
 * straight to the container. attachContainerInterface must have run before any service answers,
 * since the callbacks use the container without a null check.
 */
package com.nhn.pwe.android.mail.core.profile.front;

import com.nhn.pwe.android.mail.core.common.base.BasePresenter;
import com.nhn.pwe.android.mail.core.common.constants.MailResultCode;
import com.nhn.pwe.android.mail.core.common.model.Address;
import com.nhn.pwe.android.mail.core.common.service.contact.service.ContactApiService;
import com.nhn.pwe.android.mail.core.list.mail.service.MailListService;
import com.nhn.pwe.android.mail.core.list.mail.service.MailListServiceCallback;
import com.nhn.pwe.android.mail.core.profile.model.DlProfile;
import com.nhn.pwe.android.mail.core.profile.model.MailProfileEvent;
import com.nhn.pwe.android.mail.core.setting.model.NotificationType;
import com.nhn.pwe.android.mail.core.setting.service.MailSettingService;
import com.nhn.pwe.android.mail.core.setting.service.MailSettingServiceCallback;
import com.squareup.otto.Subscribe;

import java.util.List;

public class MailProfilePresenter extends BasePresenter {

    /**
     * Set only by attachContainerInterface and null until then; the callback objects below read it
     * when a service answers.
     */
    private MailProfileContainerInterface containerInterface;
    private MailListService mailListService;

    private final ContactApiService contactApiService;
    private MailSettingService mailSettingService;

    public MailProfilePresenter(ContactApiService contactApiService,
                                MailListService mailListService,
                                MailSettingService mailSettingService) {
        this.contactApiService = contactApiService;
        this.mailListService = mailListService;
        this.mailSettingService = mailSettingService;
    }

    @Override
    public void attachContainerInterface(Object containerInterface) {
        // Throws ClassCastException if the object passed in does not implement
        // MailProfileContainerInterface.
        this.containerInterface = (MailProfileContainerInterface) containerInterface;
    }

    @Subscribe
    public void setImportContact(MailProfileEvent.SetImportContactEvent event) {
        // The outcome comes back through mailProfileCallbackHandler, in
        // onSetImportantContactSuccessed or onSetImportantContactFailed.
        contactApiService.setImportantContact(event.getAddress(), event.getImportant(), mailProfileCallbackHandler);
    }

    @Subscribe
    public void setNotificaionType(MailProfileEvent.SetNotificaionType event) {
        // Of the setting callback, only the failure path is overridden here, so only a failed
        // remote update reaches the container.
        mailSettingService.setNotificaionType(event.getNotiType(), event.getNotiFolderList(), settingServiceCallback);
    }

    @Override
    public void detachContainerInterface() {
    }
    /**
     * Gives every hook an empty body so that a listener overrides only the events it cares about.
     */
    public static abstract class MailProfileCallback {
        public void onLoadedContact(Address contact) {
        }

        public void onLoadedContactFailed(MailResultCode resultCode, Address contact) {

        }

        public void onSetImportantContactSuccessed(long contactNo, String mailAddress, boolean importantYN) {

        }

        public void onSetImportantContactFailed(MailResultCode resultCode, String mailAddress, boolean importantYN) {

        }

        public void onLoadedDlInfos(Address address, List<DlProfile> dlProfileList) {

        }
    }
    private MailProfileCallback mailProfileCallbackHandler = new MailProfileCallback() {
        public void onLoadedContact(Address contact) {
        }

        @Override
        public void onLoadedContactFailed(MailResultCode resultCode, Address contact) {

        }

        public void onSetImportantContactSuccessed(long contactNo, String mailAddress, boolean importantYN) {
            // Brings the locally stored mails' VIP flag in line with the new server state.
            // listServiceCallback ignores the answer, so the container is told of success at once,
            // without waiting for the local update.
            mailListService.updateLocalVipProperty(mailAddress, importantYN, listServiceCallback);
            containerInterface.onSetImportantContactSuccessed(contactNo);
        }

        public void onSetImportantContactFailed(MailResultCode resultCode, String mailAddress, boolean importantYN) {
            containerInterface.onSetImportantContactFailed();
        }

        @Override
        public void onLoadedDlInfos(Address address, List<DlProfile> dlProfileList) {
        }
    };


    /**
     * Receives the local VIP update result and does nothing with it.
     */
    private MailListServiceCallback listServiceCallback = new MailListServiceCallback() {

        @Override
        public void onVipPropertyUpdated(String address, boolean vipYn) {
        }
    };

    private MailSettingServiceCallback settingServiceCallback = new MailSettingServiceCallback() {
        @Override
        public void onSetNotificationTypeFailed(NotificationType notificationType) {
            // Passes back the notification type that failed, so the container can react to that
            // specific setting.
            containerInterface.onSetNotificationTypeRemoteFailed(notificationType);
        }
    };
}
