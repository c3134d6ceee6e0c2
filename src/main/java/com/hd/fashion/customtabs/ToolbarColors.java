/*
 * Holds three optional colors for a Custom Tabs toolbar, secondary toolbar and navigation bar, and
 * turns them into a Bundle of intent extras. The nested Builder passes its fields to the
 * package-private constructor.
 */
package com.hd.fashion.customtabs;

import android.os.Bundle;

public final class ToolbarColors {
    public final Integer toolbarColor;
    public final Integer secondaryToolbarColor;
    public final Integer navigationBarColor;

    ToolbarColors(Integer toolbarColor, Integer secondaryToolbarColor, Integer navigationBarColor) {
        this.toolbarColor = toolbarColor;
        this.secondaryToolbarColor = secondaryToolbarColor;
        this.navigationBarColor = navigationBarColor;
    }

    /**
     * A null color is skipped, so the bundle holds only the extras that were given. With all three
     * null, an empty bundle comes back.
     */
    Bundle toBundle() {
        Bundle bundle = new Bundle();
        if (toolbarColor != null) {
            bundle.putInt("android.support.customtabs.extra.TOOLBAR_COLOR", toolbarColor);
        }
        if (secondaryToolbarColor != null) {
            bundle.putInt("android.support.customtabs.extra.SECONDARY_TOOLBAR_COLOR", secondaryToolbarColor);
        }
        if (navigationBarColor != null) {
            bundle.putInt("androidx.browser.customtabs.extra.NAVIGATION_BAR_COLOR", navigationBarColor);
        }
        return bundle;
    }

    public static final class Builder {
        private Integer toolbarColor;
        private Integer secondaryToolbarColor;
        private Integer navigationBarColor;

        /**
         * Each build call makes a new instance from the builder's current fields. Fields never
         * assigned stay null and are left out by toBundle.
         */
        public ToolbarColors build() {
            return new ToolbarColors(toolbarColor, secondaryToolbarColor, navigationBarColor);
        }
    }
}
