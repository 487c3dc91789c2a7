/*
 * Callbacks that setting screens receive when folders, the profile image, external mail options,
 * the signature, the account or passcode data load, or when a settings change, or a change to
 * notification or first-folder settings, fails.
 */
package com.nhn.pwe.android.mail.core.setting.front;

import android.graphics.Bitmap;

import com.nhn.pwe.android.mail.core.folder.model.Folder;
import com.nhn.pwe.android.mail.core.setting.model.MailSettingRemoteModel;
import com.nhn.pwe.android.mail.core.setting.model.NotificationType;

import java.util.List;

public interface MailSettingContainerInterface {
    /**
     * No-op implementation whose every method does nothing. A holder can point at it instead of
     * null and call any callback without a check.
     */
    MailSettingContainerInterface EMPTY = new MailSettingContainerInterface() {
        @Override
        public void onFolderListLoaded(List<Folder> folderList) {

        }

        @Override
        public void onChangeSetting() {
        }

        @Override
        public void onProfileImageLoaded(Bitmap profileImage) {

        }

        @Override
        public void onFirstFolderChangeFailed() {

        }

        @Override
        public void onLoadedExternalMail(MailSettingRemoteModel.ExternalMailRemoteMail extPop3OptionList) {

        }

        @Override
        public void onLoadedSign(String textSign) {

        }

        @Override
        public void onSetNewMailNotificationFailed(boolean isNewMailNotification) {

        }

        @Override
        public void onSetNotificationTypeFailed(NotificationType notificationType) {

        }

        @Override
        public void onAccountLoaded() {

        }

        @Override
        public void onPasscodeDataChanged() {

        }

        @Override
        public void onSetNotificationFoldersFailed(List<Integer> recoverFolderSN) {

        }
    };

    void onFolderListLoaded(List<Folder> folders);

    void onChangeSetting();

    void onProfileImageLoaded(Bitmap profileImage);

    /**
     * Takes no argument, so the receiver must work out from its own state what to restore.
     */
    void onFirstFolderChangeFailed();

    void onLoadedExternalMail(MailSettingRemoteModel.ExternalMailRemoteMail extPop3OptionList);

    void onLoadedSign(String textSign);

    /**
     * The boolean is the new-mail notification value the failed change was trying to set.
     */
    void onSetNewMailNotificationFailed(boolean isNewMailNotification);

    void onAccountLoaded();

    void onPasscodeDataChanged();

    void onSetNotificationTypeFailed(NotificationType notificationType);

    /**
     * Receives the list of folder serial numbers the notification-folder setting is handed after a
     * failed change.
     */
    void onSetNotificationFoldersFailed(List<Integer> recoverFolderSN);
}
