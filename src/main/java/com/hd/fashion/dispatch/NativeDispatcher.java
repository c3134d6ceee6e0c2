package com.hd.fashion.dispatch;

/**
 * Sends the events whose report is a native crash report.
 */
public interface NativeDispatcher extends Dispatcher {
}
