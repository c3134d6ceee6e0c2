/*
 * Tests ShareActivity opened with an image_uri extra that points at a PNG saved in the album
 * folder. ScannerThatAnswers replaces the media scanner and reports every path from a new thread
 * with a null uri. Because of that thread, the helpers wait for started activities and toasts
 * instead of checking right after a click. One test walks the share buttons and the done button;
 * the other checks that back hands the same path back with RESULT_CANCELED.
 */
package com.hd.fashion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import com.hd.fashion.ads.AppUtils;
import com.pixel.shayarionmyphoto.writetextonphoto.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The share screen as the editor opens it after a save.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShareActivityTest.ScannerThatAnswers.class)
public class ShareActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The device's media scanner: it reports each file as scanned, without a content uri, from a
     * thread of its own.
     */
    @Implements(MediaScannerConnection.class)
    public static class ScannerThatAnswers {
        /**
         * Unlike the album test's scanner, this one reports every path, in order, all on one new
         * thread.
         */
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] types,
                                       MediaScannerConnection.OnScanCompletedListener listener) {
            new Thread(() -> {
                for (String path : paths) {
                    listener.onScanCompleted(path, null);
                }
            }).start();
        }
    }

    /** As on a device, the shared Pictures folder is inside the external storage. */
    @Before
    public void picturesInsideExternalStorage() {
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
    }

    /**
     * MainActivityTest.settle(100) is called after setup, so the preview is in place before the
     * tests read it.
     */
    private ShareActivity open(String path) throws Exception {
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class,
                new Intent(app, ShareActivity.class).putExtra("image_uri", path)).setup().get();
        MainActivityTest.settle(100);
        return share;
    }

    private static Intent sent(ShareActivity share) throws InterruptedException {
        // Peeks first so that waiting does not consume the intent, then takes it.
        TestServer.waitFor(() -> shadowOf(share).peekNextStartedActivity() != null);
        return shadowOf(share).getNextStartedActivity();
    }

    @Test
    public void previewsTheSavedPictureSharesItToAnAppOrAnyAppAndIsDone() throws Exception {
        // MainActivityTest.png writes a 60 by 40 PNG filled with one colour into the album folder,
        // and its path becomes the image_uri extra.
        String saved = MainActivityTest.png(new File(AppUtils.getAlbumDirectory(app), "saved.png"), 60, 40, 0xFF3F51B5).getPath();
        ShareActivity share = open(saved);
        assertNotNull(((ImageView) share.findViewById(R.id.shareImageView)).getDrawable());

        // Before WhatsApp is installed, the button only toasts and starts nothing. After
        // installPackage, it sends image/png aimed at com.whatsapp, with a stream uri ending in
        // the file name.
        share.findViewById(R.id.lay_share_whatup).performClick();
        assertEquals(share.getString(R.string.msg_install_application_first), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(share).getNextStartedActivity());

        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(app.getPackageManager()).installPackage(whatsapp);
        share.findViewById(R.id.lay_share_whatup).performClick();
        Intent sent = sent(share);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.whatsapp", sent.getPackage());
        assertEquals("image/png", sent.getType());
        assertTrue(((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).toString().endsWith("saved.png"));

        // The other-apps button sends with no package set, copies a non-empty caption to the
        // clipboard and toasts msg_caption_copied.
        share.findViewById(R.id.lay_share_other).performClick();
        sent = sent(share);
        assertNull(sent.getPackage());
        assertNotNull(sent.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(share.getString(R.string.msg_caption_copied), ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().length() > 0);

        // From here on, starting an activity that nothing resolves throws, and the app reports the
        // failure with msg_fail_to_load_image.
        shadowOf(app).checkActivities(true);
        share.findViewById(R.id.lay_share_whatup).performClick();
        String failed = share.getString(R.string.msg_fail_to_load_image);
        TestServer.waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(failed, ShadowToast.getTextOfLatestToast());

        // Done finishes the screen with RESULT_OK.
        share.findViewById(R.id.img_share_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());
        assertTrue(share.isFinishing());
    }

    @Test
    public void backWithoutSharingHandsThePictureBackToTheEditor() throws Exception {
        String saved = MainActivityTest.png(new File(AppUtils.getAlbumDirectory(app), "kept.png"), 60, 40, 0xFF3F51B5).getPath();
        ShareActivity share = open(saved);
        // Back finishes with RESULT_CANCELED instead and returns the same path under image_uri, so
        // the editor gets its picture back.
        share.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(share).getResultCode());
        assertEquals(saved, shadowOf(share).getResultIntent().getStringExtra("image_uri"));
    }
}
