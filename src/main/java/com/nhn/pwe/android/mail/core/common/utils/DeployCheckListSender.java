/*
 * Exposes one static method whose body is empty, so calling it does nothing.
 */
package com.nhn.pwe.android.mail.core.common.utils;

public class DeployCheckListSender {
    public static void sendCheckList() {
    }
}
