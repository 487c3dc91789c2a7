/*
 * Runs mail sending as an Android started service: the static helpers wrap a request in an Intent,
 * and onStartCommand maps its action to a ServiceAction, checks network where needed and hands the
 * work to a short-lived worker thread. Loading tasks copy pending mails from the pending store
 * into the sending table under SENDING_TABLE_LOCK and then wake a single MailSenderManager thread,
 * which drains that table one mail at a time. Cancel tasks remove waiting rows from the same table
 * under the same lock, so the sender never picks a row that is being cancelled. The service stops
 * itself through stopServiceIfNeed only when no live sender manager is referenced.
 */
package com.nhn.pwe.android.mail.core.common.service.send;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.ConditionVariable;
import android.os.IBinder;

import com.nhn.pwe.android.mail.core.common.base.UIEventDispatcher;
import com.nhn.pwe.android.mail.core.common.model.Account;
import com.nhn.pwe.android.mail.core.common.service.login.AccountServiceProvider;
import com.nhn.pwe.android.mail.core.common.service.pending.PendingLocalStore;
import com.nhn.pwe.android.mail.core.common.utils.MailUtils;
import com.nhn.pwe.android.mail.core.common.utils.NLog;
import com.nhn.pwe.android.mail.core.common.utils.NetworkUtils;
import com.nhn.pwe.android.mail.core.common.utils.Utils;
import com.nhn.pwe.android.mail.core.list.mail.front.MailListEvent;
import com.nhn.pwe.android.mail.core.provider.ContextProvider;
import com.nhn.pwe.android.mail.core.provider.store.MailLocalStoreProvider;

import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * 메일 발송을 처리하는 서비스
 */
public class MailSendService extends Service {

    /**
     * 메일을 발송한다.
     * 
     * @param context
     * @param mailSN 메일번호
     */
    public static void sendMail(Context context, int mailSN) {

        // Delegates with the retry count kept and normal priority.
        sendMail(context, mailSN, false);

    }

    /**
     * 메일을 발송한다.
     * 
     * @param context
     * @param mailSN 메일번호
     * @param clearRetryCount 재시도회수를 초기화할지 여부.
     */
    public static void sendMail(Context context, int mailSN, boolean clearRetryCount) {

        // Delegates with normal priority; only the four-argument form builds the Intent.
        sendMail(context, mailSN, clearRetryCount, false);

    }

    /**
     * 메일을 발송한다.
     * 
     * @param context
     * @param mailSN 메일번호
     * @param clearRetryCount 재시도회수를 초기화할지 여부.
     * @param highPriority 우선처리 할지 여부.
     */
    public static void sendMail(Context context, int mailSN, boolean clearRetryCount, boolean highPriority) {

        // The mail number and both flags travel as Intent extras and are read back by
        // handleActionSendMail on the service side.
        Intent serviceIntent = new Intent(context, MailSendService.class);

        serviceIntent.setAction(ACTION_SEND_MAIL);
        serviceIntent.putExtra(EXTRA_MAIL_SN, mailSN);
        serviceIntent.putExtra(EXTRA_RESET_RETRY_COUNT, clearRetryCount);
        serviceIntent.putExtra(EXTRA_HIGH_PRIORITY, highPriority);


        // Returns at once; the service does its work on worker threads, not on the caller's
        // thread.
        context.startService(serviceIntent);
    }

    /**
     * 발송중인 메일을 취소한다.
     * 
     * @param context
     * @param mailSN 메일번호
     */
    public static void cancelSendingMail(Context context, int mailSN) {

        // Only the mail number is sent; cancelling has no retry or priority flags.
        Intent serviceIntent = new Intent(context, MailSendService.class);

        serviceIntent.setAction(ACTION_CANCEL_SENDING_MAIL);
        serviceIntent.putExtra(EXTRA_MAIL_SN, mailSN);

        context.startService(serviceIntent);
    }

