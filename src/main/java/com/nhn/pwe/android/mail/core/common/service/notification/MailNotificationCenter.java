/*
 * Posts, updates and clears the app's status-bar notifications for new mail and for sending or
 * draft saving, and pushes the unread count to the launcher badge and the app widget. Every public
 * entry point first loads the last account from the account service and quietly returns, with a
 * warning log, when there is none. New-mail notifications are skipped during the account's
 * etiquette window and are keyed by a fixed tag plus an id derived from the account UUID.
 * Send-status notifications share a second tag keyed by the mail's own id, so a later failure
 * notice with the same id takes the place of the in-progress one. The private builders make the
 * Notification, then configureNotification applies the account's sound and vibration settings
 * before it is posted.
 */
package com.nhn.pwe.android.mail.core.common.service.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.Time;
import android.text.style.TextAppearanceSpan;
import android.widget.Toast;

import com.nhn.pwe.android.common.util.SamsungUtil;
import com.nhn.pwe.android.core.mail.appwidget.front.MailAppWidgetConstant;
import com.nhn.pwe.android.mail.core.AppIntentScheme;
import com.nhn.pwe.android.mail.core.MailApplication;
import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.common.constants.MailResultCode;
import com.nhn.pwe.android.mail.core.common.front.MailToast;
import com.nhn.pwe.android.mail.core.common.model.Account;
import com.nhn.pwe.android.mail.core.common.model.NotificationSetting;
import com.nhn.pwe.android.mail.core.common.service.login.AccountServiceProvider;
import com.nhn.pwe.android.mail.core.common.service.send.SendingOperationType;
import com.nhn.pwe.android.mail.core.common.utils.NLog;
import com.nhn.pwe.android.mail.core.common.utils.UIUtils;
import com.nhn.pwe.android.mail.core.folder.service.LoadUnreadFolderCallback;
import com.nhn.pwe.android.mail.core.provider.ContextProvider;
import com.nhn.pwe.android.mail.core.provider.store.MailServiceProvider;
import com.nhn.pwe.android.mail.core.write.model.SendBlock;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * @name   알림 컨트롤 클래스.
 */
public class MailNotificationCenter {
    /**
     * Tag for new-mail notifications; together with the per-account id it lets a newer notice
     * replace the older one for the same account, and lets cancelNewMailNotifications remove it.
     */
    private static final String NOTIFICATION_TAG_NEWMAIL = "NotiTagNewMail";
    /**
     * Tag shared by in-progress and failed send notifications, so the same tag and mail id can
     * overwrite or cancel either one.
     */
    private static final String NOTIFICATION_TAG_SENDSTATUS = "NotiTagSendStatus";

    /**
     * Android reads this array as alternating off and on durations in milliseconds: wait 300 ms,
     * then vibrate 200 ms, once.
     */
    public static final long[] VIBRATION_PATTERN = new long[] {300, 200};

    /**
     * Refreshes the badge and widget from the locally stored unread counts; it does nothing when
     * no account has been loaded.
     */
    public static void notifyLocalMailCount() {
        Account account = AccountServiceProvider.getAccountService().loadLastAccount();
        if (account != null) {
            // The count arrives through a callback, so the badge update runs whenever the folder
            // service calls back, not before this method returns.
            MailServiceProvider.getMailFolderService().loadNotiFoldersCount(new LoadUnreadFolderCallback() {
                @Override
                public void onLoadUnreadCount(int totalNewMailCount) {
                    notifyNewMailCount(totalNewMailCount);
                }
            });
        }
    }

    /**
     * Sends the total count to the launcher badge helper and then asks the app widget to refresh;
     * the count is passed through unchanged, so zero should clear the badge.
     */
    public  static  void notifyNewMailCount(int totalNewMailCount){
        // 삼성 기기의 경우 뱃지 표시를 위해 broadcast를 날려줌
        Context appContext = ContextProvider.getContext();
        // May be null when no launcher activity of this package is found; that null goes to the
        // badge call as it is.
        String launcherClassName = getAppLauncherClassName(appContext);
        SamsungUtil.badgeNumber(appContext.getApplicationContext(), appContext.getPackageName(), launcherClassName, totalNewMailCount);

        // 앱 위젯의 경우 broadcast를 날려줌
        UIUtils.sendBroadcast(MailAppWidgetConstant.ACTION_SYNCHRONIZED);
    }

