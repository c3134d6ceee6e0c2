package com.android.multitouch;

/**
 * The listener type the editor creates; a TouchHelper takes it as a TouchListener.
 */
public interface TouchCallback extends TouchListener {
}
