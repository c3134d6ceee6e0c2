/*
 * HybridDispatcher is given one sender for Java reports and one for native reports. A native event
 * and then a Java event are dispatched, and each must reach its own sender, in that order.
 */
package com.hd.fashion.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hd.fashion.event.DispatchEvent;
import com.hd.fashion.report.JavaCrashReport;
import com.hd.fashion.report.NativeCrashReport;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HybridDispatcherTest {

    @Test
    public void routesEachEventByItsReportType() {
        List<String> sent = new ArrayList<>();
        HybridDispatcher dispatcher = new HybridDispatcher(
                (event, isSync) -> {
                    sent.add("java");
                    return false;
                },
                (event, isSync) -> {
                    sent.add("native");
                    return false;
                });

        assertTrue(dispatcher.dispatch(new DispatchEvent(new NativeCrashReport(new File("n"))), false));
        assertTrue(dispatcher.dispatch(new DispatchEvent(new JavaCrashReport(new File("j"))), true));
        assertEquals(Arrays.asList("native", "java"), sent);
    }
}
