/*
 * Holds a notification id together with an optional view and extras bundle. The fields are set
 * once in the constructor and only read afterward, and isSameId compares by id alone.
 */
package com.nhn.pwe.android.mail.core.common.base;

import android.os.Bundle;
import android.view.View;

public class NotificationInfo {

    /**
     * A shared placeholder with id -1 and no view or extras, so isSameId(-1) is true for it.
     */
    public static NotificationInfo EMPTY = new NotificationInfo(-1, null, null);

    private int notificationId;
    private View notificaitonView;
    private Bundle extras;

    public NotificationInfo(int notificationId, View notificaitonView, Bundle extras) {
        this.notificationId = notificationId;
        this.notificaitonView = notificaitonView;
        this.extras = extras;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public View getNotificaitonView() {
        return notificaitonView;
    }

    public Bundle getExtras() {
        return extras;
    }

    public boolean isSameId(int notificationId) {
        return this.notificationId == notificationId;
    }
}
