/*
 * Checks that a handler built by TaskErrorHandler.create passes both its task and the error given
 * to onError, as the same objects, to its callback.
 */
package com.hd.fashion.callback;

import static org.junit.Assert.assertSame;

import com.hd.fashion.tasks.Task;

import org.junit.Test;

public class TaskErrorHandlerTest {

    @Test
    public void handsTheErrorAndItsTaskToTheCallback() {
        Task task = new Task() {
        };
        Object[] received = new Object[2];
        Exception error = new Exception("upload failed");

        TaskErrorHandler.create(task, (t, e) -> {
            received[0] = t;
            received[1] = e;
        }).onError(error);

        assertSame(task, received[0]);
        assertSame(error, received[1]);
    }
}
