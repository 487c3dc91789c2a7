/*
 * Tracks one mail's status bits, folder and pending-status bits in memory. Each update method
 * changes the status or the folder and, when updatePending is true, ORs in a pending bit that
 * records which kind of change is outstanding. Read and unread share one pending bit, and so do
 * flag and unflag. Pending bits are only ever added here, never cleared. dump renders both bit
 * fields in binary on one line.
 */
package com.nhn.pwe.android.mail.core.list.mail.model;

import com.nhn.pwe.android.mail.core.common.model.MailStatusUtil;
import com.nhn.pwe.android.mail.core.common.model.PendingStatusUtil;

public class StatusInformation {
    public int mailSN;
    public String threadId;
    public int folderSN;
    public long status;
    public int pendingStatus;

    /**
     * Starts as true and is not changed by any method of this class.
     */
    public boolean executeRemote = true;

    public StatusInformation(int mailSN, String threadId, int folderSN, long status, int pendingStatus) {
        this.mailSN = mailSN;
        this.threadId = threadId;
        this.folderSN = folderSN;
        this.status = status;
        this.pendingStatus = pendingStatus;
    }

    public void updateToRead(boolean updatePending) {
        // Sets only the read bit; the other status bits are kept.
        status |= MailStatusUtil.getReadValue();
        if (updatePending) {
            pendingStatus |= PendingStatusUtil.PENDING_READ_STATUS;
        }
    }

    public void updateToUnread(boolean updatePending) {
        // Clears only the read bit by ANDing with its complement, leaving the other bits as they
        // were.
        status &= ~MailStatusUtil.getReadValue();
        if (updatePending) {
            pendingStatus |= PendingStatusUtil.PENDING_READ_STATUS;
        }
    }

    public void updateToFlagged(boolean updatePending) {
        status |= MailStatusUtil.getFlagValue();
        if (updatePending) {
            pendingStatus |= PendingStatusUtil.PENDING_FALGGED_STATUS;
        }
    }

    public void updateToUnflagged(boolean updatePending) {
        status &= ~MailStatusUtil.getFlagValue();
        if (updatePending) {
            pendingStatus |= PendingStatusUtil.PENDING_FALGGED_STATUS;
        }
    }

    public void moveTo(int folderSN, boolean updatePending) {
        this.folderSN = folderSN;
        if (updatePending) {
            pendingStatus |= PendingStatusUtil.PENDING_MOVE_STATUS;
        }
    }

    public void reportSpam(boolean updatePending) {
        // Sets the fixed folder number 5 whatever the previous folder was; cancelReportSpam
        // likewise sets 0.
        folderSN = 5;
        if (updatePending) {
            pendingStatus |= PendingStatusUtil.PENDING_SPAM_STATUS;
        }
    }

    public void cancelReportSpam(boolean updatePending) {
        folderSN = 0;
        if (updatePending) {
            pendingStatus |= PendingStatusUtil.PENDING_SPAM_CANCEL_STATUS;
        }
    }

    public String dump() {
        StringBuilder builder = new StringBuilder();
        // Status and pendingStatus are printed in binary so each bit can be read directly, e.g. a
        // status of 5 shows as 101.
        builder.append("mailSN : ").append(mailSN)
                .append(" folderSN : ").append(folderSN)
                .append(" status : ").append(Long.toBinaryString(status))
                .append(" pendingStatus : ").append(Integer.toBinaryString(pendingStatus));
        return builder.toString();
    }
}
