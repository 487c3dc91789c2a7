package com.nhn.pwe.android.mail.core.common.front;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.nhn.pwe.android.mail.core.common.utils.NLog;
import com.nhn.pwe.android.mail.core.common.utils.UIUtils;
import com.nhn.pwe.android.mail.core.common.utils.Utils;

import java.util.List;

/**
 * Activity의 생명주기를 감시하고 Task의 전체적인 생명주기를 구현하는 클래스.
 * Android Application당 단 하나의 TaskLifeObserver를 등록해서 사용하길 권장함.
 * <p>
 * Task in Foregorund : TaskId가 설정된 이후 Activity의 onResumed() 호출됐을 때,
 * Task in Background : TaskId와 함께 Activity가 activated 상태이고 다른 Task의 Activity가 상호작용되었을 때,
 */
public class TaskLifeCycleObserver implements Application.ActivityLifecycleCallbacks {

    private Application application;
    private TaskLifeCycleObserverCallbacks callbacks;

    /**
     * appTaskId is meaningful only after validTaskId turns true on the first resume that finds top
     * task info.
     */
    private boolean validTaskId = false;
    private int appTaskId = -1;

    /**
     * Activities are told apart by hashCode, so a new instance of the same activity class counts
     * as a top activity change.
     */
    private int topActivityId = -1;
    private boolean taskInBackground = false;
    private boolean byPowerSaving = false;

    public TaskLifeCycleObserver(Application application, TaskLifeCycleObserverCallbacks callbacks) {
        this.application = application;
        this.callbacks = callbacks;
    }

    public void init() {
        application.registerActivityLifecycleCallbacks(this);
    }

    public void destroy() {
        application.unregisterActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    /**
     * 어떤 Activity든 실제 화면에 Activity가 표시되면 이 콜백을 체크.
     */
    @Override
    public void onActivityResumed(Activity activity) {
        ActivityManager.RunningTaskInfo runningTaskInfo = getTopTaskInfo();

        // Without top task info the resume is ignored: no state change and no callback.
        if (runningTaskInfo != null) {
            // Read before setTaskInBackground(false, false) below clears it, so the foreground
            // callback still learns whether the background state came from a screen-off.
            boolean byPowerSaving = isTaskInBackgroundByPowerSaving();

            // foreground state
            if (validTaskId) {
                if (isTaskInBackground()) {
                    // onActivityStopped()는 메모리가 부족한 등의 이유로 쫓겨났다가 돌아오는 상황에서도 발생하므로,
                    // 이 경우는 foregound로 다시 진입했을 때 task는 유지되어야 한다.
                    // 이 때, 백그라운드에서 부터의 복귀인지를 알아내어, 콜백 전략에 사요한다.
                    setTaskInBackground(false, false);

                    // The task id is taken again from the top task on every return from
                    // background.
                    appTaskId = runningTaskInfo.id;
                    NLog.d("TaskLifeCycle", "TaskLifeObserver (activated) : onTaskInForeground : TaskID : " + appTaskId + " TopActivity : " + activity.getComponentName());
                    callbacks.onTaskInForeground(activity, byPowerSaving); // 백그라운드에서 다시 foreground 상태로 진입한 경우이다.

                } else if (topActivityId != activity.hashCode()) {
                    // 기존의 topActivityId와 화면에 표시된 activity가 다름.
                    NLog.d("TaskLifeCycle", "TaskLifeObserver (activated) : onTaskTopActivityChanged : TaskID : " + appTaskId + " TopActivity : " + activity.getComponentName());
                    callbacks.onTaskTopActivityChanged(activity);
                }

                // Set in every branch once the task id is valid, so the next resume compares
                // against this activity.
                topActivityId = activity.hashCode();
            } else {
                // First resume with task info: records the task and reports foreground once.
                // topActivityId stays -1 here, so the next resume reports a top activity change.
                appTaskId = runningTaskInfo.id;
                validTaskId = true;
                NLog.d("TaskLifeCycle", "TaskLifeObserver (activated) : onTaskInForeground : TaskID : " + appTaskId + " TopActivity : " + activity.getComponentName());
                callbacks.onTaskInForeground(activity, byPowerSaving);
            }
        }

    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    /**
     * 어떤 Activity든 실제 화면에 안 보이게 되면 백그라운드로 체크.
     */
    @Override
    public void onActivityStopped(final Activity activity) {
        /**
         * 백그라운드 진입 전환은 화면이 꺼졌는지 다른 task가 실행되었는지를 체크한다.
         */
        if (!UIUtils.isScreenOn()) {
            // 화면이 꺼진 경우
            setTaskInBackground(true, true);
            NLog.d("TaskLifeCycle", "TaskLifeObserver (deactivated) : onTaskInBackground : TaskID : " + appTaskId + " TopActivity : " + activity.getComponentName());
            callbacks.onTaskInBackground(activity, isTaskInBackgroundByPowerSaving());
        } else {
            // With the screen on, the check runs 50 ms later on the main looper so another task
            // has time to become the top task. The runnable keeps the activity reachable until it
            // runs.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    ActivityManager.RunningTaskInfo topTaskInfo = getTopTaskInfo();
                    if (topTaskInfo == null) {
                        NLog.w("TaskLifeCycle", "TaskLifeObserver (deactivated) : Failed to get top task info.");
                    } else {
                        NLog.d("TaskLifeCycle", "TaskLifeObserver (deactivated) : appTaskId : " + appTaskId + " TopTaskInfo.id : " + topTaskInfo.id);
                        // A different top task id means another task is now in front; screen-off
                        // is not the cause here.
                        if (appTaskId != topTaskInfo.id) {
                            // 기존 appTaskId와 검색된 TopTaskInfo.id 가 다를 경우 백그라운드로 진입했다고 판단한다.
                            setTaskInBackground(true, false);
                            NLog.d("TaskLifeCycle", "TaskLifeObserver (deactivated) : onTaskInBackground : TaskID : " + appTaskId + " TopActivity : " + activity.getComponentName());
                            callbacks.onTaskInBackground(activity, isTaskInBackgroundByPowerSaving());
                        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                            // api level 21 이상 버전 체크. : 화면이 켜진 경우, 하지만 foreground 프로세스가 다른 패키지인 경우
                            if (!getTopProcessName().equalsIgnoreCase(activity.getPackageName())) {
                                setTaskInBackground(true, false);
                                NLog.d("TaskLifeCycle", "TaskLifeObserver (deactivated) : onTaskInBackground : TaskID : " + appTaskId + " TopActivity : " + activity.getComponentName());
                                callbacks.onTaskInBackground(activity, isTaskInBackgroundByPowerSaving());
                            }
                        }
                    }
                }
            }, 50);
            // 50 ms 후에 TaskInfo를 받아오는 걸 체크해본다.
        }

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    /**
     * The background flag and its screen-off cause are always written together; returning to
     * foreground clears both.
     */
    private void setTaskInBackground(boolean isBackground, boolean byScreenOff) {
        taskInBackground = isBackground;
        byPowerSaving = byScreenOff;
    }

