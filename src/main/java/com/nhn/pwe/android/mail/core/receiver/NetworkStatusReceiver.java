/*
 * Waits for network changes to settle before acting on them. Any broadcast other than its own
 * stable action sets an exact wake-up alarm five seconds ahead, and that alarm sends the stable
 * action back to this receiver. On the stable action it reads the active network state, posts a
 * NetworkStateChangedEvent to the UI dispatcher, and retries pending mails when connected. The
 * pending intent is built with FLAG_CANCEL_CURRENT, which cancels any earlier pending intent for
 * this action, so an alarm set with an older one does not fire.
 */
package com.nhn.pwe.android.mail.core.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.nhn.pwe.android.mail.core.activity.FragmentsEvent;
import com.nhn.pwe.android.mail.core.common.base.UIEventDispatcher;
import com.nhn.pwe.android.mail.core.common.service.send.MailSendService;
import com.nhn.pwe.android.mail.core.common.utils.ApiCompatUtils;
import com.nhn.pwe.android.mail.core.common.utils.NLog;
import com.nhn.pwe.android.mail.core.provider.ContextProvider;

import org.apache.commons.lang3.StringUtils;

public class NetworkStatusReceiver extends BroadcastReceiver {

    /**
     * Settle delay in milliseconds: 5000 ms, so a change at time t is acted on at t + 5000.
     */
    private static final int STABLE_NETWORK_TIMEINMILLS = 5000;
    private static final String ACTION_NETWORK_STATUS_STABLE = "com.nhn.pwe.android.mail.ACTION_NETWORK_STATUS_STABLE";
    private PendingIntent networkStatusStablePendingIntent = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Built lazily because the change branch below hands this pending intent to the alarm and
        // needs it to exist.
        if (networkStatusStablePendingIntent == null) {
            Intent networkStatusStableIntent = new Intent(ACTION_NETWORK_STATUS_STABLE);
            networkStatusStablePendingIntent = PendingIntent
                    .getBroadcast(context, 0, networkStatusStableIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        }
        // StringUtils.equals is null-safe, so a broadcast with a null action goes to the change
        // branch and schedules a check.
        if (StringUtils.equals(intent.getAction(), ACTION_NETWORK_STATUS_STABLE)) {
            NLog.i("Reachability", "NetworkStatusReceiver receives connectivity stable action : " + intent.getAction());
            // Cleared so the next change broadcast builds a fresh pending intent.
            networkStatusStablePendingIntent = null;
            boolean connected = isNetworkAvailable();
            NLog.i("Reachability", "NetworkStatusReceiver reachability : connected : " + connected);
            UIEventDispatcher.getInstance().post(new FragmentsEvent.NetworkStateChangedEvent(connected));
            if (connected) {
                // Pending mails are retried only when the check finds a connected network. A
                // disconnected result only posts the event.
                MailSendService.retryAllPendingMails(context);
            }

        } else {
            NLog.i("Reachability", "NetworkStatusReceiver receives connectivity changed action : " + intent.getAction());
            // RTC_WAKEUP uses wall-clock time and wakes the device, so the check runs even while
            // it sleeps.
            ApiCompatUtils.setAlarmExact(context, AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + STABLE_NETWORK_TIMEINMILLS, networkStatusStablePendingIntent);
        }
    }

    /**
     * Returns false when there is no active network, for example when all radios are off.
     * Otherwise it returns that network's isConnected value.
     */
    private boolean isNetworkAvailable() {
        final ConnectivityManager connectivityManager = ((ConnectivityManager) ContextProvider.getApplication()
                .getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo activityNetworkInfo = connectivityManager.getActiveNetworkInfo();
        boolean isConnected = false;
        if (activityNetworkInfo != null) {
            isConnected = activityNetworkInfo.isConnected();
        }
        return isConnected;
    }

}