    /**
     * 해당 메일을 임시보관함으로 이동시킨다.
     * 
     * @param context
     * @param mailSN 메일번호
     */
    public static void saveAsDraft(Context context, int mailSN) {

        // Delegates with the retry count kept and normal priority.
        saveAsDraft(context, mailSN, false);

    }

    /**
     * 해당 메일을 임시보관함으로 이동시킨다.
     * 
     * @param context
     * @param mailSN 메일번호
     * @param clearRetryCount 재시도회수를 초기화할지 여부.
     */
    public static void saveAsDraft(Context context, int mailSN, boolean clearRetryCount) {

        saveAsDraft(context, mailSN, clearRetryCount, false);

    }

    /**
     * 해당 메일을 임시보관함으로 이동시킨다.
     * 
     * @param context
     * @param mailSN 메일번호
     * @param clearRetryCount 재시도회수를 초기화할지 여부.
     * @param highPriority 우선처리 할지 여부.
     */
    public static void saveAsDraft(Context context, int mailSN, boolean clearRetryCount, boolean highPriority) {

        // Carries the same extras as a send request; on the service side this action is handled by
        // the same loading task as ACTION_SEND_MAIL.
        Intent serviceIntent = new Intent(context, MailSendService.class);

        serviceIntent.setAction(ACTION_SAVE_AS_DRAFT_MAIL);
        serviceIntent.putExtra(EXTRA_MAIL_SN, mailSN);
        serviceIntent.putExtra(EXTRA_RESET_RETRY_COUNT, clearRetryCount);
        serviceIntent.putExtra(EXTRA_HIGH_PRIORITY, highPriority);


        context.startService(serviceIntent);
    }

    /**
     * 대기중인 모든 메일을 발송한다.
     * 
     * @param context
     */
    public static void retryAllPendingMails(Context context) {

        // Builds the Intent with getRetryAllPendingMailsIntent so the action and extras match
        // whatever other code uses that Intent.
        Intent serviceIntent = getRetryAllPendingMailsIntent(context);

        context.startService(serviceIntent);
    }

    /**
     * 대기중인 모든 메일을 발송하는 인텐트를 제공한다.
     * 
     * @param context
     * @return 대기중인 모든 메일을 발송하는 인텐트
     */
    public static Intent getRetryAllPendingMailsIntent(Context context) {

        // Returns the Intent without starting the service; EXTRA_RESET_RETRY_COUNT is fixed to
        // false and no mail number is set.
        Intent serviceIntent = new Intent(context, MailSendService.class);

        serviceIntent.setAction(ACTION_RETRY_ALL_PENDING_MAILS);
        serviceIntent.putExtra(EXTRA_RESET_RETRY_COUNT, false);
        return serviceIntent;
    }

    /**
     * 현재 진행중인 모든 작업을 제거한다.
     * 
     * @param context
     */
    public static void cancelAll(Context context) {

        // No extras are needed; StopAllTask works from the sending table alone.
        Intent serviceIntent = new Intent(context, MailSendService.class);
        serviceIntent.setAction(ACTION_CANCEL_ALL);
        context.startService(serviceIntent);
    }

    /*
     * Send | 발송
     * 
     */

    /** extra key : mail serial number */
    public static final String EXTRA_MAIL_SN = "extraMailSN";

    /** extra key : reset retry count */
    public static final String EXTRA_RESET_RETRY_COUNT = "resetRetryCount";

    /** extra key : high priority */
    public static final String EXTRA_HIGH_PRIORITY = "highPriority";

    /** action : send mail (mail sns) */
    public static final String ACTION_SEND_MAIL = "com.nhn.works.android.mail.ACTION_SEND_MAIL";

    /** action : save as draft mail (mail sns) */
    public static final String ACTION_SAVE_AS_DRAFT_MAIL = "com.nhn.works.android.mail.ACTION_SAVE_AS_DRAFT_MAIL";

