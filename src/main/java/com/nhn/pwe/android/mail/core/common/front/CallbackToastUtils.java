/*
 * Shows toasts after mail move, delete and spam actions, with the count and a highlighted phrase
 * built by WordHighlighter. If the reverse service can still undo the task, a reversible toast is
 * shown with a callback that unregisters the task when the toast goes away. Otherwise a plain
 * short toast is shown on the application context. The failure toasts only show a fixed string.
 */
package com.nhn.pwe.android.mail.core.common.front;

import android.app.Activity;
import android.text.Spanned;
import android.widget.Toast;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.common.utils.ApiCompatUtils;
import com.nhn.pwe.android.mail.core.common.utils.FolderUtils;
import com.nhn.pwe.android.mail.core.common.utils.WordHighlighter;
import com.nhn.pwe.android.mail.core.provider.ContextProvider;
import com.nhn.pwe.android.mail.core.provider.store.MailServiceProvider;

public class CallbackToastUtils {


    //////////////////////////////////
    // Methods for move callback
    //////////////////////////////////

    public static void showMoveDoneToast(final Activity activity, final int taskId,
                                         final int mailCount, int destFolderSN) {
        Spanned toastMessage =
            WordHighlighter.create(R.string.maillist_move_mail_count_toast, mailCount)
                        .highlight(R.string.maillist_move_mail_count_toast_colorize,
                                R.color.searchStringHighlightColor).
                                getResult();

        showMoveDoneToastInternal(activity, taskId, toastMessage);
    }

    public static void showMoveAllDoneToast(final Activity activity, final int taskId, int destFolderSN) {
        Spanned toastMessage =
            WordHighlighter.create(R.string.maillist_move_all_mail_toast)
                    .highlight(R.string.maillist_move_all_mail_toast_colorize,
                            R.color.searchStringHighlightColor).
                    getResult();

        showMoveDoneToastInternal(activity, taskId, toastMessage);
    }

    public static void showMoveDoneToastInternal(final Activity activity, final int taskId, Spanned message) {
        // Checked when the toast is shown; a task that can no longer be undone falls back to the
        // plain toast, with no undo action and no unregister callback.
        if (MailServiceProvider.getReverseService().canReverse(taskId)) {
            MailToast.showReverseToast(activity, taskId, message, UnregisterReversibleCallback.create(taskId));
        } else {
            MailToast.showToast(ContextProvider.getContext(), message, Toast.LENGTH_SHORT);
        }
    }


    /////////////////////////////////////
    // Methods for delete callback
    ////////////////////////////////////

    public static void showDeleteDoneToast(Activity activity, int taskId, final int folderSN, int mailCount) {
        Spanned toastMessage = null;
        // Folders that delete permanently use a different message from the usual delete text; both
        // use the delete highlight color.
        if (FolderUtils.isPermanentDeletionFolder(folderSN)) {
            toastMessage = WordHighlighter.create(R.string.permanent_delete_mail_done, mailCount)
                                                .highlight(R.string.permanent_delete_mail_done_colorize,
                                                        R.color.actionDeleteLayoutApply).getResult();
        } else {
            toastMessage = WordHighlighter.create(R.string.maillist_delete_mail_count_toast, mailCount)
                                                .highlight(R.string.maillist_delete_mail_count_toast_colorize,
                                                        R.color.actionDeleteLayoutApply).getResult();
        }

        showDeleteDoneToastInternal(activity, taskId, folderSN, toastMessage);
    }

    public static void showDeleteAllDoneToast(Activity activity, int taskId, int folderSN, int mailCount) {
        Spanned toastMessage = null;
        toastMessage =
                WordHighlighter.create(R.string.maillist_delete_all_mail_toast).highlight(
                        R.string.maillist_delete_all_mail_toast, R.color.actionDeleteLayoutApply).getResult();
        showDeleteDoneToastInternal(activity, taskId, folderSN, toastMessage);
    }

    public static void showDeleteDoneToastInternal(final Activity activity, final int taskId,
                                                   final int folderSN, Spanned message) {
        if (MailServiceProvider.getReverseService().canReverse(taskId)) {
            MailToast.showReverseToast(activity, taskId, message, UnregisterReversibleCallback.create(taskId));
        } else {
            MailToast.showToast(ContextProvider.getContext(), message, Toast.LENGTH_SHORT);
        }
    }

    ////////////////////////////////////
    // Methods for report spam callback
    ////////////////////////////////////

    public static void showReportSpamDoneToast(final Activity activity, final int taskId, int mailCount) {
        Spanned toastMessage =
            WordHighlighter.create(R.string.maillist_spam_report_mail_count_toast, mailCount)
                    .highlight(R.string.maillist_spam_report_mail_count_toast_colorize,
                            R.color.actionDeleteLayoutApply).
                    getResult();

        if (MailServiceProvider.getReverseService().canReverse(taskId)) {
            MailToast.showReverseToast(activity, taskId, toastMessage, UnregisterReversibleCallback.create(taskId));
        } else {
            MailToast.showToast(ContextProvider.getContext(), toastMessage, Toast.LENGTH_SHORT);
        }
    }

    ////////////////////////////////////
    // Methods for cancel spam callback
    ////////////////////////////////////

    public static void showCancelSpamDoneToast(final Activity activity, final int taskId, int mailCount) {
        Spanned toastMessage =
            WordHighlighter.create(R.string.maillist_spam_remove_mail_count_toast, mailCount)
                                .highlight(R.string.maillist_spam_remove_mail_count_toast_colorize,
                                            R.color.searchStringHighlightColor)
                                .getResult();

        if (MailServiceProvider.getReverseService().canReverse(taskId)) {
            MailToast.showReverseToast(activity, taskId, toastMessage, UnregisterReversibleCallback.create(taskId));
        } else {
            MailToast.showToast(ContextProvider.getContext(), toastMessage, Toast.LENGTH_SHORT);
        }
    }

    ////////////////////////////////////
    // Methods for fail 
    ////////////////////////////////////
    
    public static void showMoveFailedToast(Activity activity) {
    	MailToast.showToast(ContextProvider.getContext(), R.string.mail_list_move_fail_message, Toast.LENGTH_SHORT);
    }

    public static void showMoveContinuallyFailedToast(Activity activity) {
        MailToast.showToast(ContextProvider.getContext(), R.string.continuous_failed_noti, Toast.LENGTH_SHORT);
    }

    /**
     * Ties the life of the undo option to the toast: when the reversible toast is destroyed, the
     * task is unregistered from the reverse service, so it can no longer be undone.
     */
    static class UnregisterReversibleCallback implements ApiCompatUtils.ToastLifeCycleListener {
        
        private int taskId;

        private UnregisterReversibleCallback(int taskId) {
            this.taskId = taskId;
        }

        public static UnregisterReversibleCallback create(int taskId) {
            return new UnregisterReversibleCallback(taskId);
        }

        @Override
        public void onCreateToast() {
        }

        @Override
        public void onDestroyToast() {
            MailServiceProvider.getReverseService().unregisterReversible(taskId);
        }
    }
}
