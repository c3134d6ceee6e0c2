package com.android.multitouch;

import android.view.MotionEvent;
import android.view.View;

/**
 * Moves the touched view with one finger; with two fingers it also scales it by the change in
 * their distance and rotates it by the change in the angle of the line between them. Every event
 * is then reported to the listener.
 */
public class TouchHelper implements View.OnTouchListener {
    private final TouchListener listener;

    /**
     * The finger positions in the parent and the view's transform when the current step began. A
     * step begins whenever a finger goes down or up, so each step works from fresh values.
     */
    private final float[] start0 = new float[2], start1 = new float[2];
    private boolean twoFingers;
    private float startTranslationX, startTranslationY, startScale, startRotation;

    public TouchHelper(TouchListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) {
            begin(view, event, -1);
        } else if (action == MotionEvent.ACTION_POINTER_UP) {
            // The finger going up is still in this event: the step goes on with the others.
            begin(view, event, event.getActionIndex());
        } else if (action == MotionEvent.ACTION_MOVE) {
            move(view, event);
        }

        if (listener != null) {
            listener.onViewTouched(view, event);
        }
        return true;
    }

    private void begin(View view, MotionEvent event, int skipIndex) {
        int found = 0;
        for (int i = 0; i < event.getPointerCount() && found < 2; i++) {
            if (i != skipIndex) {
                toParent(view, event, i, found == 0 ? start0 : start1);
                found++;
            }
        }
        twoFingers = found == 2;
        startTranslationX = view.getTranslationX();
        startTranslationY = view.getTranslationY();
        startScale = view.getScaleX();
        startRotation = view.getRotation();
    }

    private void move(View view, MotionEvent event) {
        float[] p0 = new float[2];
        toParent(view, event, 0, p0);

        if (twoFingers && event.getPointerCount() >= 2) {
            float[] p1 = new float[2];
            toParent(view, event, 1, p1);

            // The midpoint of the two fingers moves the view.
            view.setTranslationX(startTranslationX + (p0[0] + p1[0] - start0[0] - start1[0]) / 2);
            view.setTranslationY(startTranslationY + (p0[1] + p1[1] - start0[1] - start1[1]) / 2);

            float startDistance = (float) Math.hypot(start1[0] - start0[0], start1[1] - start0[1]);
            if (startDistance > 0) {
                float scale = startScale * (float) Math.hypot(p1[0] - p0[0], p1[1] - p0[1]) / startDistance;
                view.setScaleX(scale);
                view.setScaleY(scale);
            }

            double startAngle = Math.atan2(start1[1] - start0[1], start1[0] - start0[0]);
            double angle = Math.atan2(p1[1] - p0[1], p1[0] - p0[0]);
            view.setRotation(startRotation + (float) Math.toDegrees(angle - startAngle));
        } else {
            view.setTranslationX(startTranslationX + p0[0] - start0[0]);
            view.setTranslationY(startTranslationY + p0[1] - start0[1]);
        }
    }

    /**
     * The event gives the finger in the view's own, already moved, scaled and rotated frame; this
     * maps it into the parent, where it stays put while the view moves under it.
     */
    private static void toParent(View view, MotionEvent event, int index, float[] out) {
        out[0] = event.getX(index);
        out[1] = event.getY(index);
        view.getMatrix().mapPoints(out);
        out[0] += view.getLeft();
        out[1] += view.getTop();
    }
}
