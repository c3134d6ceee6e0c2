package com.android.customkeyboard;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Paint;
import android.os.Build;

/**
 * Checks and messages for the in-app keyboards.
 */
public class KeyboardUtils {

    /**
     * True when the device's fonts can draw every letter of the sample (spaces aside), so a
     * keyboard of that script shows readable keys.
     */
    public static boolean isFontSupported(Context context, String sample) {
        Paint paint = new Paint();
        // Before API 23 a letter no font has is drawn as the box of an unassigned code point.
        float missingWidth = paint.measureText("\u0378");
        for (int i = 0; i < sample.length(); ) {
            int codePoint = sample.codePointAt(i);
            i += Character.charCount(codePoint);
            String letter = new String(Character.toChars(codePoint));
            boolean drawn = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? paint.hasGlyph(letter)
                    : Character.getType(codePoint) == Character.NON_SPACING_MARK || paint.measureText(letter) != missingWidth;
            if (!Character.isWhitespace(codePoint) && !drawn) {
                return false;
            }
        }
        return true;
    }

    /**
     * A plain dialog with a title, a message and OK.
     */
    public static void showMessageDialog(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
