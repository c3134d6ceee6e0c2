/*
 * Checks that a NamedRunnable fills its name pattern with its arguments, gives that name to the
 * thread while execute runs, and puts the thread's earlier name back even when execute throws.
 */
package com.hd.fashion.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class NamedRunnableTest {

    @Test
    public void namesTheThreadWhileRunningAndRestoresItAfterAFailure() {
        // A one-slot array lets the anonymous subclass hand the name back, since a captured local
        // must be effectively final.
        String[] nameDuringRun = new String[1];
        NamedRunnable runnable = new NamedRunnable("OkHttp %s #%d", "pool", 3) {
            @Override
            protected void execute() {
                nameDuringRun[0] = Thread.currentThread().getName();
                throw new IllegalStateException("failed");
            }
        };
        String before = Thread.currentThread().getName();
        try {
            runnable.run();
            fail();
        } catch (IllegalStateException expected) {
            // the task's own failure passes through
        }
        assertEquals("OkHttp pool #3", nameDuringRun[0]);
        assertEquals(before, Thread.currentThread().getName());
    }
}
