/*
 * Reads and writes single-bit flags inside a mail's long status mask. Each constant is a distinct
 * power of two. Every query goes through resolve, with overloads taking either a MailBasicData,
 * whose current status is fetched, or a raw long. Writes go through setValue, which reads the
 * mail's status and stores it back with bits set or cleared. The approval setters clear all three
 * approval bits before setting one, so only the requested state remains among them.
 */
package com.nhn.pwe.android.mail.core.common.model;

import com.nhn.pwe.android.mail.core.common.service.send.SendingOperationType;
import com.nhn.pwe.android.mail.core.list.mail.model.MailBasicData;

public class MailStatusUtil {


    /**
     * Each constant below names one bit of the status mask; values above 2147483647, starting with
     * DRAFT_FORRETURN at 2^31, need the L suffix and a long mask.
     */
    private static final long READ = 4;
    private static final long FLAGGED = 32;
    private static final long REPLIED = 8;
    private static final long FORWARDED = 16;
    private static final long WRITING = 128;
    private static final long SEND = 256;
    private static final long MEMO = 512;
    private static final long NOT_RESET = 1024;
    private static final long RECEIVER_READ = 2048;
    private static final long BIG_ATTACHMENT = 4096;
    private static final long RESERVED = 16384;
    private static final long FROM_NAVER_ADMIN = 32768;
    private static final long DELAY_DELIVERY = 65536;
    private static final long REPLY_RECIPIENT = 262144;
    private static final long BILL = 524288;
    private static final long TOME = 2097152;
    private static final long CALENDAR = 4194304;
    private static final long RESTRICTED = 16777216;
    private static final long CONFIDENTIAL = 33554432;
    private static final long RESENT_FORBIDDEN = 67108864;
    private static final long EXPIRE_ONE_DAY = 134217728;
    private static final long EXPIRE_ONE_WEEK = 268435456;
    private static final long EXPIRE_ONE_MONTH = 536870912;
    private static final long EXPIRE_THREE_MONTHES = 1073741824;
    private static final long DRAFT_FORRETURN = 2147483648L;

    /**
     * The three approval bits form one group: initApprovalAllStatus clears them together, and
     * isApprovalMail tests them together.
     */
    private static final long APPROVAL_WAITING = 8589934592L;
    private static final long APPROVAL_ACCEPTED = 17179869184L;
    private static final long APPROVAL_REJECTED = 34359738368L;

    private static final long IMPERSONATION = 274877906944L;

    /**
     * Fetches the status from the mail on each call, so it reflects the latest setValue; a status
     * of 36 (32 + 4) reports read and flagged but not replied.
     */
    public static boolean isRead(MailBasicData mail) {
        return resolve(mail.getMailMessageStatus(), READ);
    }

    public static boolean isFlagged(MailBasicData mail) {
        return resolve(mail.getMailMessageStatus(), FLAGGED);
    }

    public static boolean isReplied(MailBasicData mail) {
        return resolve(mail.getMailMessageStatus(), REPLIED);
    }

    public static boolean isForwarded(MailBasicData mail) {
        return resolve(mail.getMailMessageStatus(), FORWARDED);
    }

    public static boolean isWritting(MailBasicData mail) {
        return resolve(mail.getMailMessageStatus(), WRITING);
    }

    public static boolean isSend(MailBasicData mail) {
        return resolve(mail.getMailMessageStatus(), SEND);
    }

    public static boolean isMemo(MailBasicData mail) {
        return resolve(mail.getMailMessageStatus(), MEMO);
    }

    public static boolean isNotReset(MailBasicData mail) {
        return resolve(mail.getMailMessageStatus(), NOT_RESET);
    }

    public static boolean isReceiverRead(MailBasicData mail) {
        return resolve(mail.getMailMessageStatus(), RECEIVER_READ);
    }

    public static boolean isBitAttachment(MailBasicData mail) {
        return resolve(mail.getMailMessageStatus(), BIG_ATTACHMENT);
    }

    public static boolean isReserved(MailBasicData mail) {
        return resolve(mail.getMailMessageStatus(), RESERVED);
    }

    public static boolean isFromNaverAdmin(MailBasicData mail) {
        return resolve(mail.getMailMessageStatus(), FROM_NAVER_ADMIN);
    }

    public static boolean isDelayDelivery(MailBasicData mail) {
        return resolve(mail.getMailMessageStatus(), DELAY_DELIVERY);
    }

    public static boolean isReplyRecipient(MailBasicData mail) {
        return resolve(mail.getMailMessageStatus(), REPLY_RECIPIENT);
    }