    /**
     * Shows one new-mail notification for the last account. mailSN becomes the tap target, title
     * is the heading, contentTitle is the collapsed line, and content is the expanded body. A
     * later call for the same account replaces the earlier notice instead of adding one.
     */
    public static void notifyNewMails(int mailSN, String title, String contentTitle, String content, final int totalNewMailCount){
        Account notificationAccount = AccountServiceProvider.getAccountService().loadLastAccount();
        NotificationManager notificationManager = null;
        if (notificationAccount == null) {
            NLog.w("Notification", "can not find account for notification");
            return;
        } else if (isEtiquetteTime(notificationAccount)) {
            NLog.w("Notification",
                    "now, account : " + notificationAccount.getPrimaryEmail() + " is in etiquette mode. skip notification.");
            return;
        }

        Notification notiNew = createNewMailNotification(notificationAccount, mailSN, title, contentTitle, content, totalNewMailCount);
        // Auto-cancel removes the notice once the user taps it and the read screen opens.
        notiNew.flags |= Notification.FLAG_AUTO_CANCEL;
        // This must run after build, because it writes sound and vibration straight into the built
        // Notification fields.
        configureNotification(notificationAccount, notiNew);

        // 메일 알림의 경우 계정이 여러개인 경우를 고려하여 계정의 ID별로 알림의 ID를 부여함
        notificationManager = (NotificationManager)ContextProvider.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // The id is the hash of the account UUID, so each account keeps at most one new-mail
        // notice under this tag.
        notificationManager.notify(NOTIFICATION_TAG_NEWMAIL, getAccountNotificationId(notificationAccount), notiNew);
    }

