/*
 * A one-method callback that receives an Exception to handle.
 */
package com.hd.fashion.listeners;

public interface ExceptionHandler {
    void onError(Exception e);
}
