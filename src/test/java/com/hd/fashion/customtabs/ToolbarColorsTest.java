/*
 * Checks that ToolbarColors.toBundle writes an int extra only for each colour that was given, and
 * that a builder with nothing set gives an empty bundle.
 */
package com.hd.fashion.customtabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ToolbarColorsTest {

    @Test
    public void toBundleHoldsOnlyTheColoursThatAreSet() {
        Bundle bundle = new ToolbarColors(Color.RED, null, Color.BLUE).toBundle();
        // Two entries: the null second colour is left out, not written. The first and third
        // colours go under different key families.
        assertEquals(2, bundle.size());
        assertEquals(Color.RED, bundle.getInt("android.support.customtabs.extra.TOOLBAR_COLOR"));
        assertEquals(Color.BLUE, bundle.getInt("androidx.browser.customtabs.extra.NAVIGATION_BAR_COLOR"));

        assertTrue(new ToolbarColors.Builder().build().toBundle().isEmpty());
    }
}
