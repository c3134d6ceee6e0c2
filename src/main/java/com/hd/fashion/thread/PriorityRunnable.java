package com.hd.fashion.thread;

import android.os.Process;

final class PriorityRunnable implements Runnable {
    private final int priority;
    private final Runnable task;

    /**
     * Instantiates a new {@link PriorityRunnable} for the given task.
     *
     * @param priority Requested priority; ignored, the task always runs with priority 0.
     * @param task     The task to run.
     */
    public PriorityRunnable(Runnable task, int priority) {
        this.task = task;
        this.priority = Process.THREAD_PRIORITY_DEFAULT;
    }

    @Override
    public final void run() {
        // Must run here, inside the new thread and before the task, because the one-argument form
        // applies to the calling thread.
        Process.setThreadPriority(priority);
        task.run();
    }
}
