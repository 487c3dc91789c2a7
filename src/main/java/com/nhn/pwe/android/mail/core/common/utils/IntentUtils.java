package com.nhn.pwe.android.mail.core.common.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.nhn.pwe.android.mail.core.provider.ContextProvider;

/**
 * Intents of the app's launcher entry and for opening links outside the app.
 */
public class IntentUtils {

    private IntentUtils() {
    }

    /**
     * The intent the launcher starts the app with: MAIN / LAUNCHER in this package.
     */
    public static Intent getApplcationIntent() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(ContextProvider.getContext().getPackageName());
        return intent;
    }

    public static boolean isIntentFromLauncher(Intent intent) {
        return intent != null
                && Intent.ACTION_MAIN.equals(intent.getAction())
                && intent.hasCategory(Intent.CATEGORY_LAUNCHER);
    }

    public static void openWebBrowser(String url) {
        openWebBrowser(url, false);
    }

    /**
     * Opens url with ACTION_VIEW in a new task; with showChooser the user picks the app every time.
     * A url that no app handles is only logged.
     */
    public static void openWebBrowser(String url, boolean showChooser) {
        Context context = ContextProvider.getContext();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (showChooser) {
            intent = Intent.createChooser(intent, null);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            NLog.w("No activity to open url : " + url);
        }
    }
}