    /** action : retry all pending mail (not include sending list) */
    public static final String ACTION_RETRY_ALL_PENDING_MAILS = "com.nhn.works.android.mail.ACTION_RETRY_ALL_PENDING_MAILS";

    /** action : cancel sending */
    public static final String ACTION_CANCEL_SENDING_MAIL = "com.nhn.works.android.mail.ACTION_CANCEL_SENDING_MAIL";

    /** action : cancel all */
    public static final String ACTION_CANCEL_ALL = "com.nhn.works.android.mail.ACTION_CANCEL_ALL";

    /**
     * 발송 큐에 오른 메일이 서비스에 의해 처리될 때의 액션 정의의 예시<p>
     * ' com.nhn.works.android.mail.ACTION_SEND_MAIL '<p>
     * ' com.nhn.works.android.mail.ACTION_SAVE_AS_DRAFT_MAIL '
     *
     */
    private enum ServiceAction {
        /**
         * Each constant wraps the public action string, so of() can map an incoming Intent action
         * back to a constant for the switch in onStartCommand.
         */
        ACTION_SEND_MAIL(MailSendService.ACTION_SEND_MAIL),
        ACTION_SAVE_AS_DRAFT_MAIL(MailSendService.ACTION_SAVE_AS_DRAFT_MAIL),
        ACTION_RETRY_ALL_PENDING_MAILS(MailSendService.ACTION_RETRY_ALL_PENDING_MAILS),
        ACTION_CANCEL(ACTION_CANCEL_SENDING_MAIL),
        ACTION_CANCEL_ALL(MailSendService.ACTION_CANCEL_ALL),
        ACTION_UNKNOWN("UnKnown action");

        private final String actionString;

        private ServiceAction(String actionString) {

            this.actionString = actionString;
        }

        /**
         * Linear lookup over all constants; any string that matches none, including a null action,
         * yields ACTION_UNKNOWN.
         */
        public static ServiceAction of(String actionString)
        {            for (ServiceAction action : ServiceAction.values()) {
                // StringUtils.equals is null-safe, so a null Intent action is compared without
                // throwing.
                if (StringUtils.equals(action.actionString, actionString)) {
                    return action;
                }
            }
            return ACTION_UNKNOWN;
        }
    }

    /**
     * START_NOT_STICKY: if the process is killed, the system does not recreate the service;
     * pending mail waits for the next explicit request.
     */
    private static final int SERVICE_RECOVER_POLICY = START_NOT_STICKY;

    private static final String LOG_TAG = "SendService";

    /**
     * Both stores are fetched once in onCreate and then shared by the worker threads, the sender
     * manager and the cancel tasks.
     */
    private PendingLocalStore pendingLocalStore = null;

    private MailSendingLocalStore mailSendingLocalStore = null;

    /** 동기화를 위한 lock 객체 */
    private final Object ACTIVE_SENDER_MANAGER_LOCK = new Object();

    /** 동기화를 위한 lock 객체 */
    private final Object SENDING_TABLE_LOCK = new Object();

    /** 현재 활성중인 mailSenderManager. 서비스정지를 결정하기 위해 참조값을 유지한다. */
    private MailSenderManager mailSenderManager = null;

