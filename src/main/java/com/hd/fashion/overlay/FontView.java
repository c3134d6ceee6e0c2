/*
 * Text view that records overlay text settings in its own fields: text, color, size, typeface,
 * alpha and a visibility value. The setters and size steps only store values, and none of the
 * shown methods applies them to the underlying TextView. A TouchHelper is made on first request
 * and then reused.
 */
package com.hd.fashion.overlay;

import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.android.multitouch.TouchHelper;
import com.android.multitouch.TouchListener;
import com.hd.fashion.ads.Logger;

public class FontView extends AppCompatTextView {
    private TouchHelper touchHelper;
    private String fontText = "";
    private int fontColor = -2130728849;
    /**
     * Starts at 0 until setFontSize or increaseFontSize sets it.
     */
    private int fontSize;
    private String fontTypeface;
    private int layerAlpha = 255;
    public int viewVisibility = View.VISIBLE;

    public FontView(Context context) {
        super(context);
    }

    // Shrinks only while the result stays at 10 or above.
    public void decreaseFontSize(int step) {
        int size = this.fontSize;
        // With size 12, a step of 2 gives 10 and is applied. A step of 3 would give 9, so the size
        // stays 12.
        if (size - step >= 10) {
            this.fontSize = size - step;
        }
    }

    public void increaseFontSize(int step) {
        // No upper limit here, and setFontSize also skips the floor of 10 that decreaseFontSize
        // keeps.
        this.fontSize += step;
    }

    public int getFontColor() {
        return this.fontColor;
    }

    public float getFontSize() {
        return this.fontSize;
    }

    public String getFontText() {
        return this.fontText;
    }

    public String getFontTypeface() {
        return this.fontTypeface;
    }

    public int getLayerAlpha() {
        return this.layerAlpha;
    }

    public int getViewVisibility() {
        return this.viewVisibility;
    }

    public TouchHelper getTouchHelper(TouchListener listener) {
        // The listener counts only on the first call. Later calls return the cached helper and
        // ignore their argument.
        if (this.touchHelper == null) {
            this.touchHelper = new TouchHelper(listener);
        }
        return this.touchHelper;
    }

    public void setFontColor(int color) {
        this.fontColor = color;
    }

    public void setFontSize(int textSize) {
        this.fontSize = textSize;
    }

    public void setFontText(String text) {
        this.fontText = text;
        // Every text change is also written to the debug log in full.
        Logger.logDebug("setSnapText", "setSnapText::\n" + text);
    }

    public void setFontTypeface(String typeface) {
        this.fontTypeface = typeface;
    }

    public void setLayerAlpha(int layerAlpha) {
        this.layerAlpha = layerAlpha;
    }

    public void setViewVisibility(int viewVisibility) {
        this.viewVisibility = viewVisibility;
    }
}
