/*
 * Builds multi-pointer MotionEvents by hand and feeds them to a LayerView whose touch listener
 * comes from its own getTouchHelper. The callback records each event's masked action. One finger
 * drags the sticker, and then a second finger drives move, scale and rotation together. The test
 * checks the resulting translation, scale and rotation, and that the callback saw all four events.
 */
package com.android.multitouch;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import com.hd.fashion.overlay.LayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TouchHelperTest {

    /**
     * Coordinates come as x,y pairs, so a trailing odd value is dropped, and pointer ids are given
     * as 0, 1 and so on, in order.
     */
    private static MotionEvent event(int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Meta and button state are 0, x and y precision are 1, and device, edge flags, source and
        // flags are 0, so only the action, the pointers and their coordinates reach the helper.
        return MotionEvent.obtain(0, 0, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** One finger moves the sticker; two then move it by their midpoint, scale and rotate it. */
    @Test
    public void movesScalesAndRotatesTheStickerAndReportsEachEvent() {
        LayerView sticker = new LayerView(RuntimeEnvironment.getApplication());
        sticker.layout(0, 0, 100, 100);
        List<Integer> reported = new ArrayList<>();
        // getActionMasked strips the pointer-index bits, so the pointer-down event is recorded as
        // plain ACTION_POINTER_DOWN.
        TouchCallback callback = (view, event) -> reported.add(event.getActionMasked());
        sticker.setOnTouchListener(sticker.getTouchHelper(callback));

        sticker.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 10, 10));
        sticker.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 30, 40));
        // The drag from (10,10) to (30,40) moves the sticker by the finger's offset, 20 across and
        // 30 down.
        assertEquals(20, sticker.getTranslationX(), 0.01);
        assertEquals(30, sticker.getTranslationY(), 0.01);

        // Event points are in the sticker's own frame: (0,0) and (10,0) are (20,30) and (30,30) in
        // the parent; they move to (20,30) and (20,50): twice as far apart, turned by 90 degrees.
        sticker.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 0, 10, 0));
        sticker.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 0, 0, 0, 20));
        assertEquals(2, sticker.getScaleX(), 0.01);
        assertEquals(90, sticker.getRotation(), 0.01);
        // The midpoint moves from (25,30) to (20,40) in the parent, a shift of -5 and +10, which
        // takes the translation from (20,30) to (15,40).
        assertEquals(15, sticker.getTranslationX(), 0.01);
        assertEquals(40, sticker.getTranslationY(), 0.01);
        // Four events reach the callback: down, move, pointer down and the second move.
        assertEquals(4, reported.size());
    }
}
