package com.hd.fashion.dispatch;

/**
 * Sends the events whose report is a Java crash report.
 */
public interface JavaDispatcher extends Dispatcher {
}
