/*
 * Declares one shared log tag constant, TAG_CONVERSATION, valued "MailConv".
 */
package com.nhn.pwe.android.mail.core.common.constants;

public interface LogTag {
    String TAG_CONVERSATION = "MailConv";
}
