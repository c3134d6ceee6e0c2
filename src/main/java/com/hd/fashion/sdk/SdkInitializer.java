package com.hd.fashion.sdk;

import android.content.Context;

import com.google.firebase.FirebaseApp;

/**
 * Starts the Firebase SDK that gives the instance id token.
 */
public class SdkInitializer {

    public static void initialize(Context context) {
        FirebaseApp.initializeApp(context);
    }
}
