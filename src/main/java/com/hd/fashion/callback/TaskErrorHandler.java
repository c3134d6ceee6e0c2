/*
 * Adapts the ExceptionHandler callback so any reported error goes to TaskUtils.handleError
 * together with the task and result callback captured at creation.
 */
package com.hd.fashion.callback;

import com.hd.fashion.listeners.ExceptionHandler;
import com.hd.fashion.results.ResultCallback;
import com.hd.fashion.tasks.Task;

final class TaskErrorHandler implements ExceptionHandler {
    private final Task mTask;
    private final ResultCallback mCallback;

    private TaskErrorHandler(Task mTask, ResultCallback mCallback) {
        this.mTask = mTask;
        this.mCallback = mCallback;
    }

    /**
     * Each call returns a new handler bound to the given task and callback.
     */
    public static ExceptionHandler create(Task task, ResultCallback resultCallback) {
        return new TaskErrorHandler(task, resultCallback);
    }

    @Override
    public void onError(Exception e) {
        TaskUtils.handleError(mTask, mCallback, e);
    }
}
