package com.android.snapTextView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The caption: a full-width band of text across the picture. A finger drags the band up and down
 * inside this view; a long press selects it. The text style is kept here, so a new band made by
 * setTextAndAddView gets it too.
 */
public class SnapTextView extends FrameLayout {
    private TextView band;
    private SnapListener snapListener;

    private String snapText = "";
    private int snapTextColor = Color.WHITE;
    private int snapTextBackgroundColor = 0x99000000;
    /**
     * The size in dip that increaseFontSize and decreaseFontSize change; setSnapTextSize applies it.
     */
    private int fontSize = 20;
    private int textSizeUnit = TypedValue.COMPLEX_UNIT_DIP;
    private float textSize = 20;
    private String fontTypeface;
    private Typeface typeface;
    private Bitmap shaderBitmap;
    private int layerAlpha = 255;
    private int viewVisibility = View.VISIBLE;

    private float downRawY, startTranslationY;
    private boolean dragged;
    private final Runnable longPress = () -> {
        if (snapListener != null) {
            snapListener.onSnapSelected(this);
        }
    };

    public SnapTextView(Context context) {
        super(context);
    }

    public SnapTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Starts over: the old band goes, and a new one with this text is added in the middle. An
     * empty text leaves no band.
     */
    public void setTextAndAddView(String text) {
        removeAllViews();
        band = null;
        snapText = text == null ? "" : text;
        if (snapText.length() == 0) {
            return;
        }

        band = new TextView(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_VERTICAL);
        band.setLayoutParams(params);
        band.setGravity(Gravity.CENTER);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                getResources().getDisplayMetrics());
        band.setPadding(padding, padding, padding, padding);
        band.setText(snapText);
        band.setTextColor(snapTextColor);
        band.setBackgroundColor(snapTextBackgroundColor);
        band.setTextSize(textSizeUnit, textSize);
        band.setTypeface(typeface);
        if (shaderBitmap != null) {
            setSnapTextBitmapShader(shaderBitmap);
        }
        band.setOnTouchListener(this::onBandTouch);
        addView(band);
    }

    /**
     * Drags the band vertically, kept inside this view. A press held still for the long-press time
     * selects it; a drag reports an update when the finger lifts.
     */
    private boolean onBandTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downRawY = event.getRawY();
                startTranslationY = view.getTranslationY();
                dragged = false;
                postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getRawY() - downRawY;
                if (!dragged && Math.abs(dy) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    dragged = true;
                    removeCallbacks(longPress);
                }
                if (dragged) {
                    float y = Math.max(-view.getTop(), Math.min(getHeight() - view.getBottom(), startTranslationY + dy));
                    view.setTranslationY(y);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(longPress);
                if (dragged && snapListener != null) {
                    snapListener.onSnapUpdated(this);
                }
                break;
        }
        return true;
    }

    public String getSnapText() {
        return snapText;
    }

    /**
     * Changes the text of the band where it is, or adds a band if there is none.
     */
    public void setSnapText(String text) {
        if (band == null) {
            setTextAndAddView(text);
        } else {
            snapText = text == null ? "" : text;
            band.setText(snapText);
        }
    }

    public void setSnapListener(SnapListener snapListener) {
        this.snapListener = snapListener;
    }

    public int getSnapTextColor() {
        return snapTextColor;
    }

    public void setSnapTextColor(int color) {
        snapTextColor = color;
        if (band != null) {
            band.setTextColor(color);
        }
    }

    public int getSnapTextBackgroundColor() {
        return snapTextBackgroundColor;
    }

    public void setSnapTextBackgroundColor(int color) {
        snapTextBackgroundColor = color;
        if (band != null) {
            band.setBackgroundColor(color);
        }
    }

    /**
     * Paints the letters with the bitmap, tiled: a texture, or a solid colour drawn as a bitmap.
     */
    public void setSnapTextBitmapShader(Bitmap bitmap) {
        shaderBitmap = bitmap;
        if (band != null) {
            band.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            band.getPaint().setShader(new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
            band.invalidate();
        }
    }

    /**
     * The font's name, as given to setSnapTextTypeface(String).
     */
    public String getFontTypeface() {
        return fontTypeface;
    }

    public void setSnapTextTypeface(String name) {
        fontTypeface = name;
    }

    public void setSnapTextTypeface(Typeface typeface) {
        this.typeface = typeface;
        if (band != null) {
            band.setTypeface(typeface);
        }
    }

    public float getFontSize() {
        return fontSize;
    }

    public void increaseFontSize(int step) {
        fontSize += step;
    }

    // Shrinks only while the result stays at 10 or above, as for text stickers.
    public void decreaseFontSize(int step) {
        if (fontSize - step >= 10) {
            fontSize -= step;
        }
    }

    public void setSnapTextSize(int unit, float size) {
        textSizeUnit = unit;
        textSize = size;
        if (band != null) {
            band.setTextSize(unit, size);
        }
    }

    public float getSnapTextSize() {
        return textSize;
    }

    public int getLayerAlpha() {
        return layerAlpha;
    }

    public void setLayerAlpha(int layerAlpha) {
        this.layerAlpha = layerAlpha;
    }

    /**
     * A stored value, as for the stickers: the editor reads it to show or hide the edit panel.
     */
    public int getViewVisibility() {
        return viewVisibility;
    }

    public void setViewVisibility(int viewVisibility) {
        this.viewVisibility = viewVisibility;
    }
}