    /**
     * Runs once per service instance, before the first onStartCommand, so the stores are set
     * before any worker thread starts.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        NLog.d(LOG_TAG, "SendService onCreate.");

        pendingLocalStore = MailLocalStoreProvider.getPendingLocalStore();
        mailSendingLocalStore = MailLocalStoreProvider.getMailSendingLocalStore();
    }

    @Override
    public void onDestroy() {
        NLog.d(LOG_TAG, "SendService onDestroy.");

        super.onDestroy();
    }

    /**
     * Only started through startService; binding is not supported.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A null Intent carries no action, so the service only checks whether it can stop.
        if (intent == null) {
            NLog.d(LOG_TAG, "SendService onStartCommand : intent = null");
            stopServiceIfNeed();
        } else {
            ServiceAction serviceAction = ServiceAction.of(intent.getAction());

            NLog.d(LOG_TAG, "SendService onStartCommand : action : " + serviceAction);

            // A failed precondition drops the request without queuing it and lets the service stop
            // if no sender is running.
            if (checkPrecondition(serviceAction) == false) {
                NLog.d(LOG_TAG, "SendService onStartCommand : precondition unsatisfied.");

                stopServiceIfNeed();
            } else {

                // Each handler only starts a thread and returns, so onStartCommand never blocks
                // the main thread on store or network work.
                switch (serviceAction) {
                    case ACTION_SEND_MAIL:
                        handleActionSendMail(intent);
                        break;
                    case ACTION_SAVE_AS_DRAFT_MAIL:
                        handleActionSaveAsDraftMail(intent);
                        break;
                    case ACTION_RETRY_ALL_PENDING_MAILS:
                        handleActionRetryAllPendingMails(intent);
                        break;
                    case ACTION_CANCEL:
                        handleActionCancel(intent);
                        break;
                    case ACTION_CANCEL_ALL:
                        handleActionCancelAll(intent);
                        break;
                    default:
                        NLog.d(LOG_TAG, "SendService onStartCommand : unknown action");
                        break;
                }

            }
        }


        // Every path returns the same policy, including the null-intent and failed-precondition
        // paths.
        return SERVICE_RECOVER_POLICY;

    }

    /**
     * A request without EXTRA_MAIL_SN is ignored; the -1 default applies only when the extra is
     * present but cannot be read as an int.
     */
    private void handleActionSendMail(Intent intent) {
        if (intent.hasExtra(EXTRA_MAIL_SN)) {
            int mailSN = intent.getIntExtra(EXTRA_MAIL_SN, -1);
            boolean clearRetryCount = intent.getBooleanExtra(EXTRA_RESET_RETRY_COUNT, false);
            boolean highPriority = intent.getBooleanExtra(EXTRA_HIGH_PRIORITY, false);

            // Runs on its own thread because it reads and writes the local stores.
            new SpecificMailLoadingTask(mailSN, clearRetryCount, highPriority).start();
        }

    }

    private void handleActionSaveAsDraftMail(Intent intent) {
        // 해당 메일을 발송 대기열에 올린다.

        if (intent.hasExtra(EXTRA_MAIL_SN)) {
            int mailSN = intent.getIntExtra(EXTRA_MAIL_SN, -1);
            boolean clearRetryCount = intent.getBooleanExtra(EXTRA_RESET_RETRY_COUNT, false);
            boolean highPriority = intent.getBooleanExtra(EXTRA_HIGH_PRIORITY, false);

            // Uses the same loading task as a send request, so the draft request also ends up in
            // the sending table and wakes the sender.
            new SpecificMailLoadingTask(mailSN, clearRetryCount, highPriority).start();

        }

    }

    private void handleActionRetryAllPendingMails(Intent intent) {
        // 모든 대기중 메일을 재발송한다.

        boolean clearRetryCount = intent.getBooleanExtra(EXTRA_RESET_RETRY_COUNT, false);

        // Retry-all never raises priority and later wakes the sender with requestedByUser false.
        new AllPendingMailLoadingTask(clearRetryCount, false).start();
    }

    private void handleActionCancel(Intent intent) {
        // 대기중인 메일을 제거한다.
        if (intent.hasExtra(EXTRA_MAIL_SN)) {

            int mailSN = intent.getIntExtra(EXTRA_MAIL_SN, -1);
            // Whether the mail is waiting or already being sent is decided inside the task under
            // SENDING_TABLE_LOCK.
            new CancelSpecificTask(mailSN).start();
        }

    }

    /**
     * The Intent carries nothing the task needs.
     */
    private void handleActionCancelAll(Intent intent) {

        new StopAllTask().start();

    }

