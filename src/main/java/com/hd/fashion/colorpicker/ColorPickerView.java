package com.hd.fashion.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * A colour wheel of dots: the centre is white, each ring outwards is more saturated, and the hue
 * goes round each ring; black and greys sit in the corners. Touching picks the nearest dot; the
 * picked colour shows in the last corner.
 */
public class ColorPickerView extends View {

    public enum WheelType {
        CIRCLE
    }

    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    /**
     * The number of rings, the centre dot counted.
     */
    private int density = 5;
    private int selectedColor = Color.WHITE;
    private OnColorSelectedListener listener;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The dots, laid out for the current size.
     */
    private final ArrayList<Dot> dots = new ArrayList<>();
    private float dotRadius;

    public ColorPickerView(Context context) {
        super(context);
    }

    /**
     * The dots are always laid out in rings: CIRCLE is the one kind there is.
     */
    public void setWheelType(WheelType wheelType) {
    }

    public void setDensity(int density) {
        this.density = Math.max(2, density);
        dots.clear();
        invalidate();
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
        invalidate();
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = MeasureSpec.getSize(widthMeasureSpec);
        if (size == 0) {
            size = (int) (300 * getResources().getDisplayMetrics().density);
        }
        setMeasuredDimension(size, size);
    }

    private void layoutDots() {
        dots.clear();
        float pad = 16 * getResources().getDisplayMetrics().density;
        float half = (Math.min(getWidth(), getHeight()) - 2 * pad) / 2f;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        dotRadius = half / (2 * density);
        float outer = half - dotRadius;
        for (int ring = 0; ring < density; ring++) {
            float radius = outer * ring / (density - 1);
            int count = ring == 0 ? 1 : (int) (2 * Math.PI * radius / (2.2f * dotRadius));
            for (int i = 0; i < count; i++) {
                double angle = 2 * Math.PI * i / count;
                int color = Color.HSVToColor(new float[]{360f * i / count, ring / (float) (density - 1), 1f});
                dots.add(new Dot(cx + radius * (float) Math.cos(angle), cy + radius * (float) Math.sin(angle), color));
            }
        }
        // Black and two greys in three corners; the fourth shows the picked colour.
        float corner = 2 * dotRadius;
        dots.add(new Dot(corner, corner, Color.BLACK));
        dots.add(new Dot(getWidth() - corner, corner, Color.DKGRAY));
        dots.add(new Dot(corner, getHeight() - corner, Color.GRAY));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (dots.isEmpty()) {
            layoutDots();
        }
        paint.setStyle(Paint.Style.FILL);
        for (Dot dot : dots) {
            paint.setColor(dot.color);
            canvas.drawCircle(dot.x, dot.y, dotRadius, paint);
        }
        // The picked colour, which may be one that is not on the wheel (the initial colour).
        float x = getWidth() - 2 * dotRadius, y = getHeight() - 2 * dotRadius;
        paint.setColor(selectedColor);
        canvas.drawCircle(x, y, 1.5f * dotRadius, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.DKGRAY);
        canvas.drawCircle(x, y, 1.5f * dotRadius, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        dots.clear();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dots.isEmpty()) {
            layoutDots();
        }
        Dot nearest = null;
        double best = Double.MAX_VALUE;
        for (Dot dot : dots) {
            double d = Math.hypot(dot.x - event.getX(), dot.y - event.getY());
            if (d < best) {
                best = d;
                nearest = dot;
            }
        }
        if (nearest != null) {
            setSelectedColor(nearest.color);
            if (event.getActionMasked() == MotionEvent.ACTION_UP && listener != null) {
                listener.onColorSelected(selectedColor);
            }
        }
        return true;
    }

    private static class Dot {
        final float x, y;
        final int color;

        Dot(float x, float y, int color) {
            this.x = x;
            this.y = y;
            this.color = color;
        }
    }
}
