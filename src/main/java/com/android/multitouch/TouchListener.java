package com.android.multitouch;

import android.view.MotionEvent;
import android.view.View;

/**
 * Told of every touch event that a TouchHelper handles on its sticker.
 */
public interface TouchListener {
    void onViewTouched(View view, MotionEvent event);
}
