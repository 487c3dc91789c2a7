package com.nhn.pwe.android.mail.core.setting.service;

import com.nhn.pwe.android.mail.core.common.constants.MailResultCode;
import com.nhn.pwe.android.mail.core.setting.model.MailSettingRemoteModel.ExternalMailRemoteMail;
import com.nhn.pwe.android.mail.core.setting.model.NotificationType;

import java.util.List;

/**
 * Every hook has an empty body, so a subclass overrides only the outcomes it cares about. Failure
 * hooks get back the value the caller supplied for recovery, and onSetFromNameFinish carries the
 * new name on success and the recovery name on failure. Some hooks, such as the done ones for
 * notification settings, are not called from MailSettingService.
 */
public abstract class MailSettingServiceCallback {
    /**
     * 기본폴더 설정 성공시 불리는 메소드
     *
     * @param firstFolderSN
     *         : 설정된 폴더 SN이 나온다.
     */
    public void onSetFirstFolderDone(int firstFolderSN) {
    }

    /**
     * 기본 폴더 설정 실패시 불리는 메소드
     *
     * @param recoveryFolderSN
     *         : 복구용 폴더 SN이 나온다.....
     */
    public void onSetFirstFolderFailed(int recoveryFolderSN) {
    }

    /**
     * 외부메일 정보 가져오기에 성공시 불리는 메소드
     *
     * @param extPop3OptionList
     *         : 외부메일 주소정보.
     */
    public void onLoadedExternalMail(ExternalMailRemoteMail extPop3OptionList) {
    }

    /**
     * 외부메일 정보 가져오기에 실패시 불리는 메소드
     */
    public void onLoadedExternalMailFailed(MailResultCode taskResultCode) {
    }

    /**
     * 새메일 알림 설정에 성공시 불리는 메소드
     */
    public void onSetNewMailNotificationDone(boolean isNewMailNotification) {
    }

    /**
     * 새메일 알림 설정에 실패시 불리는 메소드
     */
    public void onSetNewMailNotificationFailed(boolean isNewMailNotification) {
    }

    /**
     * 기본 알림 설정에 성공시 불리는 메소드
     *
     * @param type
     *         설정의 type
     */
    public void onSetNotificationTypeDone(NotificationType type) {
    }

    /**
     * 기본 알림 설정에 실패시 불리는 메소드
     *
     * @param type
     *         설정의 type
     */
    public void onSetNotificationTypeFailed(NotificationType type) {
    }

    /**
     * 알림 폴더 설정 실패시 불리는 메소드
     *
     * @param recoverFolderSN
     *         : 복구용 폴더 SNList이 나온다.....
     */
    public void onSetNotificationFoldersFailed(List<Integer> recoverFolderSN) {
    }

    /**
     * 보낸 사람 이름 설정 결과가 나오면 불리는 메소드
     *
     * @param isSuccess
     *         : 설정 성공 여부
     * @param fromName
     *         : 성공시 설정된 이름, 실패시 복구용 이름
     */
    public void onSetFromNameFinish(boolean isSuccess, String fromName) {
    }

}
