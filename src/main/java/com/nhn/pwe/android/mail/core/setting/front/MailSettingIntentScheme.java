/*
 * Holds one constant string key, named for the first-screen setting.
 */
package com.nhn.pwe.android.mail.core.setting.front;

public class MailSettingIntentScheme {
    public static final String SETTING_NORMAL_FIRSTSCREEN = "MailSettingNormalFirstScreen";
}
