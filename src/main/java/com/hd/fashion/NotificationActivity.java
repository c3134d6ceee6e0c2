/*
 * Acts as a transparent hand-off for a notification tap: it reads the link from the "app_url"
 * extra, opens it and finishes. Play Store links are handled by their "id" parameter, launching
 * that app when it is installed and showing its store listing when it is not; any other link is
 * opened with ACTION_VIEW. Before that, it registers the default notification channel on Android
 * 8.0 and above and logs every extra. An empty or missing link closes the activity straight away.
 */
package com.hd.fashion;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.hd.fashion.ads.AppLinks;
import com.hd.fashion.ads.AppUtils;
import com.hd.fashion.ads.Logger;
import com.pixel.shayarionmyphoto.writetextonphoto.R;

public class NotificationActivity extends AppCompatActivity {

    private String tag = NotificationActivity.class.getSimpleName();

    /**
     * True when the intent carries "notify_open". An installed app launched from openUrl then
     * receives the same extra.
     */
    boolean openedFromNotification = false;

    /**
     * Creating a channel whose id already exists does not add a second one, so this can run on
     * every start. Low importance means the channel makes no sound.
     */
    private void setupNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channel ID -
            String channelId = getString(R.string.default_notification_channel_id);

            // Channel Name -
            String channelName = getString(R.string.default_notification_channel_name);

            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW));
            }
        }

        if (getIntent().getExtras() != null) {
            for (String key : getIntent().getExtras().keySet()) {
                Object value = getIntent().getExtras().get(key);
                Logger.logWarning(tag, "Key: " + key + " Value: " + value);
            }
        }
    }

    public AppCompatActivity getActivity() {
        return NotificationActivity.this;
    }

    /**
     * Whichever branch runs, the activity finishes afterwards, and each failure inside is logged
     * rather than thrown.
     */
    public void openUrl(String app_url) {
        try {
            if (app_url.contains("play.google.com")) {
                Uri packageUri = Uri.parse(app_url);

                // A store link whose query sets id to a package name yields that package. A link
                // without id falls through to opening the URL itself.
                String _packageName = packageUri.getQueryParameter("id");
                try {

                    if (_packageName != null && _packageName.length() != 0) {
                        boolean isAppFound = AppUtils.isAppInstalled(getActivity(), _packageName);

                        if (isAppFound == false)
                            AppLinks.openPlayStoreListing(getActivity(), _packageName);
                        else {
                            try {
                                // getLaunchIntentForPackage returns null for a package with no
                                // launcher activity. The resulting failure lands in the catch,
                                // which opens the store details page for that package instead.
                                Intent intent = getPackageManager().getLaunchIntentForPackage(_packageName);

                                if(openedFromNotification)
                                    intent.putExtra("notify_open", "notify_open");

                                startActivityForResult(intent, 9824);
                            } catch (Exception e) {
                                e.printStackTrace();

                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + _packageName));
                                startActivityForResult(intent, 108);
                            }
                        }
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(app_url));
                        startActivityForResult(intent, 108);
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            } else {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(app_url));
                    startActivityForResult(intent, 108);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }

            try {
                finish();
            } catch (Exception e) {
                Logger.logException(e);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        // A transparent window keeps this screen from showing while it hands off to the target.
        if (getWindow() != null)
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("notify_open")) {
            String notify_open = getIntent().getExtras().getString("notify_open");
            Logger.logDebug(tag, "notify_open::" + notify_open);

            openedFromNotification = true;
        }

        setupNotificationChannel();

        String title = "";
        String message = "";
        String app_url = "";
        String icon_url = "";

        if (getIntent() != null && getIntent().hasExtra("title")) {
            title = getIntent().getStringExtra("title");

            Logger.logDebug(tag, "title: " + title);
        }

        if (getIntent() != null && getIntent().hasExtra("message")) {
            message = getIntent().getStringExtra("message");

            Logger.logDebug(tag, "message: " + message);
        }

        if (getIntent() != null && getIntent().hasExtra("app_url")) {
            app_url = getIntent().getStringExtra("app_url");

            Logger.logDebug(tag, "app_url: " + app_url);
        }

        if (getIntent() != null && getIntent().hasExtra("icon_url")) {
            icon_url = getIntent().getStringExtra("icon_url");

            Logger.logDebug(tag, "icon_url: " + icon_url);
        }

        // With no link there is nothing to open, so the activity closes at once.
        if (app_url != null && app_url.length() != 0) {
            openUrl(app_url);
        } else {
            finish();
        }
    }
}
