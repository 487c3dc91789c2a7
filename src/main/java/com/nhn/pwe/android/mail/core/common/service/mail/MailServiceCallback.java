/*
 * Receives the outcomes of mail actions, with hooks for the local and remote success and failure
 * of each action: read state, move, flag, delete, spam report and spam cancel. Every method has an
 * empty body, so a subclass overrides only the hooks it needs and ignores the rest. Failure hooks
 * add a MailResultCode before the mail set, and each hook carries the taskId of the action it
 * reports.
 */
package com.nhn.pwe.android.mail.core.common.service.mail;

import com.nhn.pwe.android.mail.core.common.constants.MailResultCode;
import com.nhn.pwe.android.mail.core.list.mail.model.MailID;

import java.util.Set;

public abstract class MailServiceCallback {
  /**
   * changeToRead tells the listener which state was requested, true for read.
   */
  public void onLocalSetReadDone(int taskId, Set<MailID> checkedIdSet, boolean changeToRead) {

  }

  public void onLocalSetReadFailed(int taskId, MailResultCode resultCode,
      Set<MailID> checkedIdSet, boolean changeToRead) {
  }

  public void onRemoteSetReadDone(int taskId, Set<MailID> checkedIdSet, boolean changeToRead) {
  }

  public void onRemoteSetReadFailed(int taskId, MailResultCode resultCode,
      Set<MailID> checkedIdSet, boolean changeToRead) {
  }

  public void onLocalMoveDone(int taskId, Set<MailID> checkedIdSet, int destFolderSN) {

  }

  public void onLocalMoveFailed(int taskId, MailResultCode resultCode, Set<MailID> changedMailSet,
      int destFolderSN) {
  }

  /**
   * Only the remote move hooks take the extra continually flag.
   */
  public void onRemoteMoveDone(int taskId, Set<MailID> changedMailSet, int destFolderSN,
      boolean continually) {
  }

  public void onRemoteMoveFailed(int taskId, MailResultCode resultCode,
      Set<MailID> changedMailSet, int destFolderSN, boolean continually) {
  }

  public void onLocalFlagedDone(int taskId, Set<MailID> changedIdSet, boolean changeToFlagged) {
  }

  public void onLocalFlaggedFailed(int taskId, MailResultCode resultCode,
      Set<MailID> changedIdSet, boolean changeToFlagged) {
  }

  public void onRemoteFlagedDone(int taskId, Set<MailID> changedIdSet, boolean changeToFlagged) {
  }

  public void onRemoteFailedToFlagged(int taskId, MailResultCode resultCode,
      Set<MailID> changedIdSet, boolean changeToFlagged) {
  }

  /**
   * Delete hooks carry only the changed set, with no target folder or state.
   */
  public void onLocalDeletedDone(int taskId, Set<MailID> changedMailSet) {
  }

  public void onLocalDeleteFailed(int taskId, MailResultCode resultCode,
      Set<MailID> changedMailSet) {
  }

  public void onRemoteDeletedDone(int taskId, Set<MailID> changedMailSet) {
  }

  public void onRemoteDeleteFailed(int taskId, MailResultCode resultCode, Set<MailID> changedMailSet) {
  }

  /**
   * Local spam success hooks take a second set, execludeRemoteIds, alongside the changed mails;
   * the failure and remote hooks do not.
   */
  public void onLocalSpamReportedDone(int taskId, Set<MailID> changedMailSet,
      Set<MailID> execludeRemoteIds) {
  }

  public void onLocalSpamReportFailed(int taskId, MailResultCode resultCode,
      Set<MailID> changedMailSet) {
  }

  public void onRemoteSpamReportedDone(int taskId, Set<MailID> changedMailSet) {
  }

  public void onRemoteSpamReportFailed(int taskId, MailResultCode resultCode,
      Set<MailID> changedMailSet) {
  }

  public void onLocalSpamCanceledDone(int taskId, Set<MailID> changedMailSet,
      Set<MailID> execludeRemoteIds) {
  }

  public void onLocalSpamCancelFailed(int taskId, MailResultCode resultCode,
      Set<MailID> changedMailSet) {
  }

  public void onRemoteSpamCanceledDone(int taskId, Set<MailID> changedMailSet) {
  }

  public void onRemoteSpamCancelFailed(int taskId, MailResultCode resultCode,
      Set<MailID> changedMailSet) {
  }

}
