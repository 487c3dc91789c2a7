/*
 * Lists the three states of a send: in progress, failed or finished.
 */
package com.nhn.pwe.android.mail.core.common.model;

public enum SendStatus {
    PROGRESS,
    FAILED,
    FINISHED
}
