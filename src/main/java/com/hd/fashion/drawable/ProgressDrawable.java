/*
 * Draws a 270° arc inside the bounds, starting at an angle taken from the drawable level. Each
 * level change redraws it, so an animated level makes the ring turn.
 */
package com.hd.fashion.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * The spinner of the progress dialogs: an open ring that turns with the level the indeterminate
 * ProgressBar animates.
 */
public class ProgressDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ProgressDrawable() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(8);
        // A fixed, fully opaque ARGB colour. setAlpha and setColorFilter can change how it is
        // drawn.
        paint.setColor(0xFF7B1FA2);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // Insetting by the whole stroke width keeps the stroke, centred on the oval's edge, inside
        // the bounds.
        float inset = paint.getStrokeWidth();
        RectF oval = new RectF(bounds.left + inset, bounds.top + inset, bounds.right - inset, bounds.bottom - inset);
        // Levels run from 0 to 10000, giving a start angle of 0–360°. For example, level 2500
        // starts the arc at 90° and sweeps it to 360°.
        canvas.drawArc(oval, getLevel() * 360f / 10000, 270, false, paint);
    }

    @Override
    protected boolean onLevelChange(int level) {
        invalidateSelf();
        // Returning true tells the framework the drawing changed with the level.
        return true;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Translucent because only the ring is painted and the rest of the bounds stays clear.
        return PixelFormat.TRANSLUCENT;
    }
}
