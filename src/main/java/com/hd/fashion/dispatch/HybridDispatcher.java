/*
 * Routes each DispatchEvent to a Java or a native dispatcher by its payload type, passing the sync
 * flag through unchanged.
 */
package com.hd.fashion.dispatch;

import com.hd.fashion.event.DispatchEvent;

public class HybridDispatcher implements Dispatcher {
    private final JavaDispatcher javaDispatcher;
    private final NativeDispatcher nativeDispatcher;

    public HybridDispatcher(JavaDispatcher javaDispatcher, NativeDispatcher nativeDispatcher) {
        this.javaDispatcher = javaDispatcher;
        this.nativeDispatcher = nativeDispatcher;
    }

    @Override
    public boolean dispatch(DispatchEvent event, boolean isSync) {
        // The return value only reports whether a branch matched. The delegate's own result is
        // dropped, so NATIVE and JAVA give true, and any other type gives false without
        // dispatching.
        switch (event.payload.getType()) {
            case NATIVE:
                nativeDispatcher.dispatch(event, isSync);
                return true;
            case JAVA:
                javaDispatcher.dispatch(event, isSync);
                return true;
            default:
                return false;
        }
    }
}