    public static boolean isBill(MailBasicData mail) {
        return resolve(mail.getMailMessageStatus(), BILL);
    }

    public static boolean isToMe(MailBasicData mail) {
        return resolve(mail.getMailMessageStatus(), TOME);
    }

    public static boolean isCalendar(MailBasicData mail) {
        return resolve(mail.getMailMessageStatus(), CALENDAR);
    }

    public static boolean isRestricted(MailBasicData mail) {
        return resolve(mail.getMailMessageStatus(), RESTRICTED);
    }

    public static boolean isConfidential(MailBasicData mail) {
        return resolve(mail.getMailMessageStatus(), CONFIDENTIAL);
    }

    public static boolean isReSentForbidden(MailBasicData mail) {
        return resolve(mail.getMailMessageStatus(), RESENT_FORBIDDEN);
    }

    public static boolean isExpireOneDay(MailBasicData mail) {
        return resolve(mail.getMailMessageStatus(), EXPIRE_ONE_DAY);
    }

    public static boolean isExpireOneWeek(MailBasicData mail) {
        return resolve(mail.getMailMessageStatus(), EXPIRE_ONE_WEEK);
    }

    public static boolean isExpireOneMonth(MailBasicData mail) {
        return resolve(mail.getMailMessageStatus(), EXPIRE_ONE_MONTH);
    }

    public static boolean isExpireThreeMonth(MailBasicData mail) {
        return resolve(mail.getMailMessageStatus(), EXPIRE_THREE_MONTHES);
    }

    public static boolean isDraftForReturn(MailBasicData mail) {
        return resolve(mail.getMailMessageStatus(), DRAFT_FORRETURN);
    }

    /**
     * True when either the restricted or the confidential bit is set; a status of 16777216 alone
     * is enough.
     */
    public static boolean isSecurityMail(long mailstatus) {
        return isRestricted(mailstatus) || isConfidential(mailstatus);
    }

    /**
     * True when any of the waiting, accepted or rejected bits is set, so a status of 0 is not
     * approval mail.
     */
    public static boolean isApprovalMail(long mailstatus) {
        return isApprovalWaiting(mailstatus) || isApprovalAccepted(mailstatus) || isApprovalRejected(mailstatus);
    }

    /**
     * Compares against TYPE_NONE only, so any other value, including null, counts as sending.
     */
    public static boolean isSendingMail(SendingOperationType sendingOperationType) {
        return sendingOperationType != SendingOperationType.TYPE_NONE;

    }

    /**
     * 매개변수로 넘어온 메일 상태의 읽음 여부를 반환함
     */
    public static boolean isRead(long mailStatus) {
        return resolve(mailStatus, READ);
    }

    /**
     * The raw-long overloads test the same bits as the MailBasicData ones and work on any status
     * value the caller already holds.
     */
    public static boolean isFlagged(long mailStatus) {
        return resolve(mailStatus, FLAGGED);
    }

    public static boolean isReplied(long mailStatus) {
        return resolve(mailStatus, REPLIED);
    }

    public static boolean isForwarded(long mailStatus) {
        return resolve(mailStatus, FORWARDED);
    }

    public static boolean isWritting(long mailStatus) {
        return resolve(mailStatus, WRITING);
    }

    public static boolean isSend(long mailStatus) {
        return resolve(mailStatus, SEND);
    }

    public static boolean isMemo(long mailStatus) {
        return resolve(mailStatus, MEMO);
    }

    public static boolean isNotReset(long mailStatus) {
        return resolve(mailStatus, NOT_RESET);
    }

    public static boolean isReceiverRead(long mailStatus) {
        return resolve(mailStatus, RECEIVER_READ);
    }

    public static boolean isBitAttachment(long mailStatus) {
        return resolve(mailStatus, BIG_ATTACHMENT);
    }

    public static boolean isReserved(long mailStatus) {
        return resolve(mailStatus, RESERVED);
    }

    public static boolean isFromNaverAdmin(long mailStatus) {
        return resolve(mailStatus, FROM_NAVER_ADMIN);
    }

    public static boolean isDelayDelivery(long mailStatus) {
        return resolve(mailStatus, DELAY_DELIVERY);
    }

    public static boolean isReplyRecipient(long mailStatus) {
        return resolve(mailStatus, REPLY_RECIPIENT);
    }

    public static boolean isBill(long mailStatus) {
        return resolve(mailStatus, BILL);
    }

    public static boolean isToMe(long mailStatus) {
        return resolve(mailStatus, TOME);
    }