    /**
     * Starts a sender only when none is referenced or the referenced one has finished; otherwise
     * the running one picks up the new rows. The requestedByUser value of a request that finds a
     * live sender is not applied.
     */
    private void wakeUpSenderIfNeed(boolean requestedByUser) {

        synchronized (ACTIVE_SENDER_MANAGER_LOCK) {
            if (mailSenderManager == null || mailSenderManager.isAlive() == false) {

                mailSenderManager = new MailSenderManager(requestedByUser);
                mailSenderManager.start();
            }
        }
    }

    /**
     * Called by the manager thread itself; the identity check keeps an old manager that is
     * finishing from clearing the reference to a newer one.
     */
    private void releaseSender() {

        synchronized (ACTIVE_SENDER_MANAGER_LOCK) {
            if (mailSenderManager == Thread.currentThread()) {
                mailSenderManager = null;
            }
        }
    }

    /**
     * Holds the same lock as wakeUpSenderIfNeed, so the service is never stopped between a check
     * and the start of a new manager.
     */
    private void stopServiceIfNeed() {
        synchronized (ACTIVE_SENDER_MANAGER_LOCK) {
            if (mailSenderManager == null || mailSenderManager.isAlive() == false) {
                mailSenderManager = null;
                stopSelf();
            }
        }
    }



    /**
     * Only actions that reach the server need a network; cancel actions pass so waiting mails can
     * be removed while offline.
     */
    private boolean checkPrecondition(ServiceAction serviceAction) {

        boolean preconditionSatisfied = true;
        switch (serviceAction) {
        // 네트워크 연결이 필요한 작업들이다.
            case ACTION_SEND_MAIL:
            case ACTION_SAVE_AS_DRAFT_MAIL:
            case ACTION_RETRY_ALL_PENDING_MAILS:
                preconditionSatisfied = NetworkUtils.isNetworkUnavailable() == false;
                break;
            default:
                // 그 외 작업은 preconditionSatisfied = true
                break;
        }
        return preconditionSatisfied;
    }

    /**
     * Moves every pending mail that is not already in the sending table into that table and then
     * wakes the sender.
     */
    private class AllPendingMailLoadingTask extends Thread {

        private boolean clearRetryCount = false;

        private boolean highPriority = false;

        public AllPendingMailLoadingTask(boolean clearRetryCount, boolean highPriority) {
            this.clearRetryCount = clearRetryCount;
            this.highPriority = highPriority;
        }

        @Override
        public void run() {

            NLog.d(LOG_TAG, "AllPendingMailLoadingTask run. clearRetryCount : %1$s, highPriority : %2$s", clearRetryCount,
                highPriority);

            // Without a logged-in account there is nothing to send, so the task ends and lets the
            // service stop.
            Account account = AccountServiceProvider.getAccountService().getAccount();

            if (account == null) {
                NLog.w(LOG_TAG, "AllPendingMailLoadingTask is skipped. account = null");

                stopServiceIfNeed();
                return;
            }

            // Resets the retry count of every pending mail before they are read, so mails that had
            // used up their retries are picked up again.
            if (clearRetryCount) {
                pendingLocalStore.clearRetryCount();
            }

            List<SendingInfo> pendingMailInfoList;

            // The already-sending list and the pending query are read in one lock hold, so mails
            // already in the sending table are left out of the list.
            synchronized (SENDING_TABLE_LOCK) {

                List<Integer> alreadySendingMailSNList = mailSendingLocalStore.getSendingMailSNList();

                pendingMailInfoList = pendingLocalStore.getPendingMailInfoList(alreadySendingMailSNList);
            }

            if (Utils.isEmpty(pendingMailInfoList)) {
                NLog.d(LOG_TAG, "AllPendingMailLoadingTask : There is no pending mails");

                stopServiceIfNeed();
                return;
            }

            // All loaded mails get the same priority value, the current time in milliseconds.
            if (highPriority) {
                long priority = System.currentTimeMillis();

                for (SendingInfo pendingMailInfo : pendingMailInfoList) {
                    pendingMailInfo.setSendingPriority(priority);
                }
            }

            // Inserting under the lock keeps the sender from reading the table while rows are
            // being added.
            synchronized (SENDING_TABLE_LOCK) {
                mailSendingLocalStore.insertSendingInfo(pendingMailInfoList);
            }

            // false: nothing has been sent yet, so the refreshed list does not ask for a resync.
            postRefreshEvent(false);

            // Called after the insert, so a new or running manager finds the rows; a manager that
            // saw an empty table has already released itself and a new one is started.
            wakeUpSenderIfNeed(false);



        }

    }

