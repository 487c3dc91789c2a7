/*
 * Three modes: count each mail, count thread groups, or count conversation groups.
 */
package com.nhn.pwe.android.mail.core.list.mail.front;

public enum MailCheckCountType {
    EACH,
    THREAD_GROUP,
    CONVERSATION_GROUP,
}
