/*
 * Names the intent extra, and its values, that mark a launch as coming from a notification or the
 * widget.
 */
package com.nhn.pwe.android.mail.core;

public class AppIntentScheme {
    public static String KEY_INTENT_SOURCE = "keyIntentSource";
    public static String VALUE_INTENT_SOURCE_NOTIFICATION = "valueIntentSourceFromNotification";
    public static String VALUE_INTENT_SOURCE_WIDGET = "valueIntentSourceFromWidget";

}
