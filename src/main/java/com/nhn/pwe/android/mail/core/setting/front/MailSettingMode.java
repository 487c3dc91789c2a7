/*
 * Names the settings pages and offers case-insensitive lookup of a page by its constant name.
 */
package com.nhn.pwe.android.mail.core.setting.front;

public enum MailSettingMode {
    SETTING_MAIN, SETTING_PROFILE, SETTING_NORMAL, SETTING_NOTIFICATION, SETTING_HELP, SETTING_INFO, 
    SETTING_NORMAL_FIRSTSCREEN, SETTING_NORMAL_SIGN, SETTING_NORMAL_EXTERNAL, SETTING_NOTIFICATION_FOLDER;
    
    /**
     * Null or unknown text returns false, since equalsIgnoreCase never matches null.
     */
    public static boolean isContains(String text) {
        for(MailSettingMode mode : values()) {
            if (mode.name().equalsIgnoreCase(text)) {
                return true;
            }
        }

        return false;
    }
    
    /**
     * Returns null for null or unknown text; "setting_info" gives SETTING_INFO.
     */
    public static MailSettingMode find(String text) {
        for(MailSettingMode mode : values()) {
            if (mode.name().equalsIgnoreCase(text)) {
                return mode;
            }
        }

        return null;
    }
    
    /**
     * False both for the main page and for text that names no page.
     */
    public static boolean isNotMain (String text) {
        for(MailSettingMode mode : values()) {
            if (mode.name().equalsIgnoreCase(text)) {
                if (mode == SETTING_MAIN) {
                    return false;
                } else {
                    return true;
                }
            }
        }

        return false;
    }
}
