package com.nhn.pwe.android.mail.core.write.service;

import com.nhn.pwe.android.mail.core.common.constants.MailResultCode;
import com.nhn.pwe.android.mail.core.common.model.Address;
import com.nhn.pwe.android.mail.core.read.model.MailExtensionData;
import com.nhn.pwe.android.mail.core.write.model.SendBlock;

import java.util.List;

/**
 * Every callback is empty by default, so a subclass overrides only the ones it needs. The send and
 * draft-save failures raised in MailWriteService always pass null for sendBlock.
 */
public abstract class MailWriteServiceCallback {

    /**
     * 메일 상세 정보 생성 완료.
     */
    public void onMailExtensionDataLoaded(MailExtensionData mailExtensionData) {
    }

    /**
     * 메일 상세 정보 생성 실패.
     */
    public void onMailExtensionDataLoadedingFailed(MailResultCode failCode, MailExtensionData mailExtensionData) {
    }

    /**
     * 보내기 시작하였음을 알려준다.
     */
    public void onRequestSendStarted() {
    }

    /**
     * 보내기 요청이 성공하였음을 알려준다.
     *
     * @param subject 메일 제목
     */
    public void onMailSendRequested(String subject) {
    }

    /**
     * 보내기 요청이 실패하였음을 알려준다.
     *
     * @param failCode 실패코드
     * @param sendBlock 스팸 정보
     */
    public void onMailSendRequestFailed(MailResultCode failCode, SendBlock sendBlock) {
    }

    /**
     * 임시 보관함으로 저장하도록 요청하였음을 알려준다.
     */
    public void onSaveAsDraftRequested() {
    }

    /**
     * 임시 보관함 저장 요청이 실패하였음을 알려준다.
     *
     * @param failCode 실패코드
     * @param sendBlock 스팸 정보
     */
    public void onSaveAsDraftRequestFailed(MailResultCode failCode, SendBlock sendBlock) {
    }

    public void onSearchContact(Object TAG, String keyword, List<Address> addressList) {
    }

    public void onSearchContactFail(MailResultCode failCode) {
    }
}