    /**
     * Posts an indeterminate progress notification under the send-status tag with localMailId as
     * its id. notifySendingDone cancels or replaces it only when it is called with that same id.
     */
    public static void notifySendingInProgress(int localMailId, String title, SendingOperationType sendingOperationType) {
        Account notificationAccount = AccountServiceProvider.getAccountService().loadLastAccount();
        if (notificationAccount == null) {
            NLog.w("Notification", "can not find account for notification");
            return;
        }

        // 전송 중인 경우 해당 알림 작성 전송 아이디로 만듬
        Notification noti = createSendingInProgressNotification(notificationAccount, localMailId, title, sendingOperationType);
        noti.flags |= Notification.FLAG_AUTO_CANCEL;
        configureNotification(notificationAccount, noti);
		// Set after configureNotification so it overrides any vibration pattern from the settings;
		// a single zero-length delay means no vibration while the progress notice is posted.
		noti.vibrate = new long[]{0};

        NotificationManager notificationManager = null;
        notificationManager = (NotificationManager)ContextProvider.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_TAG_SENDSTATUS, localMailId, noti);
    }

    /**
     * Settles the send-status notification for one mail. On success, or on a failure with fewer
     * than 3 retries so far, it cancels the in-progress notice; on success it also shows a toast.
     * Only a failure with sendRetryCount of 3 or more posts a failure notice. For example, a
     * failure at retry 2 just clears the progress notice, while a failure at retry 3 shows the
     * failure notice.
     */
    public static void notifySendingDone(int mailSN, String title, MailResultCode mailResultCode, SendingOperationType sendingOperationType, SendBlock sendBlock, int sendRetryCount) {
        Account notificationAccount = AccountServiceProvider.getAccountService().loadLastAccount();
        if (notificationAccount == null) {
            NLog.w("Notification", "can not find account for notification");
            return;
        }

        NotificationManager notificationManager = null;
        notificationManager = (NotificationManager)ContextProvider.getContext().getSystemService(Context.NOTIFICATION_SERVICE);

        // 전송 성공 또는 재시도 횟수가 남은 실패인 경우 진행중 알림 제거
        if (mailResultCode.isSuccess() || (!mailResultCode.isSuccess() && sendRetryCount < 3)) {
            notificationManager.cancel(NOTIFICATION_TAG_SENDSTATUS, mailSN);

            if (mailResultCode.isSuccess()) {
                // Only plain sends, sends from a draft and draft saves get a toast; every other
                // operation type finishes silently.
                switch (sendingOperationType) {
                    case TYPE_SEND:
                    case TYPE_SEND_FROM_DRAFT:
                        MailToast.showToast(ContextProvider.getContext(), R.string.maillist_send_suceess_toast, Toast.LENGTH_SHORT);
                        break;
                    case TYPE_SAVE_AS_DRAFT:
                        MailToast.showToast((ContextProvider.getContext()), ContextProvider.getContext().getString(R.string.maillist_save_draft_toast), Toast.LENGTH_SHORT);
                        break;
                }
            }
            return;
        } else {
            // 전송 실패한 경우 해당 실패 알림 표기
            Notification noti = createSendingFailedNotification(notificationAccount, mailSN, title, mailResultCode, sendingOperationType , sendBlock);
            noti.flags |= Notification.FLAG_AUTO_CANCEL;
            configureNotification(notificationAccount, noti);
			// As with the progress notice, this overrides the configured vibration so failure
			// notices do not vibrate.
			noti.vibrate = new long[]{0};
            notificationManager.notify(NOTIFICATION_TAG_SENDSTATUS, mailSN, noti);
        }
    }

    /**
     * Builds the new-mail notification in expanded big-text style. The summary line is the
     * account's primary email, which tells accounts apart when several are set up.
     */
    private static Notification createNewMailNotification(Account notificationAccount, int mailSN, String title, String contentTitle, String content, final int totalNewMailCount) {
        Context context = ContextProvider.getContext();
        Resources res = context.getResources();
        Notification notification;
        NotificationCompat.Builder builder;
        NotificationCompat.BigTextStyle bigTextStyle;
        PendingIntent contentIntent;

        builder = new NotificationCompat.Builder(context);
        bigTextStyle = new NotificationCompat.BigTextStyle(builder);

        builder.setLargeIcon(BitmapFactory.decodeResource(res, R.drawable.icon_noti_large));
        builder.setSmallIcon(R.drawable.icon_noti_small);

        builder.setContentTitle(title);
        builder.setContentText(contentTitle);

        bigTextStyle.setBigContentTitle(title);
        // The expanded body puts the subject and the snippet together, with the subject styled;
        // see getSingleMessageBigText.
        bigTextStyle.bigText(getSingleMessageBigText(context, contentTitle, content));
        bigTextStyle.setSummaryText(notificationAccount.getPrimaryEmail());

        contentIntent = createPendingIntentToReadFragment(mailSN);
        builder.setContentIntent(contentIntent);

        builder.setTicker(ContextProvider.getContext().getString(R.string.noti_new_mail_received));

        // Built through the style so the expanded layout is attached; building from the plain
        // builder would lose the big text.
        notification = bigTextStyle.build();
        return notification;
    }


    /**
     * The account is not read here. Only TYPE_SEND and TYPE_SAVE_AS_DRAFT get a content line;
     * other types show just the title and the progress bar.
     */
    private static Notification createSendingInProgressNotification(Account notificationAccount, int localMailId, String title, SendingOperationType sendingOperationType) {
        Context context = ContextProvider.getContext();
        Resources res = context.getResources();
        Notification notification;
        NotificationCompat.Builder builder;

        builder = new NotificationCompat.Builder(context);
        builder.setLargeIcon(BitmapFactory.decodeResource(res, R.drawable.icon_noti_large));
        builder.setSmallIcon(R.drawable.icon_noti_small);

        builder.setContentTitle(title);
        if (sendingOperationType == SendingOperationType.TYPE_SEND) {
            builder.setContentText(context.getString(R.string.maillist_sending_mails));
        } else if (sendingOperationType == SendingOperationType.TYPE_SAVE_AS_DRAFT) {
            builder.setContentText(context.getString(R.string.write_draft_saving));
        }
        // With a max and progress of zero and indeterminate set to true, this shows an animated
        // bar with no percentage.
        builder.setProgress(0, 0, true);
        notification = builder.build();
        return notification;
    }

    /**
     * Chooses save-failure or send-failure wording by operation type, and links the tap to a
     * mailbox list by number. The expanded style is used only when parseBigText has a specific
     * explanation for the result code.
     */
    private static Notification createSendingFailedNotification(Account notificationAccount, int mailSN, String title, MailResultCode mailResultCode, SendingOperationType sendingOperationType , SendBlock sendBlock) {
        Resources res = ContextProvider.getContext().getResources();
        Notification notification;
        NotificationCompat.Builder builder;
        PendingIntent contentIntent;

        builder = new NotificationCompat.Builder(ContextProvider.getContext());

        builder.setLargeIcon(BitmapFactory.decodeResource(res, R.drawable.icon_noti_large));
        builder.setSmallIcon(R.drawable.icon_noti_small);

        // Editing a draft counts as a save failure here, even though the in-progress notice only
        // has text for saving a draft.
        if (sendingOperationType == SendingOperationType.TYPE_SAVE_AS_DRAFT || sendingOperationType == SendingOperationType.TYPE_EDIT_DRAFT) {
            // 작성 저장 실패 이슈
            builder.setTicker(res.getString(R.string.noti_ticker_save_fail, title));
            builder.setContentTitle(res.getString(R.string.noti_failed_save));
            // Opens the mailbox list for number 3 through the scheme URL built in
            // createPendingIntentToMailFolder.
            contentIntent = createPendingIntentToMailFolder(3);
        } else {
            // 메일 전송 실패
            builder.setTicker(res.getString(R.string.noti_ticker_send_fail, title));
            builder.setContentTitle(res.getString(R.string.noti_failed_sending));
            // Opens the mailbox list for number 1 instead of the draft case's 3.
            contentIntent = createPendingIntentToMailFolder(1);
        }
        builder.setContentText(title);
        builder.setContentIntent(contentIntent);

        String bigText = parseBigText(mailResultCode, sendBlock);
        // A null or empty explanation falls back to the collapsed notification with just the title
        // line.
        if(StringUtils.isEmpty(bigText)) {
            notification = builder.build();
        } else {
            /*
            전송 이슈 문구에서 특별한 케이스를 정리
             */
            String bigMessageTitle = "";
            // Send-block failures get their own heading; every other explained failure uses the
            // generic send-failure title, even when the operation was a save.
            if(mailResultCode == MailResultCode.RESULT_FAIL_SEND_BLOCK_USER) {
                bigMessageTitle = res.getString(R.string.maillist_send_block_user_error_title);
            } else {
                bigMessageTitle = res.getString(R.string.noti_failed_sending);
            }
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle(builder);
            bigTextStyle.setBigContentTitle(bigMessageTitle);
            bigTextStyle.bigText(bigText);
            bigTextStyle.setSummaryText(title);
            notification = bigTextStyle.build();
        }

        return notification;
    }

    /**
     * Maps selected failure codes to a user-facing explanation. It returns null for any other
     * code, and also for the send-block code when sendBlock is null, because its message needs the
     * user id, reason and block period from that object.
     */
    private static String parseBigText(MailResultCode mailResultCode, SendBlock sendBlock) {
        String bigTextString = null;
        Resources res = ContextProvider.getContext().getResources();

        /*
        예외가 추가될 수 있음. 기본 에러 문구가 잘못된 경우 아래의 예외처리를 수정하면 됨
        전송 이슈 문구에서 특별한 케이스를 정리
         */
        if(mailResultCode == MailResultCode.RESULT_FAIL_NETWORK_UNAVAILABLE) { // 네트워크 이슈
            bigTextString = res.getString(R.string.maillist_resend_when_stable_network_toast);
        } else if(mailResultCode == MailResultCode.RESULT_FAIL_BIGFILE_SEND_LIMIT_OVER) { // 보낼 수 있는 대용량 파일 총 용량 이슈
            bigTextString = res.getString(R.string.write_limited_attach_size_popup);
        } else if(mailResultCode == MailResultCode.RESULT_FAIL_UPLOAD_ATTACHMENT
            || mailResultCode == MailResultCode.RESULT_FAIL_UPLOAD_BIGFILE_ATTACHMENT){ // 첨부 파일 업로드 실패
            bigTextString = res.getString(R.string.write_attach_file_upload_fail);
        } else if(mailResultCode == MailResultCode.RESULT_FAIL_SEND_COUNT_OVER_ON_INTERVAL_ERROR){ // 특정 기간의 메일 전송량 초과
            bigTextString = res.getString(R.string.write_send_count_over_on_interval);
        } else if(mailResultCode == MailResultCode.RESULT_FAIL_SEND_COUNT_OVER_OF_DAY_ERROR) { // 하루 전송량 초과
            bigTextString = res.getString(R.string.write_send_count_over_of_day);
        } else if(mailResultCode == MailResultCode.RESULT_FAIL_SEND_RECEIVER_COUNT_OVER_OF_DAY_ERROR) { // 하루 받는 사람 총 인원 제한 초과
            bigTextString = res.getString(R.string.write_send_receiver_count_over_of_day);
        } else if(mailResultCode == MailResultCode.RESULT_FAIL_SEND_RECEIVER_COUNT_ERROR) { // 수신자 수 초과 에러
            bigTextString = res.getString(R.string.write_send_receiver_count_over);
        } else if(mailResultCode == MailResultCode.RESULT_FAIL_ATTACHMENT_SYNCRONIZE_ERROR) { // 첨부 파일 동기화 오류로 인한 전송 실패
            bigTextString = res.getString(R.string.send_fail_due_to_attachment);
        } else if(mailResultCode == MailResultCode.RESULT_FAIL_SEND_BLOCK_USER && sendBlock != null) { // 발송 제한 유저
            // The four values fill the string resource's placeholders in order: user id, reason,
            // blocked-from and blocked-to.
            bigTextString = res.getString(R.string.maillist_send_block_user_error, sendBlock.getUserId(), sendBlock.getBlockReason(), sendBlock.getBlockedTimeFrom(), sendBlock.getBlockedTimeTo());
        }


        return bigTextString;
    }

    /**
     * Finds this app's launcher activity by asking for every MAIN/LAUNCHER activity and returning
     * the class name of the first one whose package matches, ignoring case. It returns null when
     * none match.
     */
    private static String getAppLauncherClassName(Context context) {
        String packageName = context.getPackageName();

        PackageManager pm = context.getPackageManager();

        Intent launchAppIntent = new Intent(Intent.ACTION_MAIN);
        launchAppIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        // Flags of 0 means no extra match filtering; the result can hold launchers from all
        // installed apps, hence the package check.
        List<ResolveInfo> apps = pm.queryIntentActivities(launchAppIntent, 0);
        for (ResolveInfo app : apps) {
            String pkgName = app.activityInfo.applicationInfo.packageName;

            if (StringUtils.equalsIgnoreCase(pkgName, packageName)) {
                return app.activityInfo.name;
            }
        }

        return null;
    }

    /**
     * Builds the expanded new-mail text, with the subject styled as primary text. With both parts
     * present it fills the localized template; with only a subject it styles the subject alone;
     * with no subject it returns the raw snippet, which may be null or empty.
     */
    private static CharSequence getSingleMessageBigText(Context context, String subject,
                                                      String snippet) {
        TextAppearanceSpan notificationSubjectSpan = new TextAppearanceSpan(context,
                R.style.NotificationPrimaryText);

        // Change multiple newlines (with potential white space between), into a single new line
        String message = !TextUtils.isEmpty(snippet) ?
                snippet.replaceAll("\\n\\s+", "\n") : "";

        if (!TextUtils.isEmpty(subject)) {
            if (!TextUtils.isEmpty(message)) {
                String styledMessage =
                        context.getResources().getString(R.string.single_new_message_notification_big_text);

                boolean subjectFirst = false;
                // The template may put the message before the subject in some locales; comparing
                // placeholder positions tells which comes first.
                if (styledMessage.indexOf("%2$s") > styledMessage.indexOf("%1$s")) {
                    subjectFirst = true;
                }

                String bigText = String.format(styledMessage, subject, message);
                SpannableString spannableString = new SpannableString(bigText);
                // Searching from the matching end places the span on the real subject even if the
                // message also contains the subject text. For example, if the subject comes first,
                // indexOf finds it before any copy in the message.
                int startSubjectIndex = subjectFirst ? bigText.indexOf(subject) :
                        bigText.lastIndexOf(subject);
                spannableString.setSpan(notificationSubjectSpan, startSubjectIndex,
                        startSubjectIndex + subject.length(), 0 /* flags */);
                return spannableString;
            }
            SpannableString spannableString = new SpannableString(subject);
            spannableString.setSpan(notificationSubjectSpan, 0, subject.length(), 0);
            return spannableString;
        }
        return snippet;
    }



    /**
     * Create a pending intent that, when clicked, will open a specific
     * message.
     *
     * @param mailSN the message's serial mail No.
     */

    private static PendingIntent createPendingIntentToReadFragment(int mailSN) {
        // Builds a deep-link URL of the form configured scheme plus "read?uid=<mailSN>&version=1";
        // for mailSN 42 that is the scheme followed by "read?uid=42&version=1".
        StringBuilder strSchemeBuilder = new StringBuilder();
        strSchemeBuilder.append(ContextProvider.getApplication().getConfiguration().getUrlScheme());
        strSchemeBuilder.append("read?");
        strSchemeBuilder.append("uid=").append(mailSN);
        strSchemeBuilder.append("&").append("version=1");

        Intent launchIntent = new Intent();
        launchIntent.setData(Uri.parse(strSchemeBuilder.toString()));
        launchIntent.setAction(Intent.ACTION_MAIN);
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // An explicit component sends the intent straight to the main activity, which reads the
        // data URL to route to the message.
        launchIntent.setComponent(new ComponentName(ContextProvider.getContext().getPackageName(),
                MailApplication.getContext().getMainActivityClassName()));
        // NEW_TASK is required to start from a notification, and CLEAR_TASK drops any existing
        // task so the app opens fresh on the linked screen.
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // The data URL is part of intent matching, so different mailSN values give different
        // pending intents; FLAG_UPDATE_CURRENT refreshes extras on a matching one.
        return PendingIntent.getActivity(ContextProvider.getContext(), 111, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Same pattern as the read link but with "list?mailbox=<n>&version=1", and it also tags the
     * intent with an extra marking the notification as its source.
     */
    private static PendingIntent createPendingIntentToMailFolder(final int mailBoxNo) {
        StringBuilder strSchemeBuilder = new StringBuilder();
        strSchemeBuilder.append(ContextProvider.getApplication().getConfiguration().getUrlScheme());
        strSchemeBuilder.append("list?");
        strSchemeBuilder.append("mailbox=").append(mailBoxNo);
        strSchemeBuilder.append("&").append("version=1");

        final Intent launchIntent = new Intent();
        launchIntent.setData(Uri.parse(strSchemeBuilder.toString()));
        launchIntent.setAction(Intent.ACTION_MAIN);
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        launchIntent.putExtra(AppIntentScheme.KEY_INTENT_SOURCE, AppIntentScheme.VALUE_INTENT_SOURCE_NOTIFICATION);
        launchIntent.setComponent(new ComponentName(ContextProvider.getContext().getPackageName(), MailApplication.getContext().getMainActivityClassName()));
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        return PendingIntent.getActivity(ContextProvider.getContext(), 10005, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Applies the account's sound and vibration preferences to an already built notification. When
     * a setting is off, the field is left as the builder set it.
     */
    private static void configureNotification(Account account, Notification notification) {
        final NotificationSetting notiSetting = account.getNotificationSetting();

        if (notiSetting.isUseRing()) {
            String ringtone = AccountServiceProvider.getAccountService().getAccount().getNotificationSetting().getRingtone();
            // This exact string, compared without case, stands for a silent choice; it and an
            // empty ringtone both give a null sound.
            if ("MailNotificaionMute".equalsIgnoreCase(ringtone)) {
                ringtone = null;
            }
            notification.sound = TextUtils.isEmpty(ringtone) ? null : Uri.parse(ringtone);
            // Plays the sound on the notification stream so it follows the notification volume,
            // not the media volume.
            notification.audioStreamType = AudioManager.STREAM_NOTIFICATION;
        }

        if (notiSetting.isUseVibration()) {
            notification.vibrate = VIBRATION_PATTERN;
        }
    }

    /**
     * Tells whether the current local time falls inside the account's quiet window. Times are
     * expected as "hours:minutes" strings, and both ends are inclusive.
     */
    private static boolean isEtiquetteTime(Account account) {
        boolean isEtiquetteTime = false;
        NotificationSetting notiSetting = account.getNotificationSetting();

        if (notiSetting.isEtiquetteTimeSet()) {
            String startEtiqutteTime = notiSetting.getStartEtiqutteTime();
            String endEtiqutteTime = notiSetting.getEndEtiqutteTime();
            Time time = new Time();
            time.setToNow();
            Integer startHourOfDay = Integer.parseInt(startEtiqutteTime.split(":")[0]);
            Integer startMinuteOfHour = Integer.parseInt(startEtiqutteTime.split(":")[1]);
            Integer endHourOfDay = Integer.parseInt(endEtiqutteTime.split(":")[0]);
            Integer endMinuteOfHour = Integer.parseInt(endEtiqutteTime.split(":")[1]);

            // Everything is turned into minutes since midnight; for example, 22:30 becomes 1350.
            Integer currentMinutesOfDay = time.hour * 60 + time.minute;
            Integer startMinutesOfDay = startHourOfDay * 60 + startMinuteOfHour;
            Integer endMinutesOfDay = endHourOfDay * 60 + endMinuteOfHour;

            // A window that starts and ends at the same minute means no quiet time, so nothing is
            // suppressed.
            if (startMinutesOfDay.equals(endMinutesOfDay)) {
                return false;
            }
            // When the start is later than the end, the window crosses midnight. For 22:00 to
            // 07:00 (1320 to 420), 23:30 (1410) and 06:00 (360) fall inside, while 12:00 (720)
            // does not.
            if (startMinutesOfDay > endMinutesOfDay) { // next day
                if ((currentMinutesOfDay >= startMinutesOfDay) || (currentMinutesOfDay <= endMinutesOfDay)) {
                    isEtiquetteTime = true;
                }
            } else { // same day
                // For a window within one day, such as 09:00 to 18:00 (540 to 1080), 12:00 (720)
                // falls inside.
                if ((currentMinutesOfDay >= startMinutesOfDay) && (currentMinutesOfDay <= endMinutesOfDay)) {
                    isEtiquetteTime = true;
                }
            }
        }
        return isEtiquetteTime;
    }

    /**
     * Cancels all notifications.
     */
    public static void cancelAllNotifications() {
        // Removes every notification this app has posted, under every tag and id.
        NotificationManager notificationManager = (NotificationManager)ContextProvider.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    /**
     * Clears only the last account's new-mail notice, using the same tag and UUID-derived id that
     * notifyNewMails posts with.
     */
    public static void cancelNewMailNotifications() {
        Account notificationAccount = AccountServiceProvider.getAccountService().loadLastAccount();
        if (notificationAccount == null) {
            NLog.w("Notification", "can not find account for notification");
            return;
        }

        NotificationManager notificationManager = (NotificationManager)ContextProvider.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFICATION_TAG_NEWMAIL, getAccountNotificationId(notificationAccount));
    }

    /**
     * Uses the hash of the account UUID string as the notification id, so the same account always
     * maps to the same id.
     */
    private static int getAccountNotificationId(Account account) {
        return account.getUuid().hashCode();
    }
}
