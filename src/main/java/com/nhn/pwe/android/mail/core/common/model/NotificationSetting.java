/*
 * Holds one mail notification preference set: the notification type, whether a quiet ("etiquette")
 * time window applies, which folders raise alarms, and whether ring and vibration are used. It is
 * plain mutable state filled through setters. The only logic is in the two time getters, which
 * fall back to a default string from the app resources when no time is stored. A new instance
 * starts with vibration on, ring off and the ringtone set to the system default notification sound
 * URI.
 */
package com.nhn.pwe.android.mail.core.common.model;

import android.media.RingtoneManager;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.provider.ContextProvider;
import com.nhn.pwe.android.mail.core.setting.model.NotificationType;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class NotificationSetting {
    public static final String NOTIFICAION_RINGTONE_MUTE = "MailNotificaionMute";

    private NotificationType notiType;
    private boolean isEtiquette;
    private List<Integer> alarmFolderSN;

    private boolean useRing;
    private boolean useVibration = true;
    /**
     * Evaluated at construction, so RingtoneManager must be usable whenever an instance is
     * created; the URI is kept in its string form.
     */
    private String ringtone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString();

    private String startEtiqutteTime;
    private String endEtiqutteTime;


    public NotificationType getNotificationType() {
        return notiType;
    }

    public void setNotificaionType(NotificationType notificationType) {
        this.notiType = notificationType;
    }

    /**
     * Reads the same flag that setEtiquette writes.
     */
    public boolean isEtiquetteTimeSet() {
        return isEtiquette;
    }

    public void setEtiquette(boolean etiquette) {
        this.isEtiquette = etiquette;
    }

    /**
     * Returns the stored list itself, which is null until setAlarmFolderSN is called.
     */
    public List<Integer> getNotiFolderSN() {
        return alarmFolderSN;
    }

    public void setAlarmFolderSN(List<Integer> alarmFolderSN) {
        this.alarmFolderSN = alarmFolderSN;
    }

    public boolean isUseRing() {
        return useRing;
    }

    public void setUseRing(boolean useRing) {
        this.useRing = useRing;
    }

    public boolean isUseVibration() {
        return useVibration;
    }

    public void setUseVibration(boolean useVibration) {
        this.useVibration = useVibration;
    }

    public void setRingtone(String ringtone) {
        this.ringtone = ringtone;
    }

    public String getRingtone() {
        return ringtone;
    }

    public String getStartEtiqutteTime() {
        // StringUtils.isEmpty treats null and "" alike, so both yield the resource default, which
        // needs ContextProvider to hold a context at call time; a blank value such as " " is
        // returned unchanged.
        return StringUtils.isEmpty(startEtiqutteTime) ?
                ContextProvider.getContext().getString(R.string.settings_default_etiquitte_time) : startEtiqutteTime;
    }

    public void setStartEtiqutteTime(String startEtiqutteTime) {
        this.startEtiqutteTime = startEtiqutteTime;
    }

    public String getEndEtiqutteTime() {
        // Same fallback as the start time, using the same default resource string, so an unset
        // window has equal start and end values.
        return StringUtils.isEmpty(endEtiqutteTime) ?
                ContextProvider.getContext().getString(R.string.settings_default_etiquitte_time) : endEtiqutteTime;
    }

    public void setEndEtiqutteTime(String endEtiqutteTime) {
        this.endEtiqutteTime = endEtiqutteTime;
    }

}
