package com.hd.fashion.event;

import com.hd.fashion.report.CrashReport;

/**
 * A crash report to be sent; its type decides which dispatcher handles it.
 */
public class DispatchEvent {
    public final CrashReport payload;

    public DispatchEvent(CrashReport payload) {
        this.payload = payload;
    }
}
