/*
 * Splits a set of items into groups of at most bulkSize and hands each group to the subclass's
 * doBulk in iteration order. A group that throws or returns an unsuccessful result marks the whole
 * task failed through setTaskFailed, but the loop still goes on with the remaining groups. The
 * same HashSet is reused for every group and emptied after each doBulk call.
 */
package com.nhn.pwe.android.mail.core.common.service.mail;

import com.nhn.pwe.android.mail.core.common.base.MailTask;
import com.nhn.pwe.android.mail.core.common.constants.MailResultCode;
import com.nhn.pwe.android.mail.core.common.exception.MailException;
import com.nhn.pwe.android.mail.core.common.model.Result;
import com.nhn.pwe.log.PWELog;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public abstract class BulkProcessMailTask<Task, BulkResult extends Result> extends
        MailTask<Void, Void, Void> {

    /**
     * Group size used by the one-argument constructor.
     */
    public static final int BULK_SIZE = 100;

    private final Set<Task> tasks;
    private final int bulkSize;

    protected BulkProcessMailTask(Set<Task> task) {
        this.tasks = task;
        this.bulkSize = BULK_SIZE;
    }

    protected BulkProcessMailTask(Set<Task> task, int bulkSize) {
        this.tasks = task;
        this.bulkSize = bulkSize;
    }

    @Override
    protected Void doTaskInBackground(Void... params) throws MailException {
        Iterator<Task> iterator = tasks.iterator();
        Set<Task> bulk = new HashSet<Task>(bulkSize);
        // Counts the items already seen, so the last item of the set is detected even when the
        // final group is not full. With 250 items and size 100, groups of 100, 100 and 50 are
        // sent. An empty set sends nothing.
        int taskCount = 0;
        while (iterator.hasNext()) {
            Task task = iterator.next();

            bulk.add(task);

            // process the bulk when full or at the last task
            if (bulk.size() == bulkSize || taskCount == tasks.size() - 1) {
                processBulk(bulk);
            }

            taskCount++;
        }

        return null;
    }

    private void processBulk(Set<Task> bulk) {
        try {
            BulkResult result = doBulk(bulk);

            if (!result.isSuccess()) {
                setTaskFailed(MailResultCode.RESULT_FAIL_BULK_PROCESS);
            }
        } catch (MailException e) {
            // error log. when bulk task error.
            PWELog.error(getClass().getSimpleName(), "bulk task error task = {}, error = {}", e);
            setTaskFailed(e.getMailResultCode());
        } catch (Exception e) {
            // error log. when bulk task error.
            PWELog.error(getClass().getSimpleName(), "bulk task error task = {}, error = {}", e);
            setTaskFailed(MailResultCode.RESULT_FAIL_UNEXPECTED_EXCEPTION);
        } finally {
            // clear bulk. for next process.
            bulk.clear();
        }
    }

    /**
     * Called once per group from doTaskInBackground; the set passed in is cleared right after the
     * call returns, so an implementation has to copy it to keep it.
     */
    protected abstract BulkResult doBulk(Set<Task> bulk) throws MailException;

}
