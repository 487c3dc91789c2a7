/*
 * Receives the outcome of conversation group operations: read state, move, flag, delete and spam
 * report. Each operation has a done and a failed callback carrying the task id and the checked id
 * set. Every method has an empty body, so a subclass overrides only the outcomes it needs.
 */
package com.nhn.pwe.android.mail.core.list.conversation.group.service;

import com.nhn.pwe.android.mail.core.common.constants.MailResultCode;

import java.util.Set;

public abstract class ConversationServiceCallback {

    /**
     * Done callbacks carry the mail total counted for the operation; failed callbacks carry a
     * MailResultCode and, except for moves, the requested total.
     */
    public void onConversationSetReadStatusDone(int taskID, Set<String> checkedIDSet, boolean changeToRead, int updatedTotalCount) {
    }

    public void onConversationSetReadStatusFailed(int taskID, MailResultCode resultCode, Set<String> checkedIDSet,
            boolean changeToRead, int requestedTotalCount) {
    }

    public void onConversationMoveDone(int taskID, Set<String> checkedIDSet, int destFolder, int movedTotalCount) {
    }

    public void onConversationMoveFailed(int taskID, MailResultCode resultCode, Set<String> checkedIDSet, int destFolder) {
    }

    public void onConversationSetFlaggedStatusDone(int taskID, Set<String> checkedIDSet, boolean changeToFlagged, int updatedTotalCount) {
    }

    public void onConversationSetFlaggedStatusFailed(int taskID, MailResultCode resultCode, Set<String> checkedIDSet,
            boolean changeToFlagged, int requestedTotalCount) {
    }

    public void onConversationDeletedDone(int taskID, Set<String> checkedIdSet, int deletedTotalCount) {
    }

    public void onConversationDeleteFailed(int taskID, MailResultCode resultCode, Set<String> checkedIdSet, int requestedTotalCount) {
    }

    public void onConversationReportSpamDone(int taskID, Set<String> checkedIDSet, int spamTotalCount) {
    }

    public void onConversationReportSpamFailed(int taskID, MailResultCode resultCode, Set<String> checkedIDSet, int requestedTotalCount) {
    }
}
