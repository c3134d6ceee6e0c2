/*
 * Checks that a NamedThreadFactory thread runs its task under exactly the factory's name, with no
 * suffix, and that a null name throws NullPointerException.
 */
package com.hd.fashion.thread;

import static org.junit.Assert.assertEquals;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class NamedThreadFactoryTest {

    @Test
    public void threadsCarryTheFactoryNameAndRunTheTask() throws Exception {
        AtomicReference<String> ranIn = new AtomicReference<>();
        Thread thread = new NamedThreadFactory("photo-worker")
                .newThread(() -> ranIn.set(Thread.currentThread().getName()));
        thread.start();
        // join waits for the task to finish, so ranIn is set and visible before the assertion.
        thread.join();
        assertEquals("photo-worker", ranIn.get());
    }

    @Test(expected = NullPointerException.class)
    public void refusesANullName() {
        new NamedThreadFactory(null);
    }
}
