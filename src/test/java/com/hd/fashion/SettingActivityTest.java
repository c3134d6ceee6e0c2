/*
 * Exercises SettingActivity, WebViewActivity and NotificationActivity under Robolectric by
 * clicking their views. The tests then read back the intents those screens start, along with
 * dialogs, toasts and stored preferences. tap is the shared step: it clicks, runs pending
 * main-looper work, then pops the next started activity, which is null when none was started.
 * Offline cases are made by clearing the active network on the ConnectivityManager shadow, and
 * that holds for the rest of the test. notify builds a NotificationActivity with an optional
 * app_url and expects it to finish straight away.
 */
package com.hd.fashion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.objects.ShayariData;
import com.hd.fashion.ads.AppUtils;
import com.hd.fashion.database.FavouriteStore;
import com.pixel.shayarionmyphoto.writetextonphoto.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/**
 * The settings, web page and notification screens.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Intent tap(SettingActivity settings, int id) {
        settings.findViewById(id).performClick();
        // Idling the main looper runs anything the click posted, so a start made from posted work
        // is recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(settings).getNextStartedActivity();
    }

    @Test
    public void rowsOpenTheirPagesAndApps() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Each row is checked by one field of its intent: the web_url extra for privacy, a market
        // search uri for more apps, a chooser wrapping ACTION_SEND for tell-a-friend, and the
        // developer email as first recipient for feedback.
        assertEquals(AppLinksUrl.PRIVACY, tap(settings, R.id.lay_privacy_policy).getStringExtra("web_url"));
        assertTrue(tap(settings, R.id.lay_more_from_us).getDataString().startsWith("market://search?q=pub:"));
        assertEquals(Intent.ACTION_SEND, ((Intent) tap(settings, R.id.lay_tell_a_friend).getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        Intent feedback = tap(settings, R.id.lay_feedback);
        assertEquals(settings.getString(R.string.developer_email), feedback.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // With no active network, the more-apps row starts nothing and shows a dialog whose
        // message is msg_connection_not_available.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertNull(tap(settings, R.id.lay_more_from_us));
        assertEquals(settings.getString(R.string.msg_connection_not_available),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        // The cancel image closes the screen.
        settings.findViewById(R.id.img_cancel).performClick();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void clearCacheEmptiesPacksFavouritesAndRestartsTheDayCount() throws Exception {
        // A file under Directory/601 in the app's files and a favourite with story_id 7 give
        // clearing something to remove in both places.
        File pack = new File(app.getFilesDir(), "Directory/601/a.png");
        pack.getParentFile().mkdirs();
        pack.createNewFile();
        ShayariData shayari = new ShayariData();
        shayari.story_id = "7";
        new FavouriteStore(app).addFavourite(shayari);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        tap(settings, R.id.lay_clear_cache);
        assertFalse(new File(app.getFilesDir(), "Directory").exists());
        assertFalse(new FavouriteStore(app).isFavourite(shayari));
        // After clearing, last_user_update holds today's date in dd-MM-yyyy form.
        assertEquals(AppUtils.formatDate(System.currentTimeMillis(), "dd-MM-yyyy"), AppUtils.getString(app, "last_user_update", ""));
        assertEquals(settings.getString(R.string.message_cache_cleared), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void notificationChoiceIsStoredAndShownNextTime() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        tap(settings, R.id.lay_notification);
        ListView rows = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // With nothing stored, row 1 is checked. Picking row 0 writes send_push as false; the true
        // default given to getBoolean would show through if nothing were written. Reopening then
        // checks row 0.
        assertEquals(1, rows.getCheckedItemPosition());
        shadowOf(rows).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AppUtils.getBoolean(app, "send_push", true));
        tap(settings, R.id.lay_notification);
        assertEquals(0, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCheckedItemPosition());
    }

    @Test
    public void webPageLoadsOnlineRetriesAfterTheAlertAndGoesBackInHistory() {
        Intent intent = new Intent(app, WebViewActivity.class).putExtra("web_url", AppLinksUrl.PRIVACY);
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView webView = page.findViewById(R.id.webview);
        // Online, the page loads the web_url extra at once, and the client's start and finish
        // callbacks show and hide the progress bar.
        assertEquals(AppLinksUrl.PRIVACY, shadowOf(webView).getLastLoadedUrl());
        shadowOf(webView).getWebViewClient().onPageStarted(webView, AppLinksUrl.PRIVACY, null);
        assertEquals(View.VISIBLE, page.findViewById(R.id.progressBar).getVisibility());
        shadowOf(webView).getWebViewClient().onPageFinished(webView, AppLinksUrl.PRIVACY);
        assertEquals(View.GONE, page.findViewById(R.id.progressBar).getVisibility());
        // With history available, back calls goBack on the WebView once, and the activity stays
        // open.
        shadowOf(webView).setCanGoBack(true);
        page.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(page.isFinishing());

        // Offline, nothing loads and an alert appears. Its neutral button starts another activity.
        // Once that returns RESULT_CANCELED, the page loads the url within a second of main-looper
        // time.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        WebViewActivity offline = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView offlineView = offline.findViewById(R.id.webview);
        assertNull(shadowOf(offlineView).getLastLoadedUrl());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(offline).receiveResult(shadowOf(offline).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(AppLinksUrl.PRIVACY, shadowOf(offlineView).getLastLoadedUrl());
    }

    private Intent notify(String appUrl) {
        Intent intent = new Intent(app, NotificationActivity.class);
        // A null appUrl leaves the extra out entirely; that is the case in which nothing is
        // started.
        if (appUrl != null) {
            intent.putExtra("app_url", appUrl);
        }
        NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class, intent).setup().get();
        assertTrue(screen.isFinishing());
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void notificationOpensTheAppItsListingOrTheLink() {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.installed";
        shadowOf(app.getPackageManager()).installPackage(installed);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(installed.packageName);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(launch, new android.content.pm.ResolveInfo() {{
            activityInfo = new android.content.pm.ActivityInfo();
            activityInfo.packageName = installed.packageName;
            activityInfo.name = "Main";
        }});
        assertEquals(installed.packageName, notify("https://play.google.com/store/apps/details?id=com.example.installed").getComponent().getPackageName());
        assertEquals(Uri.parse("market://details?id=com.example.missing"), notify("https://play.google.com/store/apps/details?id=com.example.missing").getData());
        assertEquals(Uri.parse("https://example.com/news"), notify("https://example.com/news").getData());
        assertNull(notify(null));
    }

    /**
     * Local copy of the privacy url; the tests compare it with the extra the settings row sends
     * and with the url the WebView loads.
     */
    private static class AppLinksUrl {
        static final String PRIVACY = "http://localhost:8710/privacy_policy.html";
    }
}
