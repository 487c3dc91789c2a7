/*
 * Sets up the app process. It publishes itself through a static accessor, fills the context
 * provider, and builds the configuration and global preferences. It then starts crash reporting,
 * cookie sync, the login service and a logout receiver. A task life-cycle observer reports
 * foreground and top-activity changes back here; these go to the passcode checker, post a
 * brought-to-front event and clear new-mail notifications. On a run with no stored version, it
 * migrates the passcode and sweeps old data files.
 */
package com.nhn.pwe.android.mail.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;

import com.nhn.android.welogin.broadcast.LoginAction;

import com.nhn.pwe.android.common.http.CookieSyncSupport;
import com.nhn.pwe.android.mail.core.activity.FragmentsEvent;
import com.nhn.pwe.android.mail.core.activity.MailMainActivity;
import com.nhn.pwe.android.mail.core.common.base.GlobalPreferences;
import com.nhn.pwe.android.mail.core.common.base.UIEventDispatcher;
import com.nhn.pwe.android.mail.core.common.front.TaskLifeCycleObserver;
import com.nhn.pwe.android.mail.core.common.migration.DataFileSweeper;
import com.nhn.pwe.android.mail.core.common.service.login.LoginBroadcastReceiverImpl;
import com.nhn.pwe.android.mail.core.common.service.login.LoginServiceProvider;
import com.nhn.pwe.android.mail.core.common.service.notification.MailNotificationCenter;
import com.nhn.pwe.android.mail.core.common.utils.PackageUtils;
import com.nhn.pwe.android.mail.core.folder.model.VirtualFolderFactory;
import com.nhn.pwe.android.mail.core.passcode.PasscodeChecker;
import com.nhn.pwe.android.mail.core.provider.ContextProvider;
import com.nhn.pwe.android.mail.core.provider.ServiceToolsProvider;
import com.nhncorp.nelo2.android.NeloLog;

import java.util.concurrent.ExecutorService;

public class MailApplication extends Application implements TaskLifeCycleObserver.TaskLifeCycleObserverCallbacks {
    private static MailApplication application = null;
    private Configuration configuration = null;
    private GlobalPreferences globalPreferences = null;
    private TaskLifeCycleObserver taskLifeCycleObserver = null;

    /**
     * ContextProvider is filled here as well, for receivers of the manifest that read it when their
     * class loads (AttachOpenableReceiver) and that a host may create before onCreate.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        ContextProvider.intialize(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;

        ContextProvider.intialize(this);

        // Must be set before initBasicService, because the crash reporter reads its app id from
        // this configuration.
        configuration = new AppConfiguration(getApplicationContext());
        initializeGlobalPreferences();
        initBasicService();
        VirtualFolderFactory.refresh();
        // This instance is both the context and the callback target. init is called right after
        // construction, and destroy is called in onTerminate.
        taskLifeCycleObserver = new TaskLifeCycleObserver(this, this);
        taskLifeCycleObserver.init();

        // Runs last, because it reads globalPreferences created by initializeGlobalPreferences.
        sweepLowerVersionDatafiles();
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        VirtualFolderFactory.refresh();
    }

    private void initializeGlobalPreferences() {
        globalPreferences = new GlobalPreferences(getApplicationContext());
        globalPreferences.initLastCheckAppUsePermissionTime();
    }

    private void sweepLowerVersionDatafiles() {
        // 저장된 버전 정보가 없을 때만 패스코드 마이그레이션 및 이전 데이터파일 정리를 수행한다.
        if (globalPreferences.getCurrentVersion() <= 0) {
            // The finally block stores the current version code even if the migration or the sweep
            // throws. A positive version code therefore makes later launches skip this block.
            try {
                globalPreferences.migratePasscodeIfNeed();
                DataFileSweeper sweeper = new DataFileSweeper(getApplicationContext());
                sweeper.sweep((ExecutorService) ServiceToolsProvider.getDefaultExecutor());
            } finally {
                globalPreferences.setCurrentVersion(PackageUtils.getCurrentVersionCode(this));
            }
        }
    }

    /**
     * Returns the instance stored in onCreate, or null before onCreate has run.
     */
    public static MailApplication getContext() {
        return application;
    }

    public String getMainActivityClassName() {
        return MailMainActivity.class.getName();
    }

    private void initBasicService() {
        // Crash reporting comes first; it depends on the configuration that onCreate sets before
        // calling this.
        initializeCrashReporter();
        initializeHttpComponents();
        LoginServiceProvider.createLoginService();
        // Registered here, not in the manifest: its constructor needs the initialized ContextProvider.
        registerReceiver(new LoginBroadcastReceiverImpl(), new IntentFilter(LoginAction.LOGOUT_START.getIntentAction()));
    }

    /**
     * Protected so a subclass can replace the cookie setup; the created object is not kept in a
     * field.
     */
    protected void initializeHttpComponents() {
        new CookieSyncSupport(getApplicationContext(), true);
    }

    private void initializeCrashReporter() {
        NeloLog.init(this, "crash-log.example", 10006, configuration.getNeloAppId(), PackageUtils.getAppVersionName(getPackageName(), this));
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    public GlobalPreferences getGlobalPreferences() {
        return globalPreferences;
    }

    @Override
    public void onTerminate() {
        taskLifeCycleObserver.destroy();
        super.onTerminate();
    }

    @Override
    public void onTaskInForeground(Activity topActivity, boolean fromPowerSaving) {
        // The passcode check runs before the front event is posted and before notifications are
        // cleared.
        PasscodeChecker.getInstance().onTaskInForeground(topActivity);
        UIEventDispatcher.getInstance().post(new FragmentsEvent.TaskBroughtToFrontEvent(fromPowerSaving));

        // 알림바 초기화
        MailNotificationCenter.cancelNewMailNotifications();
    }

    /**
     * Moving to the background needs no action here.
     */
    @Override
    public void onTaskInBackground(Activity topActivity, boolean byPowerSaving) {
    }

    @Override
    public void onTaskTopActivityChanged(Activity taskTopActivity) {
        // Only the passcode checker is told about a new top activity.
        PasscodeChecker.getInstance().onTaskTopActivityChanged(taskTopActivity);
    }

    public TaskLifeCycleObserver getTaskLifeCycleObserver() {
        return taskLifeCycleObserver;
    }
}
