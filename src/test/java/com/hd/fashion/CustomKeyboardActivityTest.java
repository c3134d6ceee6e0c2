/*
 * Opens CustomKeyboardActivity with text under editor_text_arg and drives it as a user would. The
 * test chooses an entry in the alert dialog the screen shows, taps keys of its CustomKeyboardView
 * at their centres and taps inside the text field. The tests check where the cursor starts, typing
 * and paging on the in-app keyboard, and cursor placement on a shorter line. They also check that
 * a choice is kept across openings, that entry 0 brings up the system keyboard instead, and the
 * results that Done and Back return.
 */
package com.hd.fashion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.os.Looper;
import android.text.Layout;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.android.customkeyboard.CustomKeyboardView;
import com.pixel.shayarionmyphoto.writetextonphoto.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The editor opens the keyboard screen (requests 555 / 777) with its text under
 * editor_text_arg and reads the result under edit_text_path.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomKeyboardActivityTest {

    /**
     * After setup runs the create, start and resume cycle, the extra idle lets anything posted
     * during startup run before the test looks at the screen.
     */
    private static CustomKeyboardActivity open(String text) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomKeyboardActivity.class)
                .putExtra("editor_text_arg", text);
        CustomKeyboardActivity screen = Robolectric.buildActivity(CustomKeyboardActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static void pickLanguage(int position) {
        // Takes the most recent alert dialog, so this must be called right after opening the
        // screen that shows it.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static EditText field(Activity screen) {
        return screen.findViewById(R.id.meditText);
    }

    private static CustomKeyboardView keyboard(Activity screen) {
        return screen.findViewById(R.id.keyboardView);
    }

    private static void touch(View view, float x, float y) {
        // Down and up share one down time and are 50 ms apart, well inside the platform's
        // long-press timeout, so the pair counts as a tap.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses the key of the shown page that types this text, or sends this code. */
    private static void press(CustomKeyboardView view, String text, int code) {
        for (Keyboard.Key key : view.getKeyboard().getKeys()) {
            // Text keys are matched by their text, and with null text the key's first code is
            // compared instead; String.valueOf turns a key with no text into "null", which matches
            // none of the letters pressed here.
            if (text != null ? text.equals(String.valueOf(key.text)) : key.codes[0] == code) {
                // Key coordinates are measured inside the view's padding, so the padding is added
                // to reach the key's centre.
                touch(view, view.getPaddingLeft() + key.x + key.width / 2f, view.getPaddingTop() + key.y + key.height / 2f);
                return;
            }
        }
        // Failing loudly keeps a missing key from passing unnoticed as a press that typed nothing.
        throw new AssertionError("no key " + text + " " + code);
    }

    private static boolean hasKey(CustomKeyboardView view, int code) {
        for (Keyboard.Key key : view.getKeyboard().getKeys()) {
            if (key.codes[0] == code) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void opensWithTheEditorsTextAndTheCursorAtItsEnd() {
        EditText field = field(open("Dil se"));
        assertEquals("Dil se", field.getText().toString());
        // "Dil se" is 6 characters long, so the cursor sits after the last one.
        assertEquals(6, field.getSelectionEnd());
    }

    @Test
    public void typesWithAnInAppKeyboard() {
        CustomKeyboardActivity screen = open("");
        // Entry 1 shows the in-app keyboard; entry 0, used in a later test, shows the system
        // keyboard instead.
        pickLanguage(1);
        CustomKeyboardView keys = keyboard(screen);
        assertEquals(View.VISIBLE, keys.getVisibility());
        press(keys, "क", 0);
        press(keys, "क्ष", 0);
        press(keys, "क", 0);
        // A multi-character key inserts its whole text: क्ष is 3 characters, so the three presses
        // give 1 + 3 + 1 = 5.
        assertEquals("कक्षक", field(screen).getText().toString());
        // Delete removes only the last क, then Enter adds a newline before ग is typed.
        press(keys, null, KeyEvent.KEYCODE_DEL);
        press(keys, null, KeyEvent.KEYCODE_ENTER);
        press(keys, "ग", 0);
        assertEquals("कक्ष\nग", field(screen).getText().toString());

        // -106 switches to the second page, and a tap on the field must not reset the page, since
        // -107 is still found afterwards.
        press(keys, null, -106);
        touch(field(screen), 1, 1);
        assertTrue(hasKey(keys, -107));
        press(keys, null, -107);
        assertTrue(hasKey(keys, -106));
    }

    @Test
    public void aTapPastTheEndOfALaterShorterLinePutsTheCursorAtThatLinesEnd() {
        CustomKeyboardActivity screen = open("Dil se dua\nab");
        pickLanguage(1);
        Layout layout = field(screen).getLayout();
        touch(field(screen), layout.getLineMax(1) + 2, (layout.getLineTop(1) + layout.getLineBottom(1)) / 2f);
        assertEquals(13, field(screen).getSelectionEnd());
    }

    @Test
    public void theLanguageChoiceIsKeptForNextTime() {
        open("");
        // Entry 1 gives the page that switches with -106, so entry 3, two layout pairs further on,
        // gives the page that switches with -110.
        pickLanguage(3);
        AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
        CustomKeyboardView keys = keyboard(open(""));
        // No new dialog appeared on the second opening, so the latest dialog is still the first
        // one and the stored choice was applied without asking.
        assertEquals(asked, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(hasKey(keys, -110));
    }

    @Test
    public void theSystemKeyboardHidesTheInAppOne() {
        CustomKeyboardActivity screen = open("abc");
        pickLanguage(0);
        // Entry 0 hides the in-app keyboard and shows the system soft input instead.
        assertEquals(View.GONE, keyboard(screen).getVisibility());
        InputMethodManager input = (InputMethodManager) screen.getSystemService(Context.INPUT_METHOD_SERVICE);
        assertTrue(shadowOf(input).isSoftInputVisible());
    }

    @Test
    public void doneReturnsTheTextAndBackReturnsNothing() {
        CustomKeyboardActivity screen = open("Dil se");
        pickLanguage(0);
        // Text appended straight to the field appears in the result, so Done reads the field at
        // the moment of the click.
        field(screen).append(" dua");
        screen.findViewById(R.id.img_text_done).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("Dil se dua", shadowOf(screen).getResultIntent().getStringExtra("edit_text_path"));

        CustomKeyboardActivity back = open("Dil se");
        // Back without Done finishes with RESULT_CANCELED and leaves no result intent.
        back.onBackPressed();
        assertTrue(back.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());
        assertNull(shadowOf(back).getResultIntent());
    }
}
