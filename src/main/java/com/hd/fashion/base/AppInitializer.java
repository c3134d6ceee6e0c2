package com.hd.fashion.base;

import android.content.Context;

/**
 * Runs before the application's onCreate. Nothing needs loading this early on API 21 and later.
 */
public class AppInitializer {

    public static void initialize(Context context) {
    }
}
