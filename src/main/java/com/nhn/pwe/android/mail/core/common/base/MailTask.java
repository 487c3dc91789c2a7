package com.nhn.pwe.android.mail.core.common.base;

import android.os.AsyncTask;
import android.os.Looper;

import com.nhn.pwe.android.mail.core.activity.FragmentsEvent;
import com.nhn.pwe.android.mail.core.common.base.MailTaskPreconditionChecker.MailTaskPrecondition;
import com.nhn.pwe.android.mail.core.common.constants.MailResultCode;
import com.nhn.pwe.android.mail.core.common.exception.MailException;
import com.nhn.pwe.android.mail.core.common.service.undo.Reversible;
import com.nhn.pwe.android.mail.core.common.utils.NLog;
import com.nhn.pwe.android.mail.core.provider.ServiceToolsProvider;
import com.nhn.pwe.android.mail.core.provider.store.MailServiceProvider;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang3.StringUtils;

/**
 * 모든 Task의 Parent Class
 */
public abstract class MailTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    /**
     * Chosen in getExecutor(). It appears only in the task description.
     */
    private enum ExecutorType {
        TYPE_REMOTE_EXECUTOR,
        TYPE_LOCAL_EXECUTOR
    }

    /**
     * Called on the main thread from onPreExecute, before the work is queued.
     */
    public static abstract class OnTaskPreExecuteListener {
        public void onTaskPreExecute(int taskId) {
        }
    }

    public static abstract class OnTaskResultListener<Result> {

        /**
         * Runs on the worker thread before onTaskResult. If it throws, the exception is swallowed
         * and the task's code becomes RESULT_FAIL_UNEXPECTED_EXCEPTION.
         */
        public void onTaskResultInBackground(int taskId, MailResultCode taskResultCode, Result taskResultValue) {
        }

        /**
         * Runs on the main thread after onTaskPostExecute.
         */
        public abstract void onTaskResult(int taskId, MailResultCode taskResultCode, Result taskResultValue);
    }

    // SequenceId
    private static final AtomicInteger taskIdSeq = new AtomicInteger(0);

    // Task Type (Default : Remote Network(ExecutorService)
    private ExecutorType executorType = ExecutorType.TYPE_REMOTE_EXECUTOR;

    // Is executeTask method called?
    private boolean executeTaskCalled = false;

    // Reversible Task?
    private boolean reversibleTask = false;

    // Reversible Object which is created through onCreateReversible if reversible task
    private Reversible reversible = null;

    // Task Result Code
    private MailResultCode taskResultCode = MailResultCode.RESULT_SUCCESS;

    // 각 Task별 필요한 내용만 담아 기록하기 위한 Data Model
    private String taskResultDescription = "";

    // Task Precondition Check
    private ArrayList<MailTaskPrecondition> preconditionList = new ArrayList<>(0);

    private OnTaskPreExecuteListener taskPreExecuteListener = null;

    // Task Listener
    private OnTaskResultListener<Result> taskResultListener = null;

    // Task Description (Cache)
    private String taskDescription = "";

    // UiThread Callback (Runnable)
    private Runnable successRunnable = null;
    private Runnable failRunnable = null;

    // Task ID(SequenceID)
    private int taskId = taskIdSeq.incrementAndGet();

    /**
     * Task Execution Entry Point
     * - This method must be called on the main thread
     * - The task will be executed on a background thread
     *
     * @param params param for this task.
     */
    public final AsyncTask<Params, Progress, Result> executeTask(Params...params) {
        // executeOnExecutor calls onPreExecute synchronously on the caller's thread, so this check
        // also covers that callback.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("executeTask method must be called on the main thread.");
        }

        // Must be set before execution. doInBackground and onPostExecute both reject a task
        // started without it.
        executeTaskCalled = true;

        // Must come before getTaskDescription(), which caches the executor type on first use.
        Executor executor = getExecutor();
        NLog.d("TaskLifeCycle", getTaskDescription() + " execution requested.");
        AsyncTask<Params, Progress, Result> task = this;
        try {
            // If the executor rejects the task, failure is reported synchronously.
            // onPostExecute(null) delivers RESULT_FAIL_THREAD_BUSY on this thread, and the
            // unchanged task is returned.
            task = executeOnExecutor(executor, params);
        } catch (RejectedExecutionException e) {
            e.printStackTrace();
            setTaskFailed(MailResultCode.RESULT_FAIL_THREAD_BUSY);
            onPostExecute(null);
            NLog.d("LifeCycle", "MailThread : execution error");
        }

        return task;
    }

    /**
     * Checked in insertion order on the worker thread, and the first failure stops the task.
     * Adding PRECONDITION_NETWORK also selects the network executor, so it must be added before
     * executeTask.
     */
    public MailTask<Params, Progress, Result> addPrecondition(MailTaskPrecondition precondition) {
        preconditionList.add(precondition);
        return this;
    }

    public MailTask<Params, Progress, Result> setOnTaskPreExecuteListener(OnTaskPreExecuteListener preExecuteListener) {
        taskPreExecuteListener = preExecuteListener;
        return this;
    }

    public MailTask<Params, Progress, Result> setOnTaskResultListener(OnTaskResultListener<Result> resultListener) {
        taskResultListener = resultListener;
        return this;
    }

    /**
     * When true, onCreateReversible must return non-null, or doInBackground throws.
     */
    public MailTask<Params, Progress, Result> setReversible(boolean reversible) {
        reversibleTask = reversible;
        return this;
    }

    /**
     * Run on the main thread after onTaskResult, only when the final code is a success.
     */
    public MailTask<Params, Progress, Result> setSuccessRunnable(Runnable runnable) {
        successRunnable = runnable;
        return this;
    }

    /**
     * Run on the main thread after onTaskResult, only when the final code is a failure.
     */
    public MailTask<Params, Progress, Result> setFailRunnable(Runnable runnable) {
        failRunnable = runnable;
        return this;
    }

    /**
     * Task 작업 실패 시 오류코드를 기록하는 용도
     * (doTaskInBackground Method 에서 처리)
     *
     * @param resultCode : 오류코드
     */
    protected void setTaskFailed(MailResultCode resultCode) {
        // The last call wins. The code starts as RESULT_SUCCESS.
        taskResultCode = resultCode;
    }

    /**
     * Task 작업 실패 시 오류코드를 기록하는 용도 (doTaskInBackground Method 에서 처리)
     * Error 관련 Description 을 같이 할 때는 resultDescription 인자를 활용할 수 있음
     * (Error 관련 Description을 로그로 남겨야 할 때 사용, 요청 명세나 Error 정보가 더 필요할 때)
     * @param resultCode
     * @param resultDescription
     */
    protected void setTaskFailed(MailResultCode resultCode, String resultDescription) {
        taskResultCode = resultCode;
        taskResultDescription = StringUtils.isEmpty(resultDescription) ? "" : resultDescription;
    }

    /**
     * Task 결과 Return
     *
     * @return Mail Task 결과
     */
    public MailResultCode getTaskResultCode() {
        return taskResultCode;
    }

    /**
     * Task 결과 Description Return
     *
     * @return
     */
    public String getTaskResultDescription() {
        return taskResultDescription;
    }

    public int getTaskId() {
        return taskId;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        NLog.d("TaskLifeCycle", getTaskDescription() + " is pre-executed.");
        if (taskPreExecuteListener != null) {
            taskPreExecuteListener.onTaskPreExecute(taskId);
        }
    }

    /**
     * This function is executed on the background thread.
     *
     * @param params param for this task.
     * @return result of the task.
     */
    @Override
    protected final Result doInBackground(Params... params) {
        NLog.d("TaskLifeCycle", getTaskDescription() + " is doing background job on Thread-" + Thread.currentThread().getId());

        // For debugging(thread dump)
        Thread.currentThread().setName(getClass().getSimpleName());

        // executeTask 를 통해 실행되어야 함(Entry Point 를 통일하기 위함)
        if (!executeTaskCalled) {
            throw new IllegalStateException("Mail task must be executed by executeTask method");
        }

        // Task 수행 전 Precondition Check
        for (MailTaskPrecondition precondition : preconditionList) {
            // On a precondition failure, doTaskInBackground and cleanUpForFailedTask are skipped,
            // and the listener gets a null result.
            MailResultCode checkResultCode = MailTaskPreconditionChecker.checkPrecondition(precondition);
            if (checkResultCode != MailResultCode.RESULT_SUCCESS) {
                setTaskFailed(checkResultCode);
                callOnTaskResultInBackground(taskId, taskResultCode, null);
                return null;
            }
        }

        // Reversible Task로 설정된 경우 Reversible Object를 생성한다.
        if (reversibleTask) {
            // Created before the work runs. The exception below is thrown outside the try block,
            // so the catch blocks do not turn it into a result code.
            reversible = onCreateReversible();
            if (reversible == null) {
                throw new IllegalStateException("Mail task must return reverse task if task is reversible.");
            }
        }

        // A MailException keeps its own code. Other exceptions and errors map to fixed failure
        // codes, and result stays null in those cases.
        Result result = null;

        // Run Task
        try {
            // Backgroud Thread 에서 수행할 Task를 실행(서브클래스에서 상세구현)
            result = doTaskInBackground(params);
        } catch (MailException e) {
            e.printStackTrace();
            setTaskFailed(e.getMailResultCode());
        } catch (Exception e) {
            e.printStackTrace();
            setTaskFailed(MailResultCode.RESULT_FAIL_UNEXPECTED_EXCEPTION);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            setTaskFailed(MailResultCode.RESULT_FAIL_OUT_OF_MEMORY);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            setTaskFailed(MailResultCode.RESULT_FAIL_UNKNOWN);
        } finally {
            // Also runs when the subclass calls setTaskFailed and returns normally, because only
            // the code is checked.
            if (!getTaskResultCode().isSuccess()) {
                result = cleanUpForFailedTask(getTaskResultCode(), result);
            }

            // Task Result Listener 결과 전달
            callOnTaskResultInBackground(taskId, taskResultCode, result);
        }

        return result;
    }

    private void callOnTaskResultInBackground(int taskId, MailResultCode resultCode, Result result) {
        if (taskResultListener != null) {
            try {
                taskResultListener.onTaskResultInBackground(taskId, resultCode, result);
            } catch (Exception e) {
                // A throwing listener turns a successful task into a failure, and onPostExecute
                // then reports that failure.
                setTaskFailed(MailResultCode.RESULT_FAIL_UNEXPECTED_EXCEPTION);
            }
        }
    }

    @Override
    protected void onProgressUpdate(Progress... values) {
        NLog.d("TaskLifeCycle", getTaskDescription() + " is updating its progress.");
        onTaskProgressUpdate(values);
    }

    @Override
    protected final void onPostExecute(Result result) {
        // executeTask 를 통해 실행되어야 함(Entry Point 를 통일하기 위함)
        if (!executeTaskCalled) {
            throw new IllegalStateException("Mail task must be executed by executeTask method");
        }

        NLog.d("TaskLifeCycle", getTaskDescription() + " is posting its result. Result code : " + taskResultCode);

        // Task 가 정상 작동하고 reverse-task가 동록된 경우 Reverse-Task 목록에 추가한다.
        if (taskResultCode.isSuccess() && reversibleTask) {
            // Registered only on success, on the main thread, keyed by the task id.
            MailServiceProvider.getReverseService().registerReversible(taskId, reversible);
        }

        // Global error handling runs before the task's own callbacks.
        processGlobalScopeError();

        // Task 결과 전달
        onTaskPostExecute(taskResultCode, result);
        // Order is fixed: onTaskPostExecute, then the listener, then the success or fail runnable.
        if (taskResultListener != null) {
            taskResultListener.onTaskResult(taskId, taskResultCode, result);
        }

        postExecuteAfterWork();
    }

    private void postExecuteAfterWork() {
        // 성공 또는 실패 시 추가 할일이 있을 수 있으므로 Runnable을 지정할 수 있도록 한다.
        if (taskResultCode.isSuccess()) {
            if (successRunnable != null) {
                successRunnable.run();
            }
        } else {
            if (failRunnable != null) {
                failRunnable.run();
            }
        }
    }

    private void processGlobalScopeError() {

        switch (taskResultCode) {

            // Authentication 실패 시 오류 화면노출을 처리하기 위해
            case RESULT_FAIL_AUTHENTICATION:
                UIEventDispatcher.getInstance().post(new FragmentsEvent.AccountUnauthenticatedEvent());
                break;
        }
    }

    private Executor getExecutor() {
        Executor executor;
        // Only PRECONDITION_NETWORK selects the network executor. A task with only
        // PRECONDITION_WIFI runs on the local executor.
        if (preconditionList.contains(MailTaskPrecondition.PRECONDITION_NETWORK)) {
            executorType = ExecutorType.TYPE_REMOTE_EXECUTOR;
            executor = ServiceToolsProvider.getNetworkTaskExecutor();
        } else {
            executorType = ExecutorType.TYPE_LOCAL_EXECUTOR;
            executor = ServiceToolsProvider.getLocalTaskExecutor();
        }

        return executor;
    }

    /**
     * Task 수행/처리에 필요한 Reversible Object 생성(필요 시)
     *
     * @return
     */
    protected Reversible onCreateReversible() {
        // Returns null, so setReversible(true) requires an override.
        return null;
    }

    /**
     * 실패한 Task에 대한 후처리.
     */
    protected Result cleanUpForFailedTask(MailResultCode mailResultCode, Result result) {
        // Receives a null result when doTaskInBackground threw. The returned value replaces the
        // task's result.
        return result;
    }

    /**
     * 서브클래스에서 상세구현 (수행해야 할 Task 구현)
     *
     * @param params Execution Parameter
     * @return Task Result
     * @throws MailException
     */
    protected abstract Result doTaskInBackground(Params... params) throws MailException;

    /**
     * 서브클래스에서 필요에 따라서 구현(진행상황 업데이트 작업)
     *
     * @param values post progress
     */
    protected void onTaskProgressUpdate(Progress... values) {
    }

    /**
     * 서브클래스에서 필요에 따라서 구현 (Task 결과 후처리 작업)
     *
     * @param resultCode  메일 결과 코드
     * @param resultValue Task 결과 값(optional)
     */
    protected void onTaskPostExecute(MailResultCode resultCode, Result resultValue) {
    }

    private String getTaskDescription() {

        // Built once and cached, so executorType must already be set by the first call.
        if (StringUtils.isEmpty(taskDescription)) {
            taskDescription = "Task(" + getClass().getSimpleName() +
                    " : TaskID-" + taskId +
                    " : Type-" + executorType + ")";
        }
        return taskDescription;
    }
}
