/*
 * Builds the intents and deep-link strings that the mail widget uses to reach the app. Widget
 * buttons get broadcast PendingIntents aimed at a given receiver class. Taps that open the app go
 * through startMailActivity, which launches the main activity with a URI from the read or list
 * scheme builders. A missing login or stats service gives false or no action rather than an error.
 */
package com.nhn.pwe.android.core.mail.appwidget.front;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.nhn.pwe.android.mail.core.AppIntentScheme;
import com.nhn.pwe.android.mail.core.common.service.login.CommonServiceProvider;
import com.nhn.pwe.android.mail.core.common.service.login.LoginService;
import com.nhn.pwe.android.mail.core.common.service.login.LoginServiceProvider;
import com.nhn.pwe.android.mail.core.common.service.stats.StatsService;
import com.nhn.pwe.android.mail.core.common.utils.NLog;
import com.nhn.pwe.android.mail.core.provider.ContextProvider;
import com.nhn.works.android.mail.R;

import org.apache.commons.lang3.StringUtils;

public final class MailAppWidgetUtils {
    public static final int WIDGET_SCHEME_VERSION = 1;

    private MailAppWidgetUtils() {
    }

    /**
     * The requestCode keeps the PendingIntents of different buttons apart; FLAG_UPDATE_CURRENT
     * makes a later call with the same code and a matching intent update the existing
     * PendingIntent instead of adding another.
     */
    public static PendingIntent makePendingIntent(Context context, int requestCode, Class<?> targetClass, String action) {
        Intent intent = makeInentInternals(context, targetClass, action);
        return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Returns an explicit intent for targetClass; setAction returns that same intent.
     */
    public static Intent makeInentInternals(Context context, Class<?> targetClass, String action) {
        Intent intent = new Intent(context, targetClass);
        return intent.setAction(action);
    }

    public static void startMailActivity(Context context, SchemeTargetPage schemeTargetPage, String data) {
        try {
            // The main activity is found by class name at run time; if that class is missing, the
            // catch below logs it and nothing is started.
            Intent intent = new Intent(context, Class.forName(ContextProvider.getApplication().getMainActivityClassName()));
            if (schemeTargetPage == SchemeTargetPage.Write) {
                intent.setAction(Intent.ACTION_SEND);
            } else {
                intent.setAction(Intent.ACTION_VIEW);
            }
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // NEW_TASK is required to start an activity from a non-activity context, and
            // CLEAR_TASK drops the app's existing task so the launch starts fresh.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra(AppIntentScheme.KEY_INTENT_SOURCE, AppIntentScheme.VALUE_INTENT_SOURCE_WIDGET);
            // Null or empty data leaves the intent without a URI.
            if (!StringUtils.isEmpty(data)) {
                intent.setData(Uri.parse(data));
            }
            context.startActivity(intent);
        } catch (ClassNotFoundException e) {
            NLog.i("main Activity call Fail");
        }
    }

    public static boolean getLoginStatus() {
        LoginService loginService = LoginServiceProvider.createLoginService();
        return (loginService == null) ? false : loginService.isLoggedIn();
    }

    public static void sendNClicksData(String nClicksCode) {
        StatsService statsService = CommonServiceProvider.getStatsService();
        if (statsService != null) {
            statsService.sendNclicks(nClicksCode);
        }
    }

    public enum SchemeTargetPage {
        List, Read, Write
    }

    public static String getReadUrlScheme(Integer folderSN, int mailSN, int version) {
        // Passing null and -1 leaves the list and position parameters out of the result.
        return getReadUrlSchemeWithList(folderSN, mailSN, version, null, -1);
    }

    /**
     * Joins the configured URL scheme, the read action string and a query. Each optional parameter
     * ends with an ampersand and version always comes last, so the string never ends in one. For
     * example, folderSN 3, mailSN 10, no list, position -1 and version 1 give
     * <scheme><action>?mailbox=3&uid=10&version=1. A null folderSN, a mailSN of 0, an empty list
     * and a position of -1 are each left out.
     */
    public static String getReadUrlSchemeWithList(Integer folderSN, int mailSN, int version, String mailSNList, int viewPosition) {
        StringBuilder intentUrlScheme = new StringBuilder();
        String actionType = ContextProvider.getContext().getString(R.string.appwidget_action_read);
        intentUrlScheme.append(ContextProvider.getApplication().getConfiguration().getUrlScheme());
        intentUrlScheme.append(actionType).append("?");
        if (folderSN != null) {
            intentUrlScheme.append("mailbox=").append(folderSN.toString()).append("&");
        }
        if (mailSN != 0) {
            intentUrlScheme.append("uid=").append(mailSN).append("&");
        }
        if (!StringUtils.isEmpty(mailSNList)) {
            intentUrlScheme.append("uidlist=").append(mailSNList).append("&");
        }
        if (viewPosition != -1) {
            intentUrlScheme.append("viewposition=").append(viewPosition).append("&");
        }
        intentUrlScheme.append("version=").append(version);

        return intentUrlScheme.toString();
    }

    /**
     * Follows the read layout with only the optional mailbox and the version; a null folderSN with
     * version 1 gives <scheme><action>?version=1.
     */
    public static String getListUrlScheme(Integer folderSN, int version) {
        StringBuilder intentUrlScheme = new StringBuilder();
        String actionType = ContextProvider.getContext().getString(R.string.appwidget_action_list);
        intentUrlScheme.append(ContextProvider.getApplication().getConfiguration().getUrlScheme());
        intentUrlScheme.append(actionType).append("?");
        if (folderSN != null) {
            intentUrlScheme.append("mailbox=").append(folderSN.toString()).append("&");
        }
        intentUrlScheme.append("version=").append(version);

        return intentUrlScheme.toString();
    }
}