    /**
     * Loads all pending mails that are not already in the sending table, as the retry-all task
     * does, but only the given mail's retry count and priority are changed.
     */
    private class SpecificMailLoadingTask extends Thread {
        private int mailSN;

        private boolean clearRetryCount = false;

        private boolean highPriority = false;

        /**
         * The boxed mail number is unboxed into the int field; the handlers pass an int, so it is
         * never null here.
         */
        public SpecificMailLoadingTask(Integer mailSN, boolean clearRetryCount, boolean highPriority) {
            this.mailSN = mailSN;
            this.clearRetryCount = clearRetryCount;
            this.highPriority = highPriority;
        }

        @Override
        public void run() {

            NLog.d(LOG_TAG, "SpecificPendingMailLoadingTask run. mailSN : %1$d, clearRetryCount : %2$s, highPriority : %3$s",
                mailSN, clearRetryCount, highPriority);

            Account account = AccountServiceProvider.getAccountService().getAccount();

            if (account == null) {
                NLog.w(LOG_TAG, "SpecificPendingMailLoadingTask is skipped. account = null");

                stopServiceIfNeed();
                return;
            }

            // Only this mail's retry count is reset, unlike the retry-all task.
            if (clearRetryCount) {
                pendingLocalStore.clearRetryCount(mailSN);
            }


            // A mail number that is not in the pending store ends the task before anything is
            // inserted.
            SendingInfo pendingMailInfo = pendingLocalStore.getPendingMailInfo(mailSN);

            if (pendingMailInfo == null) {
                NLog.d(LOG_TAG, "SpecificPendingMailLoadingTask : can not find pending mail : " + mailSN);

                stopServiceIfNeed();
                return;
            }

            List<SendingInfo> pendingMailInfoList;

            // The query still returns every pending mail not already sending, not just mailSN.
            synchronized (SENDING_TABLE_LOCK) {
                List<Integer> alreadySendingMailSNList = mailSendingLocalStore.getSendingMailSNList();

                // 특정 메일 한개만 빼와야되는데 , 리스트 조회시 한번에 모든 단일 조회 하므로 비효율적임, 다른 방안 필요.
                pendingMailInfoList = pendingLocalStore.getPendingMailInfoList(alreadySendingMailSNList);
            }

            if (Utils.isEmpty(pendingMailInfoList)) {
                NLog.d(LOG_TAG, "SpecificPendingMailLoadingTask : There is no pending mails");

                stopServiceIfNeed();
                return;
            }



            // Only the row whose number equals mailSN gets the current time as priority; the other
            // loaded rows keep the value the store gave them.
            if (highPriority) {
                long priority = System.currentTimeMillis();
                for (SendingInfo sendingInfo : pendingMailInfoList) {
                    if (sendingInfo.getMailSN() == mailSN) {
                        sendingInfo.setSendingPriority(priority);
                    }
                }
            }

            synchronized (SENDING_TABLE_LOCK) {
                mailSendingLocalStore.insertSendingInfo(pendingMailInfoList);

            }

            postRefreshEvent(false);

            // true marks the send as requested by the user, and a newly started manager passes it
            // to MailSender for every mail it sends; a manager that is already running keeps its
            // own value.
            wakeUpSenderIfNeed(true);


        }
    }

