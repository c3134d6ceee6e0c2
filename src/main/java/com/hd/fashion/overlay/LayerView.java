/*
 * Image view that keeps a layer color, alpha and visibility value in fields for overlay use,
 * beside a TouchHelper created on first request. The setters only store values, and no shown code
 * applies them to the image.
 */
package com.hd.fashion.overlay;

import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.android.multitouch.TouchHelper;
import com.android.multitouch.TouchListener;

public class LayerView extends AppCompatImageView {
    private TouchHelper touchHelper;
    private int layerColor = -2130728849;
    /**
     * Starts fully opaque at 255 until setLayerAlpha changes it.
     */
    private int layerAlpha = 255;
    /**
     * Public, so it can be changed directly as well as through setViewVisibility.
     */
    public int viewVisibility = View.VISIBLE;

    public LayerView(Context context) {
        super(context);
    }

    public TouchHelper getTouchHelper(TouchListener listener) {
        // Created once with the first caller's listener. Later calls get the same helper whatever
        // listener they pass.
        if (this.touchHelper == null) {
            this.touchHelper = new TouchHelper(listener);
        }
        return this.touchHelper;
    }

    public int getLayerAlpha() {
        return this.layerAlpha;
    }

    public int getLayerColor() {
        return this.layerColor;
    }

    public int getViewVisibility() {
        return this.viewVisibility;
    }

    public void setLayerAlpha(int layerAlpha) {
        this.layerAlpha = layerAlpha;
    }

    public void setLayerColor(int layerColor) {
        this.layerColor = layerColor;
    }

    public void setViewVisibility(int viewVisibility) {
        this.viewVisibility = viewVisibility;
    }
}
