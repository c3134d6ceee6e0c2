package com.android.magicBrushView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Stamps the chosen brush image along the finger, one stamp each brush-width of travel. Each
 * finger-down to finger-up is one stroke, which undo takes back.
 */
public class MagicBrushView extends View {
    /**
     * True while the brush is not in use: touches then pass through to the views below. The
     * editor sets it false once a brush is picked.
     */
    public boolean onTouchDetector = true;

    private Bitmap brush;
    private final ArrayList<Stroke> strokes = new ArrayList<>();
    private Stroke current;
    private float lastX, lastY;

    public MagicBrushView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMagicBrushRes(Bitmap brush) {
        this.brush = brush;
    }

    public void clear() {
        strokes.clear();
        invalidate();
    }

    public void undo() {
        if (!strokes.isEmpty()) {
            strokes.remove(strokes.size() - 1);
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (onTouchDetector || brush == null) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                current = new Stroke(brush);
                strokes.add(current);
                current.add(x, y);
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                if (current != null) {
                    stampTowards(x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                current = null;
                break;
        }
        invalidate();
        return true;
    }

    /**
     * Adds stamps from the last one towards (x, y), one brush size apart; the rest of the way is
     * kept for the next move.
     */
    private void stampTowards(float x, float y) {
        float spacing = Math.max(1, Math.max(current.brush.getWidth(), current.brush.getHeight()));
        float distance = (float) Math.hypot(x - lastX, y - lastY);
        while (distance >= spacing) {
            lastX += (x - lastX) * spacing / distance;
            lastY += (y - lastY) * spacing / distance;
            current.add(lastX, lastY);
            distance -= spacing;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Stroke stroke : strokes) {
            float left = stroke.brush.getWidth() / 2f, top = stroke.brush.getHeight() / 2f;
            for (int i = 0; i < stroke.points.size(); i += 2) {
                canvas.drawBitmap(stroke.brush, stroke.points.get(i) - left, stroke.points.get(i + 1) - top, null);
            }
        }
    }

    /**
     * One finger-down to finger-up: the brush it was drawn with and its stamp centres as x, y.
     */
    private static class Stroke {
        final Bitmap brush;
        final ArrayList<Float> points = new ArrayList<>();

        Stroke(Bitmap brush) {
            this.brush = brush;
        }

        void add(float x, float y) {
            points.add(x);
            points.add(y);
        }
    }
}