    /**
     * needResync is true only when a send finished successfully; every other caller passes false.
     */
    private void postRefreshEvent(boolean needResync) {

        // 갱신 대상 폴더 번호
        Set<Integer> targetFolderSNSet = Utils.createSet(1, 3);

        // Posted to the UI thread because worker threads call this method; the event names folder
        // numbers 1 and 3.
        UIEventDispatcher.getInstance().postOnUiThread(new MailListEvent.RefreshIfMatchedEvent(targetFolderSNSet, needResync));
    }

    /**
     * Cancels one mail if it is still waiting; a mail that the sender has already picked up is
     * left to finish.
     */
    private class CancelSpecificTask extends Thread {

        private int mailSN;

        public CancelSpecificTask(int mailSN) {
            this.mailSN = mailSN;
        }

        @Override
        public void run() {

            NLog.d(LOG_TAG, "CancelTask run. mailSN : %1$d", mailSN);

            boolean nowSending = false;

            // Checking and deleting in one lock hold means the sender, which also reads under this
            // lock, cannot pick up the mail between the two steps.
            synchronized (SENDING_TABLE_LOCK) {
                nowSending = mailSendingLocalStore.isSending(mailSN);
                if (nowSending == false) {
                    // 대기중인 메일 인경우 바로 로컬 테이블에서 삭제.

                    NLog.d(LOG_TAG, "CancelTask : mailSN : %1$d is waiting task. cancel it.", mailSN);

                    mailSendingLocalStore.cancel(mailSN);

                }

            }

            // Runs outside the lock because it touches only the pending store.
            if (nowSending == false) {
                NLog.d(LOG_TAG, "CancelTask : mailSN : %1$d is waiting task. update local store : retry count = 0, move to draft folder.",
                    mailSN);

                // Its log line describes the arguments 0 and true as a retry count of 0 and a move
                // to the draft folder.
                pendingLocalStore.cancelSending(mailSN, 0, true);
            }

            // Posted even when the mail was already sending and nothing was cancelled.
            postRefreshEvent(false);

        }

    }

    /**
     * Removes every waiting row from the sending table and stops the pending mails, except those
     * the sender is working on at that moment.
     */
    private class StopAllTask extends Thread {
        @Override
        public void run() {
            NLog.d(LOG_TAG, "StopAllTask run.");

            String[] sendingMailSNArray;

            List<SendingInfo> sendingInfoList = null;

            // The sending list is taken in the same lock hold as the waiting list is cancelled, so
            // the two describe the same state of the table.
            synchronized (SENDING_TABLE_LOCK) {
                sendingInfoList = mailSendingLocalStore.getSendingList();

                List<SendingInfo> waitingInfoList = mailSendingLocalStore.getWaitingList();
                if (Utils.isNotEmpty(waitingInfoList)) {
                    String[] waitingMailSNArray = MailUtils.extractMailSNArrayFromSendingInfo(waitingInfoList);

                    if (Utils.isNotEmpty(waitingMailSNArray)) {

                        NLog.d(LOG_TAG, "StopAllTask : has %1$d waiting mails. cancel them.", Utils.getCount(waitingMailSNArray));
                        // Only waiting rows are cancelled here; rows in the sending list stay in
                        // the table.
                        mailSendingLocalStore.cancel(waitingMailSNArray);
                    }
                }
            }

            // Uses the sending list taken earlier, so a mail that started sending after the lock
            // was released is not in this list.
            sendingMailSNArray = MailUtils.extractMailSNArrayFromSendingInfo(sendingInfoList);

            NLog.d(LOG_TAG, "StopAllTask : cancel all mails except [%1$s].", Utils.getCommaSeparatedString(sendingMailSNArray));

            // Its log line describes the call as cancelling all mails except the given numbers.
            pendingLocalStore.stopSending(sendingMailSNArray, false, 3);

            postRefreshEvent(false);
        }
    }

    /**
     * The single worker that drains the sending table; at most one is referenced by
     * mailSenderManager at a time.
     */
    private class MailSenderManager extends Thread {

