/*
 * Runs the first task of a burst at once on the caller's thread, then coalesces later ones so only
 * the newest pending task runs after a short gap. A Timer forces that task out if the burst lasts
 * too long. taskExecutor and idleChecker run on the main thread and share unsynchronized fields
 * with scheduleTask. Only nextTask is guarded, because TaskForceExecutor reads it on the Timer
 * thread.
 */
package com.nhn.pwe.android.mail.core.common.base;

import android.os.Handler;
import android.os.Looper;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Trailing throttle.
 * idle 상태에서는 Task를 바로 실행하고, 그 외에는 delay time 후에 실행하지만 매번 스케줄링할 때마다 현재 실행예정이 잡혀있는 Task는 취소한다.
 * 고로, 특정 이벤트에 대한 반응이 계속해서 나타날 경우 가장 마지막 이벤트에 대해서만 반응하게 된다.
 * 단, 최대 지연 시간이 지나면 대기중인 Task를 강제로 실행한다.
 * 마지막 스케줄링 후 500밀리초가 지나면 idle 상태로 판단한다.
 */
public class Throttle implements TaskSchedulable {

    private static final int DELAY_TIME_PER_TASK_IN_MILLS = 200;
    private static final int MAX_DELAY_TIME_IN_MILLS = 1000;
    private static final int TIME_TO_IDLE = 500;

    private Handler throttleHandler = new Handler(Looper.getMainLooper());
    private Timer timer = new Timer();

    private TaskForceExecutor taskForceExecutor = null;
    private Runnable nextTask = null;
    private boolean idle = true;

    private Runnable taskExecutor = new Runnable() {
        @Override
        public void run() {
            if (taskForceExecutor != null) {
                taskForceExecutor.cancel();
                taskForceExecutor = null;
            }
            // This is null when the force timer already took the task, so a task never runs twice.
            Runnable task = consumeTask();
            if (task != null) {
                task.run();
            }
        }
    };

    private Runnable idleChecker = new Runnable() {
        @Override
        public void run() {
            idle = true;
        }
    };

    @Override
    public void scheduleTask(Runnable task) {
        // Each call restarts the 500 ms countdown, so idle becomes true again only after 500 ms
        // with no calls.
        throttleHandler.removeCallbacks(idleChecker);
        throttleHandler.postDelayed(idleChecker, TIME_TO_IDLE);

        // Example: with calls at 0, 100 and 250 ms, the first runs at once. The 300 ms run planned
        // for the second is cancelled, and the third runs at 450 ms.
        if (idle) {
            idle = false;
            task.run();
        } else {
            throttleHandler.removeCallbacks(taskExecutor);
            offerTask(task);
            throttleHandler.postDelayed(taskExecutor, DELAY_TIME_PER_TASK_IN_MILLS);

            // The force timer starts with the first deferred task of a burst and is not restarted.
            // So calls every 100 ms still push one task out about 1000 ms after that first
            // deferral.
            if (taskForceExecutor == null) {
                taskForceExecutor = new TaskForceExecutor();
                timer.schedule(taskForceExecutor, MAX_DELAY_TIME_IN_MILLS);
            }
        }
    }

    private synchronized void offerTask(Runnable task) {
        nextTask = task;
    }

    private synchronized Runnable consumeTask() {
        Runnable task = nextTask;
        nextTask = null;
        return task;
    }

    class TaskForceExecutor extends TimerTask {

        private boolean canceled = false;

        @Override
        public boolean cancel() {
            canceled = true;
            return super.cancel();
        }

        @Override
        public void run() {
            throttleHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The field is cleared only if no newer force executor has replaced this one.
                    // Posting it to the main thread keeps it in step with the other main-thread
                    // writes.
                    if (taskForceExecutor == TaskForceExecutor.this) {
                        taskForceExecutor = null;
                    }
                }
            });

            // cancel() does not stop a run already under way on the Timer thread, so the flag is
            // checked here too. The task itself is posted back to the main thread.
            if (!canceled) {
                Runnable task = consumeTask();
                if (task != null) {
                    throttleHandler.post(task);
                }
            }
        }
    }
}
