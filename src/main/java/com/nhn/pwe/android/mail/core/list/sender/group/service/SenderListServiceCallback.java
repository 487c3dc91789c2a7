package com.nhn.pwe.android.mail.core.list.sender.group.service;

import com.nhn.pwe.android.mail.core.common.constants.MailResultCode;
import com.nhn.pwe.android.mail.core.list.mail.model.MailSyncSenderData;

import java.util.Set;

/**
 * 발신자목록 처리 결과를 받는 콜백. Every callback is a no-op by default, so a subclass overrides
 * only the results it handles.
 */
public abstract class SenderListServiceCallback {

    /** 비어 있는 콜백 객체 */
    public static SenderListServiceCallback EMPTY = new SenderListServiceCallback() {
    };

    public void onSenderListLoaded(MailSyncSenderData senderDataList, boolean hasMoreTransaction) {
    }

    public void onSenderListLoadingFailed(MailResultCode resultCode) {
    }

    public void onSetReadStatusDone(int taskId, Set<String> senders, boolean read) {
    }

    public void onSetReadStatusFailed(int taskId, MailResultCode resultCode, Set<String> senders, boolean read) {
    }

    public void onDeleteDone(int taskId, Set<String> senders, int totalMailCount) {
    }

    public void onDeleteFailed(int taskId, MailResultCode resultCode, Set<String> senders, int totalMailCount) {
    }

    public void onMoveDone(int taskId, Set<String> senders, int destFolderSN, int totalMailCount) {
    }

    public void onMoveFailed(int taskId, MailResultCode resultCode, Set<String> senders, int destFolderSN,
                             int totalMailCount) {
    }

    public void onReportSpamDone(int taskId, Set<String> senders, int totalMailCount) {
    }

    public void onReportSpamFailed(int taskId, MailResultCode resultCode, Set<String> senders, int totalMailCount) {
    }
}
