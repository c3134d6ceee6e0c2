package com.android.magicBrushView;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.hd.fashion.ads.Logger;

import java.io.InputStream;

/**
 * The brush images, in the order of the thumbnails in assets/MagicBrushThumb: thumbnail
 * icon_brushN.png picks assets/MagicBrush/brushN.png.
 */
public class MagicBrushHelper {
    private static final int BRUSH_COUNT = 25;
    private final Bitmap[] brushes = new Bitmap[BRUSH_COUNT];

    public MagicBrushHelper(Activity activity) {
    }

    /**
     * Decodes all brushes at once, so that a pick later takes no time.
     */
    public MagicBrushHelper init(Activity activity) {
        for (int i = 0; i < BRUSH_COUNT; i++) {
            try (InputStream in = activity.getAssets().open("MagicBrush/brush" + (i + 1) + ".png")) {
                brushes[i] = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        return this;
    }

    /**
     * The brush of the thumbnail at this position, or null outside the list.
     */
    public Bitmap getBrushRes(Context context, int position) {
        return position >= 0 && position < BRUSH_COUNT ? brushes[position] : null;
    }
}
