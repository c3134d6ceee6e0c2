/*
 * Drives a MagicBrushView with synthetic touches and reads back what it draws by rendering it onto
 * a 200x200 bitmap. Touches are refused until onTouchDetector is set to false. After that the test
 * draws two strokes and checks that undo removes only the later one and that clear removes both.
 * Native graphics mode makes the rendered pixels real, so their colours can be compared.
 */
package com.android.magicBrushView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MagicBrushViewTest {

    /**
     * Down time, event time and meta state are all 0, so the view reacts only to the action and
     * the position.
     */
    private static void touch(MagicBrushView view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private static int pixel(MagicBrushView view, int x, int y) {
        // The bitmap matches the 200x200 layout, so view and pixel coordinates coincide, and a
        // fresh bitmap per call means each read shows only the view's current drawing.
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    /** The picked brush is stamped along the finger; undo takes back the last stroke, clear all. */
    @Test
    public void drawsThePickedBrushAlongTheFingerWithUndoAndClear() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MagicBrushView view = new MagicBrushView(activity, null);
        view.layout(0, 0, 200, 200);
        Bitmap brush = new MagicBrushHelper(activity).init(activity).getBrushRes(activity, 0);
        // The expected colour is sampled from the brush bitmap itself, so the checks do not depend
        // on what brush 0 looks like.
        int color = brush.getPixel(20, 20);
        view.setMagicBrushRes(brush);

        // Not yet in brush mode: the touch passes through and nothing is drawn.
        assertFalse(view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 30, 30, 0)));
        assertEquals(Color.TRANSPARENT, pixel(view, 30, 30));

        // Clearing this flag switches the view into brush mode; the down event above was refused
        // before this.
        view.onTouchDetector = false;
        touch(view, MotionEvent.ACTION_DOWN, 30, 30);
        touch(view, MotionEvent.ACTION_MOVE, 150, 30);
        touch(view, MotionEvent.ACTION_UP, 150, 30);
        // A down and up with no move makes a second stroke of a single stamp, and this is the
        // stroke that undo is expected to remove.
        touch(view, MotionEvent.ACTION_DOWN, 30, 150);
        touch(view, MotionEvent.ACTION_UP, 30, 150);
        // Stamps one brush width (40) apart: 30, 70, 110, 150.
        assertEquals(color, pixel(view, 110, 30));
        assertEquals(color, pixel(view, 30, 150));

        view.undo();
        assertEquals(Color.TRANSPARENT, pixel(view, 30, 150));
        assertEquals(color, pixel(view, 110, 30));

        view.clear();
        assertEquals(Color.TRANSPARENT, pixel(view, 110, 30));
    }
}
