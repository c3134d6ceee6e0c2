/*
 * Loads twelve keyboard page layouts through the platform Keyboard parser and checks every key on
 * each page. A key with text must have non-empty text. A key without text must send Enter, Delete
 * or the single page-switch code tied to that page's place in the array, and each page must carry
 * exactly one such switch key.
 */
package com.android.customkeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.inputmethodservice.Keyboard;
import android.view.KeyEvent;

import com.pixel.shayarionmyphoto.writetextonphoto.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KeyboardLayoutsTest {

    /** The keyboard screen types a key's text, handles Enter and Delete, and turns pages by codes -106 to -117. */
    @Test
    public void everyKeyTypesTextOrSendsACodeTheScreenHandles() {
        // The order of this array fixes the expected switch code: index i expects -106 - i, so the
        // first page expects -106 and the twelfth expects -117.
        int[] pages = {R.xml.kbd_hin1, R.xml.kbd_hin2, R.xml.kbd_guj1, R.xml.kbd_guj2, R.xml.kbd_mar1, R.xml.kbd_mar2,
                R.xml.kbd_knd1, R.xml.kbd_knd2, R.xml.kbd_tam1, R.xml.kbd_tam2, R.xml.kbd_punj1, R.xml.kbd_punj2};
        for (int i = 0; i < pages.length; i++) {
            int switches = 0;
            for (Keyboard.Key key : new Keyboard(RuntimeEnvironment.getApplication(), pages[i]).getKeys()) {
                // A key without text is judged by its first code only, and any further codes on it
                // are ignored.
                if (key.text == null) {
                    int code = key.codes[0];
                    assertTrue("page " + i + " code " + code, code == KeyEvent.KEYCODE_ENTER || code == KeyEvent.KEYCODE_DEL || code == -106 - i);
                    switches += code == -106 - i ? 1 : 0;
                } else {
                    assertTrue(key.text.length() > 0);
                }
            }
            // A page with no switch key, or with two of them, fails here, even when every single
            // key passed on its own.
            assertEquals(1, switches);
        }
    }
}
