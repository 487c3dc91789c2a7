/*
 * Something that accepts Runnables and decides when they run.
 */
package com.nhn.pwe.android.mail.core.common.base;

public interface TaskSchedulable {
    void scheduleTask(Runnable task);
}
