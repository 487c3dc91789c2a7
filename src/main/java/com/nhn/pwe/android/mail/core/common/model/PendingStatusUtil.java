/*
 * Packs pending, not-yet-synced mail state changes into one int bit mask with one bit per kind of
 * change, where 0 means nothing is pending. Every reader tests its bit through resolve. Only the
 * two spam bits have setters, and these return a new mask instead of changing any shared state.
 */
package com.nhn.pwe.android.mail.core.common.model;

public class PendingStatusUtil {

    public static int SYNCED = 0;
    public static int PENDING_READ_STATUS = 1;
    /**
     * The bits are read 1, flagged 2, deleted 4, moved 8, spam 16 and spam cancel 32, so they can
     * be combined freely.
     */
    public static int PENDING_FALGGED_STATUS = 1 << 1;
    public static int PENDING_DELETED_STATUS = 1 << 2;
    public static int PENDING_MOVE_STATUS = 1 << 3;
    public static int PENDING_SPAM_STATUS = 1 << 4;
    public static int PENDING_SPAM_CANCEL_STATUS = 1 << 5;

    public static boolean isRead(int status) {
        return resolve(status, PENDING_READ_STATUS);
    }

    public static boolean isFlagged(int status) {
        return resolve(status, PENDING_FALGGED_STATUS);
    }

    public static boolean isDeleted(int status) {
        return resolve(status, PENDING_DELETED_STATUS);
    }

    public static boolean isMoved(int status) {
        return resolve(status, PENDING_MOVE_STATUS);
    }

    public static boolean isSpamed(int status) {
        return resolve(status, PENDING_SPAM_STATUS);
    }

    public static boolean isSpamCanceled(int status) {
        return resolve(status, PENDING_SPAM_CANCEL_STATUS);
    }

    public static int setSpamed(int status, boolean value) {
        return setValue(status, value, PENDING_SPAM_STATUS);
    }

    public static int setSpamCanceled(int status, boolean value) {
        return setValue(status, value, PENDING_SPAM_CANCEL_STATUS);
    }

    /**
     * True only when every bit of pendingStatus is set in status; with single-bit masks this is a
     * plain bit test, e.g. status 5 and mask 4 gives 4, so true.
     */
    private static boolean resolve(int status, int pendingStatus) {
        return (status & pendingStatus) == pendingStatus;
    }

    private static int setValue(int status, boolean value, int pendingStatus) {
        // Setting ORs the bit in, so setting it twice changes nothing.
        if (value) {
            status |= pendingStatus;
        } else {
            // The XOR runs only after checking the bit is set; otherwise it would turn an unset
            // bit on. For example, clearing 16 from 48 gives 32, and clearing 16 from 32 leaves
            // 32.
            if (resolve(status, pendingStatus)) {
                status = status ^ pendingStatus;
            }
        }

        return status;
    }

}