    public static boolean isCalendar(long mailStatus) {
        return resolve(mailStatus, CALENDAR);
    }

    public static boolean isRestricted(long mailStatus) {
        return resolve(mailStatus, RESTRICTED);
    }

    public static boolean isConfidential(long mailStatus) {
        return resolve(mailStatus, CONFIDENTIAL);
    }

    public static boolean isReSentForbidden(long mailStatus) {
        return resolve(mailStatus, RESENT_FORBIDDEN);
    }

    public static boolean isExpireOneDay(long mailStatus) {
        return resolve(mailStatus, EXPIRE_ONE_DAY);
    }

    public static boolean isExpireOneWeek(long mailStatus) {
        return resolve(mailStatus, EXPIRE_ONE_WEEK);
    }

    public static boolean isExpireOneMonth(long mailStatus) {
        return resolve(mailStatus, EXPIRE_ONE_MONTH);
    }

    public static boolean isExpireThreeMonth(long mailStatus) {
        return resolve(mailStatus, EXPIRE_THREE_MONTHES);
    }

    public static boolean isDraftForReturn(long mailStatus) {
        return resolve(mailStatus, DRAFT_FORRETURN);
    }

    /**
     * The approval bits lie above the int range, and in this class they are tested only through
     * long overloads; there is no MailBasicData form for them.
     */
    public static boolean isApprovalWaiting(long mailStauts) {
        return resolve(mailStauts, APPROVAL_WAITING);
    }

    public static boolean isApprovalAccepted(long mailStatus) {
        return resolve(mailStatus, APPROVAL_ACCEPTED);
    }

    public static boolean isApprovalRejected(long mailStatus) {
        return resolve(mailStatus, APPROVAL_REJECTED);
    }

    /**
     * 가장함 여부를 반환함
     */
    public static boolean isImpersonation(long mailStatus) {
        return resolve(mailStatus, IMPERSONATION);
    }

    /**
     * These setters go through setValue, so each changes only its own bit and leaves the rest of
     * the status untouched.
     */
    public static void setRead(MailBasicData mail, boolean read) {
        setValue(mail, read, READ);
    }

    public static void setFlagged(MailBasicData mail, boolean flagged) {
        setValue(mail, flagged, FLAGGED);
    }

    public static void setReplied(MailBasicData mail, boolean replied) {
        setValue(mail, replied, REPLIED);
    }

    /**
     * Exposes the raw bit values so callers can build or test masks themselves; status |
     * getReadValue() gives a status marked read.
     */
    public static long getReadValue() {
        return READ;
    }

    public static long getFlagValue() {
        return FLAGGED;
    }

    public static long getBigAttachmentValue() {
        return BIG_ATTACHMENT;
    }

    /**
     * Requires every bit of value to be set in status; for the single-bit constants here that
     * equals a non-zero AND, so 36 & 4 == 4 gives true and 36 & 8 == 0 gives false.
     */
    private static boolean resolve(long status, long value) {
        return (status & value) == value;
    }

    /**
     * Read-modify-write on the mail: OR sets the bits and AND with the complement clears them. A
     * status of 36 cleared of READ (4) becomes 32, and setting READ again gives 36. Value may hold
     * several bits, and all of them change together.
     */
    public static void setValue(MailBasicData mail, boolean onOff, long value) {
        long status = mail.getMailMessageStatus();
        if (onOff) {
            mail.setMailMessageStatus(status | value);
        } else {
            mail.setMailMessageStatus(status & (~value));
        }
    }

    /**
     * Clears every approval bit before setting accepted, so afterwards accepted is the only one of
     * the three present; a status of 8589934592 (waiting only) becomes 17179869184.
     */
    public static void setApprovalAcceptedStatus(MailBasicData mail) {
        initApprovalAllStatus(mail);
        setValue(mail, true, APPROVAL_ACCEPTED);
    }

    /**
     * Uses the same reset-then-set order as the accepted setter; without the reset, an earlier
     * waiting or accepted bit would stay set next to rejected.
     */
    public static void setApprovalRejectedStatus(MailBasicData mail) {
        initApprovalAllStatus(mail);
        setValue(mail, true, APPROVAL_REJECTED);
    }

    /**
     * Clears waiting, accepted and rejected but keeps every other bit, so a status of 8589934596
     * (waiting plus read) becomes 4.
     */
    public static void initApprovalAllStatus(MailBasicData mail) {
        setValue(mail, false, APPROVAL_ACCEPTED);
        setValue(mail, false, APPROVAL_REJECTED);
        setValue(mail, false, APPROVAL_WAITING);
    }
}
