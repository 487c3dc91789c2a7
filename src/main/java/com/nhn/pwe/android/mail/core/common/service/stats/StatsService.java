/*
 * Sets up three statistics singletons (PWELcsManager, PWESplogManager and PWENclicksManager) from
 * the application's Configuration and a login cookie, and sends logs through them. Each init
 * method reads service and app names from Configuration and passes whether the app phase is REAL.
 * The LCS listener copies every nnb cookie it saves into the nClicks and splog managers, so the
 * three managers share that cookie through their shared instances. The send methods only fetch the
 * shared instances, so they act on whatever state the init methods last set.
 */
package com.nhn.pwe.android.mail.core.common.service.stats;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.nhn.pwe.android.common.stats.PWELcsManager;
import com.nhn.pwe.android.common.stats.PWENclicksManager;
import com.nhn.pwe.android.common.stats.PWESplogManager;
import com.nhn.pwe.android.mail.core.Configuration;
import com.nhn.pwe.android.mail.core.MailApplication;
import com.nhn.pwe.log.PWELog;

public class StatsService {

    /**
     * Log tag for the LCS listener's response and error messages.
     */
    private static final String TAG = StatsService.class.getSimpleName();

    /**
     * Supplies the Configuration, the context passed to the managers and the package data used for
     * the app version.
     */
    private final MailApplication mailApplication;

    public StatsService(MailApplication mailApplication) {
        this.mailApplication = mailApplication;
    }

    public void initLcsManager(String loginCookie) {
        PWELcsManager lcsManager = PWELcsManager.getSharedInstance();
        Configuration configuration = mailApplication.getConfiguration();
        // The last argument is true only when the configured app phase is REAL; any other phase
        // passes false.
        lcsManager.initialize(
                mailApplication,
                configuration.getStatsServiceName(),
                configuration.getStatsAppName(),
                configuration.getAppPhase() == Configuration.AppPhase.REAL);
        // The listener is set before the login cookie, so it is already attached when
        // setLoginCookie runs.
        lcsManager.setListener(new PWELcsManager.Listener() {
            @Override
            public void onSendRequest(String str) {
            }

            @Override
            public void onReceivedResponse(String str, int resultCode) {
                PWELog.info(TAG, "lcsManager onReceivedResponse : " + str + "/ code:" + String.valueOf(resultCode));
            }

            @Override
            public void onSaveNnbCookie(String url, String nnbCookie) {
                // Passes the LCS cookie on to both other managers, so their requests carry the
                // same cookie the LCS manager saved.
                PWENclicksManager nClickManager = PWENclicksManager.getSharedInstance();
                nClickManager.setNnbCookie(nnbCookie);
                PWESplogManager spLogManager = PWESplogManager.getInstance();
                spLogManager.setBCookie(nnbCookie);
            }

            @Override
            public void onError(String message) {
                PWELog.info(TAG, "lcsManager onError : " + message);
            }
        });

        lcsManager.setLoginCookie(loginCookie);
    }

    /**
     * The user agent comes from the LCS manager's generator, using the stats app name and the
     * installed version name, which is null if the package lookup fails.
     */
    public void initSplogManager(String loginCookie) {
        Configuration configuration = mailApplication.getConfiguration();
        PWESplogManager splogManager = PWESplogManager.getInstance();
        splogManager.setServiceName(configuration.getStatsServiceName(),
                configuration.getAppPhase() == Configuration.AppPhase.REAL);
        splogManager.setUserAgent(PWELcsManager.generateUserAgent(configuration.getStatsAppName(), getAppVersion()));
        splogManager.setLoginCookie(loginCookie);
    }

    public void initNclicksManager(String loginCookie) {
        Configuration configuration = mailApplication.getConfiguration();
        // Any exception from initialize or setLoginCookie is caught and dropped, so callers never
        // see a failure here.
        try {
            PWENclicksManager nClicksManager = PWENclicksManager.getSharedInstance();
            nClicksManager.initialize(mailApplication, configuration.getNclicksServiceName(),
                    configuration.getStatsAppName(), configuration.getAppPhase() == Configuration.AppPhase.REAL);
            nClicksManager.setLoginCookie(loginCookie);
        } catch (Exception e) {
        }
    }

    /**
     * Resets the duration, sends the data, then stores a duration under the key
     * "mainActivityStartTime" and clears the duration data, in that order.
     */
    public void sendLcsLog() {
        PWELcsManager lcsManager = PWELcsManager.getSharedInstance();
        lcsManager.resetDuration();
        lcsManager.sendData();
        lcsManager.saveDurationData("mainActivityStartTime");
        lcsManager.clearDurationData();
    }

    /**
     * Sends one nClicks event for the given key through the shared instance.
     */
    public void sendNclicks(String nClicksKey) {
        PWENclicksManager nClicksManager = PWENclicksManager.getSharedInstance();
        nClicksManager.sendData(nClicksKey);
    }

    /**
     * Returns this package's versionName, or null when the package manager throws
     * NameNotFoundException.
     */
    private String getAppVersion() {
        String appVersion = null;
        try {
            PackageInfo pi = mailApplication.getPackageManager().getPackageInfo(mailApplication.getPackageName(), 0);
            appVersion = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return appVersion;
    }
}
