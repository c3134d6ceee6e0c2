package com.hd.fashion.callback;

import com.hd.fashion.results.ResultCallback;
import com.hd.fashion.tasks.Task;

final class TaskUtils {

    /**
     * Hands the task's error to its callback.
     */
    static void handleError(Task task, ResultCallback callback, Exception e) {
        callback.onError(task, e);
    }
}
