/*
 * Contract for routing a DispatchEvent, with a flag asking for synchronous delivery.
 */
package com.hd.fashion.dispatch;

import com.hd.fashion.event.DispatchEvent;

public interface Dispatcher {
    boolean dispatch(DispatchEvent event, boolean isSync);
}
