/*
 * Exercises the home screen under Robolectric: its start-up fetch of app data from the stub
 * server, offline behaviour with and without a cached answer, and the rules that wipe cached data
 * on a new version or a stale day. It also covers the menu buttons, the rewarded-video flow and
 * exiting with two back presses. The app keeps its state in preferences read and written through
 * AppUtils, and tests seed or inspect those keys directly. Network presence is switched on the
 * shadow ConnectivityManager. Dialog buttons are pressed on the latest AlertDialog, followed by a
 * main-looper idle so their effects have run.
 */
package com.hd.fashion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.hd.fashion.ads.AppConstants;
import com.hd.fashion.ads.AppUtils;
import com.pixel.shayarionmyphoto.writetextonphoto.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void allowPictures() {
        // Granted before each test so the gallery pick in the last test reaches its picture check.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
    }

    private SplashActivity open() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    /**
     * Returns the network that was active before, so a test can go offline and later restore that
     * same NetworkInfo.
     */
    private NetworkInfo setNetwork(NetworkInfo network) {
        ConnectivityManager manager = app.getSystemService(ConnectivityManager.class);
        NetworkInfo before = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(network);
        return before;
    }

    private Intent tap(SplashActivity splash, int id) {
        splash.findViewById(id).performClick();
        // Each call consumes the intent it returns, so consecutive taps each see only their own
        // launch.
        return shadowOf(splash).getNextStartedActivity();
    }

    private void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idling runs whatever the click posted, such as dismissing the dialog or starting an
        // activity, before the test checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void keepData() {
        // Marks this version as already run and today as the last update day. Under these two
        // conditions start-up keeps its cached data, as the cache-clearing test shows by breaking
        // each one in turn.
        AppUtils.putBoolean(app, AppConstants.updateVersionKeyPrefix + AppUtils.getVersionCode(app), false);
        AppUtils.putString(app, "last_user_update", AppUtils.formatDate(System.currentTimeMillis(), "dd-MM-yyyy"));
    }

    private int settingsBanners() {
        // A freshly built settings screen whose ad container's child count tells whether a banner
        // was added: 0 for none, 1 for one.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return ((ViewGroup) settings.findViewById(R.id.lay_add_display)).getChildCount();
    }

    private String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    @Test
    public void startUpFetchesAndAppliesTheAppData() throws Exception {
        TestServer.start();
        SplashActivity splash = open();
        RecyclerView moreApps = splash.findViewById(R.id.list_more_apps);
        // A short idle lets the activity post its fetch. The poll then lets real time pass until
        // the answer fills the more-apps list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        TestServer.waitFor(() -> moreApps.getAdapter().getItemCount() > 0);
        assertFalse(AppUtils.getString(app, AppConstants.fcmTokenKey, "").isEmpty());
        assertTrue(AppUtils.getString(app, "meta_data", "").contains("shayari_categoryDatas"));
        // These values mirror the stub server's data: add_data 4, two more-apps entries and a
        // visible video button.
        assertEquals(4, AppUtils.getInt(app, "add_data", 0));
        assertEquals(2, moreApps.getAdapter().getItemCount());
        assertTrue(splash.findViewById(R.id.img_video_ads).isShown());
    }

    @Test
    public void offlineWithoutCacheAlertsAndRetriesOnReturn() throws Exception {
        // Offline with no cached answer, start-up shows the no-connection dialog. The previous
        // network is kept for the retry.
        NetworkInfo online = setNetwork(null);
        SplashActivity splash = open();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(splash.getString(R.string.msg_connection_not_available), dialogText(android.R.id.message));
        // The neutral button opens wireless settings for a result, and coming back from there is
        // what triggers the retry.
        press(DialogInterface.BUTTON_NEUTRAL);
        Intent settings = shadowOf(splash).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, settings.getAction());

        TestServer.start();
        setNetwork(online);
        // Returning from settings makes home retry even though the result is cancelled. With the
        // server up and the network back, the answer is cached under last_responce_data.
        shadowOf(splash).receiveResult(settings, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        TestServer.waitFor(() -> !AppUtils.getString(app, "last_responce_data", "").isEmpty());
        assertFalse(AppUtils.getString(app, "last_responce_data", "").isEmpty());
    }

    @Test
    public void offlineWithCacheAppliesIt() {
        keepData();
        // A cached answer holding one more-apps entry, which must be shown without a dialog even
        // though the device is offline.
        AppUtils.putString(app, "last_responce_data", "{\"statuscode\":1,\"more_apps\":[{\"app_name\":\"A\",\"package_name\":\"a.b\"}]}");
        setNetwork(null);
        SplashActivity splash = open();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1, ((RecyclerView) splash.findViewById(R.id.list_more_apps)).getAdapter().getItemCount());
        assertTrue(ShadowDialog.getLatestDialog() == null);
    }

    @Test
    public void firstRunOfAVersionAndStaleDaysClearTheCache() throws Exception {
        // The flag key is the prefix plus this build's version code. It is absent at first, so
        // reading it with a default of true tells whether start-up has written false.
        String versionFlag = AppConstants.updateVersionKeyPrefix + AppUtils.getVersionCode(app);
        File pack = new File(app.getFilesDir(), "Directory/601/a.png");
        pack.getParentFile().mkdirs();
        pack.createNewFile();
        AppUtils.putString(app, "device_id", "device-1");
        AppUtils.putString(app, "meta_data", "{}");
        // First open of this version wipes the pack folder and meta_data but keeps device_id, then
        // sets the version flag to false.
        open();
        assertFalse(pack.getParentFile().exists());
        assertEquals("", AppUtils.getString(app, "meta_data", ""));
        assertEquals("device-1", AppUtils.getString(app, "device_id", ""));
        assertFalse(AppUtils.getBoolean(app, versionFlag, true));

        AppUtils.putString(app, "meta_data", "{}");
        // A second open on the same version and day leaves meta_data untouched.
        open();
        assertEquals("{}", AppUtils.getString(app, "meta_data", ""));
        // Moving the last update day back by 3 × 86400000 ms, three days, is enough for the next
        // open to clear meta_data again.
        AppUtils.putString(app, "last_user_update", AppUtils.formatDate(System.currentTimeMillis() - 3 * 86400000L, "dd-MM-yyyy"));
        open();
        assertEquals("", AppUtils.getString(app, "meta_data", ""));
    }

    @Test
    public void menuButtonsOpenTheirScreensAndApps() {
        SplashActivity splash = open();
        assertEquals(MyShayariActivity.class.getName(), tap(splash, R.id.img_lets_start).getComponent().getClassName());
        assertEquals(SettingActivity.class.getName(), tap(splash, R.id.img_settings).getComponent().getClassName());
        Intent web = tap(splash, R.id.txt_privacy_policy);
        // The privacy link points at port 8710 on localhost, the port TestServer starts its stub
        // server on.
        assertEquals("http://localhost:8710/privacy_policy.html", web.getStringExtra("web_url"));

        Intent share = tap(splash, R.id.img_share);
        // Share wraps its SEND intent in a chooser, so the inner intent is read from EXTRA_INTENT,
        // whereas feedback starts SEND directly to the developer address.
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        Intent feedback = tap(splash, R.id.img_feedback);
        assertEquals(Intent.ACTION_SEND, feedback.getAction());
        assertEquals(splash.getString(R.string.developer_email), feedback.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        tap(splash, R.id.img_share_facebook);
        // No Facebook package is installed in the test package manager, so the tap only toasts.
        assertEquals(splash.getString(R.string.msg_install_application_first), ShadowToast.getTextOfLatestToast());

        tap(splash, R.id.img_rate);
        Dialog rate = ShadowDialog.getLatestDialog();
        // The negative button just closes the rate dialog. The positive one opens the store page
        // for this app's package.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(rate.isShowing());
        tap(splash, R.id.img_rate);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(splash).getNextStartedActivity().getDataString());
    }

    @Test
    public void watchVideoRewardsOrSaysThereIsNone() throws Exception {
        keepData();
        AppUtils.putString(app, AppConstants.fcmTokenKey, "token");
        // A last answer from one second ago plus a token and today's date keep start-up on this
        // cached answer. That answer turns on a rewarded video with a 600000 ms interval.
        AppUtils.putString(app, "last_responce_update_date", "" + (System.currentTimeMillis() - 1000));
        AppUtils.putString(app, "last_responce_data", "{\"statuscode\":1,\"add_data\":4,\"check_google_rewarded_video_ad\":true,"
                + "\"google_rewarded_video_ad_id\":\"ca-app-pub-1/2\",\"rewarded_video_ad_impressions_interval\":600000}");
        SplashActivity splash = open();
        tap(splash, R.id.img_video_ads);
        press(DialogInterface.BUTTON_POSITIVE);
        // Once the reward is earned, its interval is stored under the _temp key. Polling with real
        // time lets the ad load and finish.
        TestServer.waitFor(() -> AppUtils.getLong(app, "rewarded_video_ad_impressions_interval_temp", 0) > 0);
        assertEquals(600000, AppUtils.getLong(app, "rewarded_video_ad_impressions_interval_temp", 0));
        // A screen opened in the earned time shows no banner; one opened after it does.
        assertEquals(0, settingsBanners());
        // Moving the previous load back by the full 600000 ms ends the ad-free span, so the next
        // settings screen shows one banner.
        AppUtils.putLong(app, "rewarded_video_ad_previous_load_add_timemills", System.currentTimeMillis() - 600000);
        assertEquals(1, settingsBanners());

        // With this ad id the load ends in the no-video toast instead of a reward.
        AppUtils.putString(app, "google_rewarded_video_ad_id", "unfilled");
        tap(splash, R.id.img_video_ads);
        press(DialogInterface.BUTTON_POSITIVE);
        TestServer.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(splash.getString(R.string.msg_no_video_desc), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backTwiceExits() {
        SplashActivity splash = open();
        // The first back press only toasts and keeps the activity. The second finishes it with
        // RESULT_OK.
        splash.onBackPressed();
        assertEquals(splash.getString(R.string.exit_msg), ShadowToast.getTextOfLatestToast());
        assertFalse(splash.isFinishing());
        splash.onBackPressed();
        assertTrue(splash.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(splash).getResultCode());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pickedContentThatIsNoPictureSaysSoAndOpensNoCrop() {
        Uri content = Uri.parse("content://media/external/images/media/7");
        shadowOf(app.getContentResolver()).registerInputStream(content, new ByteArrayInputStream("no picture".getBytes()));
        // Null from the pick helper means no crop screen was started for the non-image content.
        assertNull(CropActivityTest.pick(open(), R.id.img_gallery, content));
        assertEquals(app.getString(R.string.msg_picture_not_exist_in_memory_card), ShadowToast.getTextOfLatestToast());
    }
}
