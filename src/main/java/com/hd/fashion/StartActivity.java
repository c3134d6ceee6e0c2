/*
 * Launch screen that sets up notifications and the mobile ads SDK, then hands off to
 * SplashActivity. On Android O and later it creates a low-importance notification channel, and it
 * logs every launch extra. SplashActivity starts with request code 9824, either after a 3 second
 * delay or at once when the start image is tapped. It carries "notify_open" when this screen was
 * opened with that extra, and a RESULT_OK from it finishes this screen. Every launch path shares
 * launchSplashRunnable on one Handler and removes any pending copy before posting or leaving.
 */
package com.hd.fashion;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.MobileAds;
import com.hd.fashion.ads.Logger;
import com.pixel.shayarionmyphoto.writetextonphoto.R;

public class StartActivity extends AppCompatActivity {
    private String TAG = StartActivity.class.getSimpleName();
    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, so
     * posted runnables run on that thread.
     */
    public Handler handler = new Handler();
    /**
     * Set in onCreate when the launch intent has a "notify_open" extra, then forwarded to
     * SplashActivity.
     */
    boolean openedFromNotification = false;

    private void initNotifications() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create channel to show notifications.
            String channelId = getString(R.string.default_notification_channel_id);
            String channelName = getString(R.string.default_notification_channel_name);
            NotificationManager notificationManager =
                    getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.
                        createNotificationChannel(new NotificationChannel(channelId,
                                channelName, NotificationManager.IMPORTANCE_LOW));
            }
        }
        // Log any extras delivered with the launch intent.
        if (getIntent().getExtras() != null) {
            for (String key : getIntent().getExtras().keySet()) {
                Object value = getIntent().getExtras().get(key);
                Logger.logWarning(TAG, "Key: " + key + " Value: " + value);
            }
        }
    }


    /**
     * Shared by the timer path and onNewIntent; it first removes any other queued post of itself,
     * so a second pending post does not launch again.
     */
    Runnable launchSplashRunnable = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(launchSplashRunnable);
            Intent intent = new Intent(getActivity(), SplashActivity.class);
            if (openedFromNotification) {
                intent.putExtra("notify_open", "notify_open");
            }
            // CLEAR_TOP with SINGLE_TOP brings back a SplashActivity already in the task, clearing
            // the activities above it and delivering the intent to that instance instead of
            // stacking a second copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivityForResult(intent, 9824);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, including backing out of SplashActivity, leaves this screen open.
        if (requestCode == 9824 && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Cancelling first stops a pending timer from opening SplashActivity after the user has
        // left.
        handler.removeCallbacks(launchSplashRunnable);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        if (getIntent() != null && getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("notify_open")) {
                String notify_open = getIntent().getExtras().getString("notify_open");
                Logger.logDebug(TAG, "notify_open::" + notify_open);
                openedFromNotification = true;
            }
        }
        initNotifications();

        MobileAds.initialize(getActivity(), initializationStatus -> {
            String status = initializationStatus.getAdapterStatusMap().keySet().toString();
            Logger.logDebug(TAG, "initializationStatus:" + status);
        });
        // Caps ad content at the "T" rating, built on top of the current request configuration.
        MobileAds.setRequestConfiguration(MobileAds.getRequestConfiguration().toBuilder().setMaxAdContentRating("T").build());

        handler.removeCallbacks(launchSplashRunnable);
        // The 3000 ms delay is the automatic path; tapping the start image cancels it and launches
        // at once.
        handler.postDelayed(launchSplashRunnable, 3000);

        ImageView img_splash_start = findViewById(R.id.img_splash_start);
        img_splash_start.setOnClickListener((v) -> {
            handler.removeCallbacks(launchSplashRunnable);
            Intent intent = new Intent(getActivity(), SplashActivity.class);
            if (openedFromNotification) {
                intent.putExtra("notify_open", "notify_open");
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivityForResult(intent, 9824);
        });
    }

    @Override
    public void onDestroy() {
        // Removes the pending launch so it cannot fire after the activity is destroyed.
        handler.removeCallbacks(launchSplashRunnable);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.logWarning(TAG, "onUserLeaveHint onNewIntent");
        handler.removeCallbacks(launchSplashRunnable);
        handler.postDelayed(launchSplashRunnable, 1000);
    }

    /**
     * Returns this for anonymous classes and lambdas, where this would refer to the inner object.
     */
    public AppCompatActivity getActivity() {
        return this;
    }
}
