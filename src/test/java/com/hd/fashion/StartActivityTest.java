/*
 * Checks that the launcher entry is StartActivity and that it hands over to the home screen either
 * when its delay runs out or at once when its image is tapped. After a tap the delay must not
 * start home a second time.
 */
package com.hd.fashion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;


import com.pixel.shayarionmyphoto.writetextonphoto.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Test
    public void launcherReachesHomeAfterTheDelayOrAtOnceOnATap() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(StartActivity.class.getName(), launch.getComponent().getClassName());

        StartActivity waiting = Robolectric.buildActivity(StartActivity.class, launch).setup().get();
        // Looper time of 2900 ms starts nothing. Another 100 ms, 3000 in all, fires the delayed
        // start of home.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(waiting).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent home = shadowOf(waiting).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), home.getComponent().getClassName());
        // Home built from the handed-over intent must show its start button.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, home).setup().get();
        assertTrue(splash.findViewById(R.id.img_lets_start).isShown());

        StartActivity tapped = Robolectric.buildActivity(StartActivity.class, launch).setup().get();
        tapped.findViewById(R.id.img_splash_start).performClick();
        assertEquals(SplashActivity.class.getName(), shadowOf(tapped).getNextStartedActivity().getComponent().getClassName());
        // After a tap, letting the full 3000 ms pass starts no second home screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertNull(shadowOf(tapped).getNextStartedActivity());
    }
}
