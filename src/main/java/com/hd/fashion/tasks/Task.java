package com.hd.fashion.tasks;

/**
 * A unit of work whose failure is reported to a ResultCallback.
 */
public interface Task {
}
