/*
 * Runs one Reversible as a MailTask. execute posts the task's creation to the UI thread,
 * doTaskInBackground calls reverseInBackground, and onTaskPostExecute reports success only when
 * the result code succeeded and the returned value is true.
 */
package com.nhn.pwe.android.mail.core.common.service.undo;

import com.nhn.pwe.android.mail.core.common.base.MailTask;
import com.nhn.pwe.android.mail.core.common.constants.MailResultCode;
import com.nhn.pwe.android.mail.core.common.exception.MailException;
import com.nhn.pwe.android.mail.core.common.utils.UIUtils;

public class ReversibleExecutor extends MailTask<Void, Void, Boolean> {
    private Reversible reversible;

    private ReversibleExecutor(Reversible reversible) {
        this.reversible = reversible;
    }

    public static void execute(final Reversible reversible) {
        UIUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new ReversibleExecutor(reversible).executeTask();
            }
        });
    }

    @Override
    protected Boolean doTaskInBackground(Void... params) throws MailException {
        return reversible.reverseInBackground();
    }

    @Override
    protected void onTaskPostExecute(MailResultCode taskResultCode, Boolean taskResultValue) {
        super.onTaskPostExecute(taskResultCode, taskResultValue);
        // The && short-circuits, so the Boolean is unboxed only after a successful result code.
        reversible.postReverseResult(taskResultCode.isSuccess() && taskResultValue);
    }
}
