/*
 * Kinds of queued mail operation, each stored as an int id in the sendingOperationType column.
 * ofId maps an id back and returns null when none matches.
 */
package com.nhn.pwe.android.mail.core.common.service.send;

import android.support.annotation.Nullable;

public enum  SendingOperationType {
    TYPE_NONE(0),
    TYPE_SEND(1),
    TYPE_SAVE_AS_DRAFT(2),
    TYPE_SEND_FROM_DRAFT(3),
    TYPE_EDIT_DRAFT(4),
    ;

    private final int id;

    SendingOperationType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    @Nullable
    public static SendingOperationType ofId(int id) {
        for (SendingOperationType mailSendType : values()) {
            if (mailSendType.getId() == id) {
                return mailSendType;
            }
        }

        return null;
    }

    /**
     * True for the same two types that MailSender maps to the SEND action, and false for the draft
     * types and TYPE_NONE.
     */
    public boolean isSendOperation() {
        switch(this) {
            case TYPE_SEND:
            case TYPE_SEND_FROM_DRAFT:
                return true;
            default:
                return false;
        }
    }
}
