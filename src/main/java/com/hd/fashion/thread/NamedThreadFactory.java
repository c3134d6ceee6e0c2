package com.hd.fashion.thread;

import android.os.Process;

import androidx.annotation.NonNull;

import com.google.android.gms.common.internal.Preconditions;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Thread factory that gives every thread it creates the same name and wraps each task so it first
 * sets the thread's priority to 0.
 */
public class NamedThreadFactory implements ThreadFactory {
    private final ThreadFactory defaultFactory = Executors.defaultThreadFactory();
    private final String threadName;

    /**
     * Instantiates a new {@link NamedThreadFactory} with the given thread name.
     *
     * @param threadName Debug-friendly thread name.
     */
    public NamedThreadFactory(@NonNull String threadName) {
        this(threadName, Process.THREAD_PRIORITY_DEFAULT);
    }

    // The priority argument is not used; threads always run with priority 0.
    private NamedThreadFactory(String threadName, int threadPriority) {
        Preconditions.checkNotNull(threadName, "Name must not be null");
        this.threadName = threadName;
    }

    @NonNull
    @Override
    public Thread newThread(@NonNull Runnable runnable) {
        // The wrapper sets the priority from inside the new thread, because
        // Process.setThreadPriority acts on the calling thread.
        Thread thread = defaultFactory.newThread(new PriorityRunnable(runnable, Process.THREAD_PRIORITY_DEFAULT));
        // All threads from one factory share this name.
        thread.setName(threadName);

        return thread;
    }
}
