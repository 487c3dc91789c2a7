/*
 * Wraps each mail-setting change or lookup in a MailTask that needs the network, and turns its
 * result into calls on a MailSettingServiceCallback or ExternalFolderImportCallBack. Each simple
 * setting is one task: the request runs in the background, and the listener reports success or, on
 * failure, hands back the value the caller should restore. External POP3 import is a chain.
 * requestImportExternalFolder clears the account's finished flag, sends the open folder numbers,
 * then starts timer polling. Each poll reads folder status, reports on the main thread and stores
 * the finished flag in the account. Every import step does nothing unless
 * canCheckImportExternalFolder allows it.
 */
package com.nhn.pwe.android.mail.core.setting.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.common.base.MailTask;
import com.nhn.pwe.android.mail.core.common.base.MailTaskPreconditionChecker;
import com.nhn.pwe.android.mail.core.common.constants.MailResultCode;
import com.nhn.pwe.android.mail.core.common.exception.MailException;
import com.nhn.pwe.android.mail.core.common.front.MailToast;
import com.nhn.pwe.android.mail.core.common.model.Account;
import com.nhn.pwe.android.mail.core.common.model.Result;
import com.nhn.pwe.android.mail.core.common.service.login.AccountService;
import com.nhn.pwe.android.mail.core.common.service.login.AccountServiceProvider;
import com.nhn.pwe.android.mail.core.common.service.login.LoginRemoteStore;
import com.nhn.pwe.android.mail.core.common.utils.ApiCompatUtils;
import com.nhn.pwe.android.mail.core.common.utils.Utils;
import com.nhn.pwe.android.mail.core.provider.ServiceToolsProvider;
import com.nhn.pwe.android.mail.core.setting.model.MailSettingRemoteModel.ExternalFolderInfo;
import com.nhn.pwe.android.mail.core.setting.model.MailSettingRemoteModel.ExternalMailRemoteMail;
import com.nhn.pwe.android.mail.core.setting.model.MailSettingRemoteModel.ExternalSyncStatus;
import com.nhn.pwe.android.mail.core.setting.model.NotificationType;
import com.nhn.pwe.android.mail.core.setting.store.MailSettingRemoteStore;
import com.nhn.pwe.log.PWELog;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MailSettingService {
    private final static String TAG = MailSettingService.class.getSimpleName();
    /**
     * Used to derive the device id and to build and show the toast text in handleUIEvent.
     */
    private Context context;
    private LoginRemoteStore loginRemoteStore;
    private MailSettingRemoteStore mailSettingRemoteStore;
    /**
     * Supplies the current account, whose external-POP3 flags gate the import chain and record
     * whether it finished.
     */
    private AccountService accountService;

    /**
     * requestFinished or requestFailed follow the import request task, and checkImportFinished
     * follows every status check, delivered on the main looper.
     */
    public interface ExternalFolderImportCallBack {
        void requestFinished();

        void requestFailed();

        /**
         * isJustFailed receives totalCount > 0, so it is true whenever the server listed at least
         * one external folder.
         */
        void checkImportFinished(boolean isFinished, boolean isJustFailed);
    }

    public MailSettingService(LoginRemoteStore loginRemoteStore, MailSettingRemoteStore mailSettingRemoteStore,
                              AccountService accountService, Context context) {
        this.loginRemoteStore = loginRemoteStore;
        this.mailSettingRemoteStore = mailSettingRemoteStore;
        this.accountService = accountService;
        this.context = context;
    }

    /**
     * On success the callback gets firstFolderSN; on failure it gets recoveryFolderSN so the caller
     * can restore the earlier choice. The callback may be null here, unlike in the methods below.
     */
    public void setMailSettingFirstScreenTask(final int firstFolderSN, final int recoveryFolderSN,
                                              final MailSettingServiceCallback callback) {
        // Both the task code and the Result's own flag must be successful; if either fails,
        // recoveryFolderSN is reported.
        MailSettingReadSetTask mailSettingTask = new MailSettingReadSetTask(loginRemoteStore, firstFolderSN);
        mailSettingTask.addPrecondition(MailTaskPreconditionChecker.MailTaskPrecondition.PRECONDITION_NETWORK);
        mailSettingTask.setOnTaskResultListener(new MailTask.OnTaskResultListener<Result>() {
            @Override
            public void onTaskResult(int mailTaskId, MailResultCode taskResultCode, Result taskResultValue) {
                if (taskResultCode.isSuccess() && taskResultValue.isSuccess()) {
                    if (callback != null) {
                        callback.onSetFirstFolderDone(firstFolderSN);
                    }
                } else {
                    if (callback != null) {
                        callback.onSetFirstFolderFailed(recoveryFolderSN);
                    }
                }
            }
        });
        mailSettingTask.executeTask();
    }

    public void getExternalMail(final MailSettingServiceCallback callback) {
        MailSettingExternalTask mailSettingTask = new MailSettingExternalTask(mailSettingRemoteStore);
        mailSettingTask.addPrecondition(MailTaskPreconditionChecker.MailTaskPrecondition.PRECONDITION_NETWORK);
        mailSettingTask.setOnTaskResultListener(new MailTask.OnTaskResultListener<ExternalMailRemoteMail>() {
            @Override
            public void onTaskResult(int mailTaskId, MailResultCode taskResultCode, ExternalMailRemoteMail taskResultValue) {
                // Only the task code decides here, and the callback must be non-null.
                if (taskResultCode.isSuccess()) {
                    callback.onLoadedExternalMail(taskResultValue);
                } else {
                    callback.onLoadedExternalMailFailed(taskResultCode);
                }
            }
        });
        mailSettingTask.executeTask();
    }

    public void setMailSettingNotificationAlarm(final boolean isNewMailNotificaion,
                                                final MailSettingServiceCallback callback) {
        // The push token is read from the last loaded account, and the device id is sent only as
        // an MD5 hash; the flag travels as "Y" or "N".
        String token = AccountServiceProvider.getAccountService().loadLastAccount().getNPushId();
        String uniqueDeviceId = Utils.makeMD5(ApiCompatUtils.getUniqueDeviceId(context));
        MailSettingNewMessageTask mailSettingTask = new MailSettingNewMessageTask(loginRemoteStore, "GCM", token,
                uniqueDeviceId, isNewMailNotificaion ? "Y" : "N");
        mailSettingTask.addPrecondition(MailTaskPreconditionChecker.MailTaskPrecondition.PRECONDITION_NETWORK);
        mailSettingTask.setOnTaskResultListener(new MailTask.OnTaskResultListener<Result>() {

            @Override
            public void onTaskResult(int mailTaskId, MailResultCode taskResultCode, Result taskResultValue) {
                // Only failure is reported, carrying the requested value so the caller can flip
                // its switch back; a task error, a null Result or an unsuccessful Result all count
                // as failure.
                if (!taskResultCode.isSuccess() || taskResultValue == null ||
                        taskResultValue != null && !taskResultValue.isSuccess()) {
                    callback.onSetNewMailNotificationFailed(isNewMailNotificaion);
                }
            }
        });
        mailSettingTask.executeTask();
    }

    public void setMailSettingProfileFromName(final String fromName, final String errorName,
                                              final MailSettingServiceCallback callback) {
        MailSettingSingularSetTask mailSettingTask = new MailSettingSingularSetTask(loginRemoteStore, "Write",
                "FromName", fromName);
        mailSettingTask.addPrecondition(MailTaskPreconditionChecker.MailTaskPrecondition.PRECONDITION_NETWORK);
        mailSettingTask.setOnTaskResultListener(new MailTask.OnTaskResultListener<Result>() {

            @Override
            public void onTaskResult(int mailTaskId, MailResultCode taskResultCode, Result taskResultValue) {
                // Success needs a successful task and a non-null, successful Result; the callback
                // then gets fromName, otherwise errorName as the name to show again.
                if (taskResultCode.isSuccess() &&
                        taskResultValue != null &&
                        (taskResultValue == null || taskResultValue.isSuccess())) {
                    callback.onSetFromNameFinish(true, fromName);
                } else {
                    callback.onSetFromNameFinish(false, errorName);
                }
            }
        });
        mailSettingTask.executeTask();
    }

    public void setNotificaionType(final NotificationType notiType, final List<Integer> notiFolderSN,
                                   final MailSettingServiceCallback callback) {
        // Sends the same request as setNotificaionFolders; the two differ only in what the failure
        // callback returns, here the requested type.
        MailSettingNotificationTypeTask notiTask = new MailSettingNotificationTypeTask(loginRemoteStore, notiType,
                notiFolderSN, false);
        notiTask.addPrecondition(MailTaskPreconditionChecker.MailTaskPrecondition.PRECONDITION_NETWORK);
        notiTask.setOnTaskResultListener(new MailTask.OnTaskResultListener<Result>() {
            @Override
            public void onTaskResult(int mailTaskId, MailResultCode taskResultCode, Result taskResultValue) {
                if (!taskResultCode.isSuccess() || taskResultValue == null ||
                        taskResultValue != null && !taskResultValue.isSuccess()) {
                    callback.onSetNotificationTypeFailed(notiType);
                }
            }
        });
        notiTask.executeTask();
    }

    public void setNotificaionFolders(final NotificationType notiType, final List<Integer> notiFolderSN,
                                      final List<Integer> recoverFolderSN, final MailSettingServiceCallback callback) {
        MailSettingNotificationTypeTask notiTask = new MailSettingNotificationTypeTask(loginRemoteStore, notiType,
                notiFolderSN, false);
        notiTask.addPrecondition(MailTaskPreconditionChecker.MailTaskPrecondition.PRECONDITION_NETWORK);
        notiTask.setOnTaskResultListener(new MailTask.OnTaskResultListener<Result>() {
            @Override
            public void onTaskResult(int mailTaskId, MailResultCode taskResultCode, Result taskResultValue) {
                if (!taskResultCode.isSuccess() || taskResultValue == null ||
                        taskResultValue != null && !taskResultValue.isSuccess()) {
                    // The caller's previous folder list is returned unchanged so its selection can
                    // be restored.
                    callback.onSetNotificationFoldersFailed(recoverFolderSN);
                }
            }
        });
        notiTask.executeTask();
    }

    public synchronized void requestImportExternalFolder(final ExternalFolderImportCallBack callback, final boolean showMessage) {
        // The finished flag is cleared and saved before the capability check, so it is reset even
        // when POP3 import is off and no request is sent.
        accountService.getAccount().setFinishedExternalFolder(false);
        accountService.saveAccount();

        if (canCheckImportExternalFolder()) {
            MailTask<Void, Void, Result> task = new MailTask<Void, Void, com.nhn.pwe.android.mail.core.common.model.Result>() {
                @Override
                protected Result doTaskInBackground(Void... params) throws MailException {
                    Result result = mailSettingRemoteStore.getExternalFolder();
                    if (result.isSuccess()) {
                        List<ExternalFolderInfo> folderInfos = ((ExternalMailRemoteMail) result).getExtPop3OptionList();

                        StringBuilder builder = new StringBuilder();
                        // Closed folders are skipped; open folders 12 and 57 give "12;57;", with a
                        // trailing separator.
                        for (ExternalFolderInfo folderInfo : folderInfos) {
                            if (!folderInfo.isClosed()) {
                                int pop3SN = folderInfo.getPop3Sn();
                                builder.append(pop3SN).append(";");
                            }
                        }
                        String pop3SNList = builder.toString();
                        PWELog.debug(TAG, "external pop3SNList list = {}", pop3SNList);

                        // The import call replaces result, so a failed folder lookup is returned
                        // as is and no import is requested.
                        result = mailSettingRemoteStore.requestImportExternalFolder(pop3SNList);
                    }

                    return result;
                }

                @Override
                protected void onTaskPostExecute(MailResultCode taskResultCode, Result taskResultValue) {
                    // Branches on the task code alone; on success, polling starts right after
                    // requestFinished.
                    if (taskResultCode.isSuccess()) {
                        callback.requestFinished();
                        checkImportExternalFolderFinishedFromTimer(callback, showMessage);
                    } else {
                        callback.requestFailed();
                    }
                }
            };
            task.addPrecondition(MailTaskPreconditionChecker.MailTaskPrecondition.PRECONDITION_NETWORK);
            task.executeTask();
        }
    }

    public synchronized void checkImportExternalFolderFinishedFromTimer(final ExternalFolderImportCallBack callback,
                                                                        final boolean showMessage) {
        // Polls on the shared timer: the first check runs after 3 s, then every 10 s until a check
        // returns true.
        if (canCheckImportExternalFolder()) {
            final Timer timer = ServiceToolsProvider.getTimer();
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    boolean cancelTimer = false;
                    // An exception leaves cancelTimer false, so the task keeps running and retries
                    // at the next period.
                    try {
                        if (checkImportExternalFolderFinishedInternal(callback, showMessage)) {
                            cancelTimer = true;
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "check import external folder error...", e);
                    } finally {
                        if (cancelTimer) {
                            // cancel stops only this task; purge drops cancelled tasks from the
                            // shared timer's queue without stopping the timer.
                            cancel();
                            timer.purge();
                        }
                    }
                }
            };
            timer.schedule(timerTask, 3000, 10000);
        }
    }

    public synchronized void checkImportExternalFolderFinishedFromTask(final ExternalFolderImportCallBack callback,
                                                                       final boolean showMessage) {
        // Runs one check in a background task; its returned finished value does not schedule
        // further checks.
        if (canCheckImportExternalFolder()) {
            MailTask<Void, Void, Void> task = new MailTask<Void, Void, Void>() {
                @Override
                protected Void doTaskInBackground(Void... params) throws MailException {
                    checkImportExternalFolderFinishedInternal(callback, showMessage);
                    return null;
                }
            };
            task.addPrecondition(MailTaskPreconditionChecker.MailTaskPrecondition.PRECONDITION_NETWORK);
            task.executeTask();
        }
    }

    private boolean checkImportExternalFolderFinishedInternal(final ExternalFolderImportCallBack callback,
                                                              final boolean showMessage) throws MailException {
        // Starts true so a failed status lookup returns true, which stops the timer polling
        // without touching the account.
        boolean isFinished = true;
        Result result = mailSettingRemoteStore.getExternalFolder();
        if (result.isSuccess()) {
            List<ExternalFolderInfo> externalFolderInfoList = ((ExternalMailRemoteMail) result).getExtPop3OptionList();
            // totalCount counts every listed folder, closed ones included, while successCount
            // counts open folders whose last sync status is true; for example, three folders, one
            // closed and two open with good status, give 2 of 3.
            int totalCount = 0;
            if (Utils.isNotEmpty(externalFolderInfoList)) {
                totalCount = externalFolderInfoList.size();
            }
            int successCount = 0;

            // The server's importing flag alone decides whether the import is finished.
            if (!((ExternalMailRemoteMail) result).isImportingPop3Mails()) {
                isFinished = true;
            } else {
                isFinished = false;
            }

            ExternalSyncStatus lastStatus;
            for (ExternalFolderInfo externalFolderInfo : externalFolderInfoList) {
                lastStatus = externalFolderInfo.getLastStatus();
                if (lastStatus != null && lastStatus.isStatus() &&
                        !externalFolderInfo.isClosed()) {
                    successCount++;
                }
            }

            // handleUIEvent shows a toast and calls back, so it must run on the main thread; from
            // a timer or task thread the counts are copied into finals and posted to the main
            // looper.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                handleUIEvent(callback, totalCount, successCount, isFinished, showMessage);
            } else {
                final boolean finalFinished = isFinished;
                final int finalTotalCount = totalCount;
                final int finalSuccessCount = successCount;
                Handler mainLooperHandler = ServiceToolsProvider.getMainLooperHandler();
                mainLooperHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handleUIEvent(callback, finalTotalCount, finalSuccessCount, finalFinished, showMessage);
                    }
                });
            }

            // The flag is saved after the post is queued, so the account can already be updated
            // when the posted callback runs.
            Account account = accountService.getAccount();
            account.setFinishedExternalFolder(isFinished);
            accountService.saveAccount();
        }
        return isFinished;
    }

    private void handleUIEvent(final ExternalFolderImportCallBack callback,
                               final Integer totalCount, final Integer successCount,
                               final boolean isFinished, final boolean showMessage) {
        // The toast appears only when the import has finished and showMessage is set; the callback
        // runs on every check.
        if (isFinished && showMessage) {
            String message = context.getString(R.string.extmail_finished_toast, successCount, totalCount);
            MailToast.showToast(context, message, Toast.LENGTH_SHORT);
        }

        callback.checkImportFinished(isFinished, totalCount > 0);
    }

    /**
     * True only for a loaded account with external POP3 use switched on; a null account gives
     * false.
     */
    public boolean canCheckImportExternalFolder() {
        Account account = accountService.getAccount();
        if (account != null && account.isExternalPop3Use()) {
            return true;
        }
        return false;
    }

}
