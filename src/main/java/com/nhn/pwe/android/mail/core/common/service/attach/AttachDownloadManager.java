/*
 * Starts attachment downloads by sending one service intent per attachment, each carrying the
 * shared result receiver. It then turns the coded results the service sends back into listener
 * calls, one system notification and toasts. The listener list is held weakly and shared by the
 * waiting-list subscriber and the result receiver, which runs on the main looper. The notification
 * builder is created on a start result, updated on progress, and discarded on completion, cancel,
 * failure or malware results, so those results depend on a prior start. A finished result writes
 * the stored path to the local attachment store, and isDownloaded later reads that path back.
 */
package com.nhn.pwe.android.mail.core.common.service.attach;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.common.base.UIEventDispatcher;
import com.nhn.pwe.android.mail.core.common.front.MailToast;
import com.nhn.pwe.android.mail.core.common.model.AttachInfo;
import com.nhn.pwe.android.mail.core.common.model.AttachmentModel;
import com.nhn.pwe.android.mail.core.common.utils.NetworkUtils;
import com.nhn.pwe.android.mail.core.common.utils.Utils;
import com.nhn.pwe.android.mail.core.provider.ContextProvider;
import com.nhn.pwe.android.mail.core.provider.store.MailLocalStoreProvider;
import com.nhn.pwe.log.PWELog;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class AttachDownloadManager {
    private static AttachDownloadManager instance = new AttachDownloadManager();
    /**
     * Bound to a main-looper handler, so onReceiveResult and every listener call it makes run on
     * the UI thread; this one instance is parceled into every download intent.
     */
    private MailDownloadResultReceiver receiver = new MailDownloadResultReceiver(new Handler(Looper.getMainLooper()));
    /**
     * Set true on a start result and false after a finished or canceled result.
     */
    private boolean isRunning = false;
    /**
     * Notification state for the current download: created by startNotifyProgress and set back to
     * null by the end, cancel, fail and malware handlers.
     */
    private NotificationManager mNotifyManager;
    private NotificationCompat.Builder mBuilder;

    /**
     * Weak references do not keep registered listeners alive; cleared entries stay in the list and
     * are skipped during dispatch.
     */
    List<WeakReference<AttachDownloadCallback>> callbackList = new ArrayList<WeakReference<AttachDownloadCallback>>();

    public static synchronized AttachDownloadManager getInstance() {
        return instance;
    }

    /**
     * Looks up the stored path in the local store and, if it is non-empty, copies it into
     * attachInfo before checking the file. The result is false for no record, an empty path, or a
     * file that was deleted, but in the last case attachInfo still gets the stale path.
     */
    public boolean isDownloaded(AttachInfo attachInfo) {
        String storePath = getDatabaseStoredPath(attachInfo);
        boolean isSaved = !TextUtils.isEmpty(storePath);

        if (isSaved) {
            attachInfo.setStoredPath(storePath);
            File file = new File(storePath);

            isSaved = file.exists();
        }

        return isSaved;
    }

    public AttachDownloadManager() {
        UIEventDispatcher.getInstance().registerSubscriber(this);
    }

    /**
     * Event-bus handler: pulls the AttachInfo parcel from each queued intent's download_attach_key
     * extra and hands the whole list, with the mail number, to each live non-empty listener.
     */
    @Subscribe
    public void receiveWaitingList(DownloadWaitingListResponse response) {
        List<AttachmentModel> attachInfos = new ArrayList<AttachmentModel>();
        for (Intent intent : response.intentList) {
            AttachInfo attachInfo = (AttachInfo) intent.getParcelableExtra("download_attach_key");

            attachInfos.add(attachInfo);
        }

        for (WeakReference<AttachDownloadCallback> callback : callbackList) {
            if (callback.get() != null) {
                if (!callback.get().isEmptyCallback()) {
                    callback.get().onWaitingList(response.mailSN, attachInfos);
                }
            }
        }
    }

    /**
     * Event payload listing the intents queued for download for one mail.
     */
    public static class DownloadWaitingListResponse {
        List<Intent> intentList;
        private final int mailSN;

        public DownloadWaitingListResponse(int mailSN, List<Intent> intentList) {
            this.mailSN = mailSN;
            this.intentList = intentList;
        }
    }

    public static class DownloadWaitingListRequest {
        public final int mailSN;

        public DownloadWaitingListRequest(int mailSN) {
            this.mailSN = mailSN;
        }
    }

    /**
     * -1 is the default finish action; it travels to the service and comes back unchanged in the
     * finished result.
     */
    public void downloadAttach(final Context context, AttachInfo attachInfo) {
        downloadAttach(context, attachInfo, -1);
    }

    public void downloadAttach(final Context context, AttachInfo attachInfo, int finishAction) {
        downloadAttach(context, Arrays.asList(attachInfo), finishAction);
    }

    /**
     * 파일을 다운로드 서비스를 통해 다운로드 한다.
     *
     * @param attachInfoList
     */
    public void downloadAttach(final Context context, final List<AttachInfo> attachInfoList, final int finishAction) {
        // With no network, the user only sees a toast; no listener is told and nothing is queued.
        if (NetworkUtils.isNetworkUnavailable()) {
            MailToast.showToast(context, context.getString(R.string.maillist_check_network), Toast.LENGTH_SHORT);
            return;
        }

        // Connected but not on Wi-Fi: nothing starts until the user answers the charge warning.
        // Confirming downloads the whole list; the cancel button reports a cancel for each
        // attachment.
        if (NetworkUtils.isWifiAvailable() == false) {

            showWiFiAlertDialog(context, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startDownload(context, attachInfoList, finishAction);
                }
            }, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (callbackList == null) {
                        return;
                    }
                    // Each live listener gets one onDownloadCanceled per attachment, with
                    // showToast false because no download was ever shown as started.
                    for (WeakReference<AttachDownloadCallback> callback : callbackList) {
                        for (AttachInfo attachInfo : attachInfoList) {
                            if (callback.get() != null) {
                                callback.get().onDownloadCanceled(attachInfo.getMailSN(), attachInfo.getContentSN(), attachInfo.getFilename(), false);
                            }
                        }
                    }

                }
            });

        } else {
            startDownload(context, attachInfoList, finishAction);
        }
    }

    /**
     * Returns the text after the last dot, or "" when there is no dot, the dot is the first
     * character, or it is the last character. For example, "report.pdf" gives "pdf", while
     * ".profile" and "name." give "".
     */
    private String getFileExt(String fileName) {
        int lastIndex = fileName.lastIndexOf(".");
        String fileExt = "";
        if (lastIndex > 0 && lastIndex + 1 < fileName.length()) {
            fileExt = fileName.substring(lastIndex + 1);
        }
        return fileExt;
    }

    /**
     * Returns null when the local store has no record for this mail and content number pair.
     */
    private String getDatabaseStoredPath(AttachInfo attachInfo) {
        AttachInfo savedInfo = MailLocalStoreProvider.getMailAttachmentLocalStore().getAttachInfo(attachInfo.getMailSN(),
                                                                                                  attachInfo.getContentSN());

        if (savedInfo == null) {
            return null;
        }

        return savedInfo.getStoredPath();
    }

    /**
     * Persists the attachment, including any stored path set on it, as a one-element batch.
     */
    private void updateAttachment(AttachInfo attachInfo) {
        MailLocalStoreProvider.getMailAttachmentLocalStore().insertOrUpdateAttachments(Arrays.asList(attachInfo));
    }

    /**
     * The configured attachment base URL is a format string that receives the mail domain. Fixed
     * path segments and the two query parameters are then appended. For example, mailSN 12 and
     * contentSN 3 give ".../file/download/each?mailSN=12&attachIndex=3".
     */
    private String getUrl(AttachInfo attachInfo) {
        String attachBaseUrlString = ContextProvider.getApplication().getConfiguration().getAttachmentDownloadBaseUrl();
        String mailBaseUrl = ContextProvider.getApplication().getConfiguration().getMailDomain();

        String downloadBaseUrl = String.format(attachBaseUrlString, mailBaseUrl);

        Uri attachmentUri =
                Uri.parse(downloadBaseUrl).buildUpon()
                   .appendPath("file").appendPath("download").appendPath("each")
                   .appendQueryParameter("mailSN", Integer.toString(attachInfo.getMailSN()))
                   .appendQueryParameter("attachIndex", Integer.toString(attachInfo.getContentSN())).build();

        String url = attachmentUri.toString();

        return url;
    }
    
    /**
     * Does nothing for an empty list; otherwise it starts one service request per attachment, all
     * with the same finish action.
     */
    private synchronized void startDownload(Context context, List<AttachInfo> attachInfoList, int finishAction) {
        if (!Utils.isEmpty(attachInfoList)) {
            for (AttachInfo attachInfo : attachInfoList) {
                String url = getUrl(attachInfo);
                sendDownloadService(context, url, attachInfo, finishAction );
            }
        }
    }
    
    /**
     * The extras are what the service reads: URL, target directory from global preferences, the
     * attachment, the result receiver to report through, and the finish action. The service is
     * started from the ContextProvider context, not the passed one.
     */
    private void sendDownloadService(Context context, String url, AttachInfo attachInfo, int finishAction) {
        Intent intent = new Intent(ContextProvider.getContext(), AttachDownloadService.class);
        Bundle bundle = new Bundle();
        bundle.putString("download_url_key", url);
        bundle.putString("download_path_key", ContextProvider.getGlobalPreferences().getAttachDownloadPath());
        bundle.putParcelable("download_attach_key", attachInfo);
        bundle.putParcelable("download_receiver_key", receiver);
        bundle.putInt("download_finish_action_key", finishAction);
        intent.putExtras(bundle);

        ContextProvider.getContext().startService(intent);
    }

    public void stopDownload() {
    }

    /**
     * Null is ignored. Adding the same listener twice creates two entries, so it then receives
     * every event twice.
     */
    public void addCallback(AttachDownloadCallback callback) {
        if (callback != null) {
            callbackList.add(new WeakReference<AttachDownloadCallback>(callback));
        }
    }

    /**
     * Matches by identity and removes every matching entry. Passing null also removes entries
     * whose referent has been collected.
     */
    public void removeCallback(AttachDownloadCallback callback) {
        Iterator<WeakReference<AttachDownloadCallback>> iterator = callbackList.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().get() == callback) {
                iterator.remove();
            }
        }
    }
    
    /**
     * Replaces any earlier builder. It only configures the notification; nothing is posted until
     * the first progress update calls notify.
     */
    private void startNotifyProgress(String fileNmae) {
        Context context = ContextProvider.getContext();
        mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder = new NotificationCompat.Builder(context);
        Resources res = context.getResources();
        mBuilder.setContentTitle(fileNmae + " " + res.getString(R.string.read_attachment_download))
                .setContentText(res.getString(R.string.read_attachment_downloading))
                .setSmallIcon(R.drawable.list_btn_more_down_enb);
    }
    
    /**
     * Progress is a value out of 100. Every download posts under notification id 0, so concurrent
     * downloads share one notification.
     */
    private void updateProgress(int progress) {
        mBuilder.setProgress(100, progress, false);
        mNotifyManager.notify(0, mBuilder.build());
    }

    /**
     * Returns early, leaving the notification and builder untouched, when the path is empty or the
     * file does not exist.
     */
    private void endProgress(String fileName, String storePath) { 
        if(StringUtils.isEmpty(storePath)) {
            return;
        }
        
        Intent intent = getOpenableIntent(storePath);
        
        if(intent == null) {
            return;
        }
        

        // Tapping the finished notification broadcasts the file URI and MIME type to
        // AttachOpenableReceiver; auto-cancel removes the notification on tap.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(ContextProvider.getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(pendingIntent);
        mBuilder.setAutoCancel(true);

        
        String strDownloadCompleted = 
                fileName + " " + ContextProvider.getContext().getResources().getString(R.string.read_attachment_download_completed);
        mBuilder.setContentText(strDownloadCompleted)
                .setProgress(0,0,false);
        mNotifyManager.notify(0, mBuilder.build());

        MailToast.showToast(ContextProvider.getContext(), strDownloadCompleted, Toast.LENGTH_SHORT);
                
        // Let the media scanner index the downloaded file.
        try {
            // Scan failures are swallowed so the broadcast below and the state reset still run.
            MediaScannerConnection.scanFile(ContextProvider.getApplication(), new String[] { storePath }, null, null);
        } catch (Exception e) {
        }
        
        // Also sends the media-scanner broadcast with the same file URI.
        ContextProvider.getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, intent.getData()));
        
        
        // Cleared so the next start result builds a fresh notification.
        mNotifyManager = null;
        mBuilder = null;
    }
    
    private void cancelProgress(String fileName) {
        String strDownloadCancled = 
                fileName + " " + ContextProvider.getContext().getString(R.string.read_attachment_download_canceled);
        mBuilder.setContentText(strDownloadCancled)
                .setProgress(0,0,false);
        mNotifyManager.notify(0, mBuilder.build());

        MailToast.showToast(ContextProvider.getContext(), strDownloadCancled, Toast.LENGTH_SHORT);
               
        mNotifyManager = null;
        mBuilder = null;
    }
    
    private void failProgress(String fileName) {
        // Unlike cancel, the failure text is a formatted resource that takes the file name as an
        // argument.
        String strDownloadCancled = ContextProvider.getContext().getString(R.string.read_attachment_download_failed, fileName);
        mBuilder.setContentText(strDownloadCancled)
                .setProgress(0,0,false);
        mNotifyManager.notify(0, mBuilder.build());

        MailToast.showToast(ContextProvider.getContext(), strDownloadCancled, Toast.LENGTH_SHORT);
               
        mNotifyManager = null;
        mBuilder = null;
    }
    
    private void malwareDetectedProgress(String fileName) {
        // Shows a generic malware message that does not include the file name.
        String strDownloadCancled = ContextProvider.getContext().getString(R.string.com_simple_malware_detection);
        mBuilder.setContentText(strDownloadCancled)
                .setProgress(0,0,false);
        mNotifyManager.notify(0, mBuilder.build());

        MailToast.showToast(ContextProvider.getContext(), strDownloadCancled, Toast.LENGTH_SHORT);

        mNotifyManager = null;
        mBuilder = null;
    }
    
    /**
     * Returns null when the file is missing. The MIME type comes from the extension, e.g.
     * "/x/a.jpg" gives "jpg"; an unknown extension yields a null type.
     */
    private Intent getOpenableIntent(String storePath) {
        MimeTypeMap memyMap = MimeTypeMap.getSingleton();
        Intent newIntent  = new Intent(ContextProvider.getApplication(), AttachOpenableReceiver.class);
        
        File file = new File(storePath);
        
        if (!file.exists()) {
            newIntent = null;
        } else {
            String mimeType = memyMap.getMimeTypeFromExtension(getFileExt(file.toString()));
            newIntent.setDataAndType(Uri.fromFile(file), mimeType);
        }

        return newIntent;
    }
    
    /**
     * Inner class, so results can reach the manager's listener list and notification fields.
     */
    public class MailDownloadResultReceiver extends ResultReceiver {

        public MailDownloadResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected final void onReceiveResult(int resultCode, Bundle resultData) {
            final String url = resultData.getString("download_url_key");
            final String fileName = resultData.getString("download_filename_key");
            AttachInfo attachInfo = (AttachInfo) resultData.getParcelable("download_attach_key");

            // Results lacking the URL, file name or attachment are dropped entirely, with no
            // listener call or notification change.
            if (StringUtils.isEmpty(url) || StringUtils.isEmpty(fileName)
                || attachInfo == null) {
                return;
            }

            int mailSN = attachInfo.getMailSN();
            int contentSN = attachInfo.getContentSN();

            // 1002: progress update
            if (1002 != resultCode) {
                PWELog.debug("DowloadFiles", "attachInfo = {}", url);
            }
            
            // 1005: waiting
            if (1005 == resultCode) {

                // Waiting results reach listeners only; the notification is not touched.
                for (WeakReference<AttachDownloadCallback> callback : callbackList) {
                    if (callback.get() != null) {
                        if (!callback.get().isEmptyCallback()) {
                            callback.get().onDownloadWait(mailSN, contentSN, fileName);
                        }
                    }
                }

            } else if (1002 == resultCode) {
                // Bundle.getInt returns 0 when the progress extra is absent.
                int progress = resultData.getInt("download_progress_key");
                
                for (WeakReference<AttachDownloadCallback> callback : callbackList) {
                    if (callback.get() != null) {
                        if (!callback.get().isEmptyCallback()) {
                            callback.get().onDownloadProgress(mailSN, contentSN, url, fileName, progress);
                        }
                    }
                }
                // Updates the builder created by the earlier start result.
                updateProgress(progress);

            } else if (1001 == resultCode) { // started

                isRunning = true;
                
                for (WeakReference<AttachDownloadCallback> callback : callbackList) {
                    if (callback.get() != null) {
                        if (!callback.get().isEmptyCallback()) {
                            callback.get().onDownloadStart(mailSN, contentSN, url, fileName);
                        }
                    }
                }
                startNotifyProgress(fileName);

            } else if (1003 == resultCode) { // finished
                // The finish action is the one sent with the request, echoed back by the service;
                // isContinue is passed to listeners as received.
                String attachStorePath = resultData.getString("downloaded_storedPath_key");
                int finishAction = resultData.getInt("download_finish_action_key");
                boolean isContinue = resultData.getBoolean("downloaded_continue_key");
                
                // The store is updated before listeners run, so a listener calling isDownloaded
                // already sees the new path.
                attachInfo.setStoredPath(attachStorePath);
                updateAttachment(attachInfo);

                for (WeakReference<AttachDownloadCallback> callback : callbackList) {
                    if (callback.get() != null) {
                        if (!callback.get().isEmptyCallback()) {
                            callback.get().onDownloadEnd(mailSN, contentSN, url, attachStorePath, fileName, finishAction, isContinue);
                        }
                    }
                }
                endProgress(fileName, attachStorePath);
                isRunning = false;
            } else if (1004 == resultCode) { // canceled
                for (WeakReference<AttachDownloadCallback> callback : callbackList) {
                    if (callback.get() != null) {
                        if (!callback.get().isEmptyCallback()) {
                            // showToast is true here, unlike the dialog's cancel path, because
                            // this cancel comes from a download that was running.
                            callback.get().onDownloadCanceled(mailSN, contentSN, fileName, true);
                        }
                    }
                }
                cancelProgress(fileName);
                isRunning = false;
            } else if (1006 == resultCode) { // failed
                for (WeakReference<AttachDownloadCallback> callback : callbackList) {
                    if (callback.get() != null) {
                        if (!callback.get().isEmptyCallback()) {
                            callback.get().onDownloadFailed(mailSN, contentSN, fileName, true);
                        }
                    }
                }
                failProgress(fileName);
            } else if(1007 == resultCode) { // blocked as malware
                for (WeakReference<AttachDownloadCallback> callback : callbackList) {
                    if (callback.get() != null) {
                        if (!callback.get().isEmptyCallback()) {
                            callback.get().onDownloadMalwareBlocked(mailSN, contentSN, fileName, true);
                        }
                    }
                }
                malwareDetectedProgress(fileName);
            }
        }
    }
    
    /**
     * The dialog can be dismissed with back or an outside touch. That runs neither listener, so no
     * download starts and no cancel is reported.
     */
    private void showWiFiAlertDialog(Context context, DialogInterface.OnClickListener positiveClickListener, final DialogInterface.OnClickListener negativeClickListener) {
        AlertDialog.Builder wifiAlertDialog = new AlertDialog.Builder(context);
        wifiAlertDialog.setTitle(context.getResources().getString(R.string.popup_default_title))
            .setMessage(context.getResources().getString(R.string.read_additional_charge_caution_popup))
            .setCancelable(true)
            .setPositiveButton(context.getResources().getString(R.string.read_save_popup), positiveClickListener)
            .setNegativeButton(context.getResources().getString(R.string.read_cancel_saving_popup), negativeClickListener);
        AlertDialog alert = wifiAlertDialog.create();
        alert.setCanceledOnTouchOutside(true);
        alert.show();
    }
}