        /**
         * Counts finished send tasks, successful or not; it decides whether to wait before the
         * next send.
         */
        private int processedCount = 0;

        /**
         * Fixed at construction and passed to MailSender for every mail this manager sends.
         */
        private boolean requestedByUser = false;

        public MailSenderManager(boolean requestedByUser) {
            this.requestedByUser = requestedByUser;
        }


        @Override
        public void run() {

            NLog.d(LOG_TAG, "SendService sender manager is started.");

            // Any exception, including an interrupted sleep, ends the loop; the remaining rows
            // stay in the table for the next manager.
            try {

                sendAllWaitings();

            } catch (Exception e) {
                NLog.d(LOG_TAG, "SendService sender manager is stopped by exception. %1$s", e.getMessage());
                e.printStackTrace();
            } finally {
                // Must come before stopServiceIfNeed: this thread is still alive here, so if it
                // were still referenced the stop check would see a live sender and never stop the
                // service.
                releaseSender();
                // If another manager was started in the meantime it is alive, and the service
                // keeps running.
                stopServiceIfNeed();
            }

            NLog.d(LOG_TAG, "SendService sender manager is finished.");
        }

        /**
         * Loops until the table has no next row, sending one mail at a time and waiting for each
         * to finish.
         */
        private void sendAllWaitings() throws Exception {

            SendingInfo nextSendingInfo;
            SendingInfo targetSendingInfo;

            while (true) {
                // Locks are taken in the order ACTIVE_SENDER_MANAGER_LOCK then SENDING_TABLE_LOCK;
                // elsewhere in this class the table lock is never held while taking the manager
                // lock, so this nesting cannot deadlock.
                synchronized (ACTIVE_SENDER_MANAGER_LOCK) {
                    synchronized (SENDING_TABLE_LOCK) {
                        nextSendingInfo = mailSendingLocalStore.getNextSendingInfo();
                    }
                    // Releasing inside the same lock as the empty check means a loading task that
                    // inserts after this check finds the reference cleared and starts a new
                    // manager.
                    if (nextSendingInfo == null) {
                        releaseSender();
                    }
                }

                // Only returns once the reference is released, so run's finally block may stop the
                // service.
                if (nextSendingInfo == null) {
                    NLog.d(LOG_TAG, "SendService sender manager : There is no mail to send.");
                    // 발송할 메일이 없다.
                    return;
                }

                targetSendingInfo = nextSendingInfo;

                // The first mail is sent at once; later ones wait the configured interval, so n
                // mails cost n-1 intervals in sleep.
                if (processedCount > 0) {
                    Thread.sleep(ContextProvider.getConfiguration().getMailSendingInterval());
                }

                NLog.d(LOG_TAG, "SendService trying to send : %1$s", targetSendingInfo.dump());

                // Wait until the send task reports its result.
                final ConditionVariable taskResultAvailable = new ConditionVariable(false);

                // A new MailSender is created for every mail.
                MailSender sender = MailSender.create();

                // The listener posts list refreshes when a task starts and ends and opens the
                // ConditionVariable when it ends.
                sender.send(targetSendingInfo, requestedByUser, new MailSender.MailSenderListener() {

                    @Override
                    public void onSendTaskStarted(int mailSN) {

                        postRefreshEvent(false);
                    }

                    @Override
                    public void onSendTaskDone(int mailSN, boolean succeed) {
                        // Passing succeed asks for a resync only after a successful send.
                        postRefreshEvent(succeed);

                        // Incremented before open(), so by the time the loop continues the count
                        // already includes this mail.
                        processedCount++;

                        NLog.d(LOG_TAG, "SendService send task done. current processed count %1$d.", processedCount);

                        taskResultAvailable.open();
                    }
                });

                // Blocks with no timeout until onSendTaskDone opens the variable, which keeps at
                // most one mail in flight per manager.
                taskResultAvailable.block();

            }

        }

    }


}