    private boolean isTaskInBackground() {
        return taskInBackground;
    }

    private boolean isTaskInBackgroundByPowerSaving() {
        return byPowerSaving;
    }

    private ActivityManager.RunningTaskInfo getTopTaskInfo() {
        ActivityManager activityManager = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the single top entry is requested; null is returned when the list is empty.
        List<ActivityManager.RunningTaskInfo> runningTaskInfoList = activityManager.getRunningTasks(1);
        if (!Utils.isEmpty(runningTaskInfoList)) {
            return runningTaskInfoList.get(0);
        }
        return null;
    }

    /**
     * Name of the first process entry in the foreground, or an empty string when there is none.
     */
    public String getTopProcessName() {
        ActivityManager activityManager = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
        if (Utils.isNotEmpty(procInfos)) {
            for (ActivityManager.RunningAppProcessInfo info : procInfos) {
                if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return info.processName;
                }
            }
        }
        return "";
    }

    public interface TaskLifeCycleObserverCallbacks {
        /**
         * foreground(=인터렉션 가능)로 진입했을 때 실행되는 콜백
         *
         * @param powerSaving : 스크린 오프로 백그라운드에 진입했다가 다시 복귀하면 true가 된다.
         */
        void onTaskInForeground(Activity activity, boolean powerSaving);

        /**
         * 실제 foreground가 다른 task로 바뀌었거나 화면이 꺼졌을 때 실행되는 콜백
         */
        void onTaskInBackground(Activity activity, boolean powerSaving);

        /**
         * 실제 표시되는(=foreground) 엑티비티가 변경되었을 때 실행되는 콜백
         */
        void onTaskTopActivityChanged(Activity activity);
    }
}
