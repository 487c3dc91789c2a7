/*
 * Decides whether to show a splash screen and then starts MailMainActivity with the launch
 * intent's action, categories, extras, data and type. The splash shows for two seconds at most
 * once per six hours; within that window the main activity starts at once. The time of the last
 * splash comes from the application's global preferences and is updated whenever the splash is
 * shown.
 */
package com.nhn.pwe.android.mail.core.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.common.utils.UIUtils;
import com.nhn.pwe.android.mail.core.common.utils.Utils;
import com.nhn.pwe.android.mail.core.provider.ContextProvider;

import java.util.Date;
import java.util.Set;

public class SplashActivity extends FragmentActivity {

    /**
     * 6 × 60 × 60 × 1000 = 21,600,000 ms, which is six hours.
     */
    private static final int SPLASH_INTERVAL = 6 * 60 * 60 * 1000;

    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        if (UIUtils.isTablet(getResources())) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);

        long currentTime = new Date().getTime();
        long lastSplashTime = ContextProvider.getApplication().getGlobalPreferences().getLastSplashTime();

        // For example, a splash shown two hours ago gives a difference of 7,200,000, below the
        // interval, so the main activity starts at once with no layout set.
        if (currentTime - lastSplashTime < SPLASH_INTERVAL) {
            startMainActivity();
            finish();
        } else {
            // The time is stored before the splash appears, so launches during the next six hours
            // skip it.
            ContextProvider.getApplication().getGlobalPreferences().setLastSplashTime(currentTime);

            setContentView(R.layout.splash_activity_layout);

            handler = new Handler();
            // After 2000 ms the main activity starts and the splash finishes.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    startMainActivity();
                    finish();
                }
            }, 2000);
        }
    }

    private void startMainActivity() {
        Intent originIntent = getIntent();

        Intent intent = new Intent(this, MailMainActivity.class);

        copyIntent(originIntent, intent);

        startActivity(intent);
    }

    /**
     * Action, categories, extras, data and type are copied so that launch intents reach
     * MailMainActivity unchanged. Flags and the component are not copied.
     */
    private void copyIntent(Intent originIntent, Intent newIntent) {
        newIntent.setAction(originIntent.getAction());
        Set<String> categories = originIntent.getCategories();
        if (!Utils.isEmpty(categories)) {
            for (String category : categories) {
                newIntent.addCategory(category);
            }
        }

        newIntent.putExtras(originIntent);

        newIntent.setDataAndType(originIntent.getData(), originIntent.getType());
    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            // Drops the pending delayed start, so a splash destroyed early does not launch the
            // main activity later.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_MENU ? true : super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_MENU ? true : super.onKeyUp(keyCode, event);
    }

}
