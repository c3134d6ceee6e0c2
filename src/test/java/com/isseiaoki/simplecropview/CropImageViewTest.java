package com.isseiaoki.simplecropview;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropImageViewTest {

    @Test
    public void cropHasTheModeRatioAndIsTheFramedPartOfTheTurnedImage() {
        // 200x100, left half red, right half blue
        Bitmap image = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        canvas.drawColor(Color.RED);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        canvas.drawRect(100, 0, 200, 100, blue);
        CropImageView view = new CropImageView(RuntimeEnvironment.getApplication(), null);
        view.setImageBitmap(image);
        view.setCropMode(CropImageView.CropMode.RATIO_3_4);

        Bitmap crop = view.getCroppedBitmap();
        assertEquals(75, crop.getWidth());
        assertEquals(100, crop.getHeight());

        // A clockwise quarter turn brings the red left half to the top.
        view.rotateImage(CropImageView.RotateDegrees.ROTATE_90D);
        crop = view.getCroppedBitmap();
        assertEquals(100, crop.getWidth());
        assertEquals(133, crop.getHeight());
        assertEquals(Color.RED, crop.getPixel(50, 0));
        assertEquals(Color.BLUE, crop.getPixel(50, 132));
    }
}
