package com.hd.fashion.results;

import com.hd.fashion.tasks.Task;

public interface ResultCallback {
    /**
     * Receives the error that ended the task.
     */
    void onError(Task task, Exception e);
}
