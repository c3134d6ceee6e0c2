/*
 * Drives the album screen end to end under Robolectric. Before each test, one small JPEG is
 * written into the folder that AppUtils.getAlbumDirectory returns. The album is then reached the
 * way a user reaches it: the test clicks the home screen's img_my_work button and replays the
 * intent that click started. openAlbum waits until the list has rows or the empty view shows. row
 * lays the list out so its first child exists. sharedIntent waits for an activity start.
 * ScannerShadow replaces the media scanner for every test here and answers on a new thread, which
 * is why these waits are needed. The tests cover listing and the empty state, the share buttons,
 * the set-as chooser, and deleting with confirmation.
 */
package com.hd.fashion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

/**
 * The album reached from the home screen's "my work" button, after the editor saved a
 * picture in the album folder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MyAlbumActivityTest.ScannerShadow.class)
public class MyAlbumActivityTest {
    /**
     * Application that Robolectric creates for each test; permissions, package manager entries and
     * the clipboard are set and read through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The JPEG that savePicture writes; the tests delete it or check it, and the delete test calls
     * savePicture again to recreate it.
     */
    private File picture;

    /**
     * The device's media scanner answers each scan from a thread of its own; with no media store
     * entry it gives no uri.
     */
    @Implements(MediaScannerConnection.class)
    public static class ScannerShadow {
        /**
         * Reports only paths[0], with a null uri, so a scan of several paths gets one answer. The
         * callback runs on a new thread, so its effects appear only after the click returns and
         * must be waited for.
         */
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] types,
                                       MediaScannerConnection.OnScanCompletedListener callback) {
            // A null listener means nothing is reported and no thread is started.
            if (callback != null) {
                new Thread(() -> callback.onScanCompleted(paths[0], null)).start();
            }
        }
    }

    /**
     * Also called directly near the end of the delete test, to put the picture back after it was
     * removed.
     */
    @Before
    public void savePicture() throws Exception {
        // Grants both the newer image permission and the older storage pair, so the album can read
        // the folder whichever permission set applies.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // One storage root for the shared folders, as on a device (the host keeps two), and the
        // file provider's roots read anew for it.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // Uses the same folder the app lists. mkdirs creates it on the first run, and the
        // assertion fails setup if the folder is neither already a directory nor creatable.
        File dir = AppUtils.getAlbumDirectory(app);
        assertTrue(dir.isDirectory() || dir.mkdirs());
        picture = new File(dir, "Shayari On My Photo_1700000000.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A blank 40 by 30 bitmap compressed as JPEG at quality 90 gives a real, decodable
            // file, so the details view has an image to draw.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /**
     * SplashActivity starts the album for a result, and that same intent, with whatever extras it
     * carries, is used to build MyAlbumActivity.
     */
    private MyAlbumActivity openAlbum() throws InterruptedException {
        SplashActivity home = Robolectric.buildActivity(SplashActivity.class).setup().get();
        home.findViewById(R.id.img_my_work).performClick();
        Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
        MyAlbumActivity album = Robolectric.buildActivity(MyAlbumActivity.class, intent).setup().get();
        // Loading counts as done when either the list has rows or imgNoMedia is visible, so the
        // same helper also serves the empty case after the picture is deleted.
        TestServer.waitFor(() -> list(album).getAdapter().getItemCount() > 0
                || album.findViewById(R.id.imgNoMedia).getVisibility() == View.VISIBLE);
        return album;
    }

    private static RecyclerView list(MyAlbumActivity album) {
        return album.findViewById(R.id.list_my_album);
    }

    private static View row(MyAlbumActivity album, int id) {
        RecyclerView list = list(album);
        // Measuring and laying the list out in a 480 by 800 box makes RecyclerView bind its rows;
        // without it the list has no children in a unit test.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        // Only the first row is reached, which is the single saved picture.
        return list.getChildAt(0).findViewById(id);
    }

    private Intent sharedIntent(MyAlbumActivity album) throws InterruptedException {
        // Peeks first so that waiting does not consume the intent, then takes it.
        TestServer.waitFor(() -> shadowOf(album).peekNextStartedActivityForResult() != null);
        return shadowOf(album).getNextStartedActivityForResult().intent;
    }

    @Test
    public void listsTheSavedPicturesOrTheEmptyViewAndOpensOneInDetails() throws Exception {
        MyAlbumActivity album = openAlbum();
        assertEquals(1, list(album).getAdapter().getItemCount());
        assertEquals(View.GONE, album.findViewById(R.id.imgNoMedia).getVisibility());

        // Tapping the row opens the details view; the wait covers both shareImageView appearing
        // and its image getting a drawable.
        row(album, R.id.lay_my_ideas).performClick();
        TestServer.waitFor(() -> album.findViewById(R.id.shareImageView) != null
                && ((ImageView) album.findViewById(R.id.shareImageView)).getDrawable() != null);
        assertNotNull(((ImageView) album.findViewById(R.id.shareImageView)).getDrawable());

        // Deleting the file and opening a fresh album checks the empty state: no rows and
        // imgNoMedia visible.
        assertTrue(picture.delete());
        MyAlbumActivity empty = openAlbum();
        assertEquals(0, list(empty).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, empty.findViewById(R.id.imgNoMedia).getVisibility());
    }

    @Test
    public void sharesToAnyAppOrAnInstalledOneWithTheCaptionCopied() throws Exception {
        MyAlbumActivity album = openAlbum();
        // The generic share button: the stream is a file-provider uri under the app's package
        // authority, and the caption put in EXTRA_TEXT is also copied to the clipboard, followed
        // by a toast.
        row(album, R.id.img_share).performClick();
        Intent send = sharedIntent(album);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(uri.toString().startsWith("content://" + app.getPackageName() + ".provider/"));
        String caption = ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip()
                .getItemAt(0).getText().toString();
        assertEquals(send.getStringExtra(Intent.EXTRA_TEXT), caption);
        assertTrue(caption.contains(app.getString(R.string.app_name)));
        assertEquals(app.getString(R.string.msg_caption_copied), ShadowToast.getTextOfLatestToast());

        // No package for this button is installed yet, so it only toasts. Installing
        // com.instagram.android then lets the Instagram button start a send aimed at that package.
        row(album, R.id.img_share_whatup).performClick();
        assertEquals(app.getString(R.string.msg_install_application_first), ShadowToast.getTextOfLatestToast());
        PackageInfo instagram = new PackageInfo();
        instagram.packageName = "com.instagram.android";
        shadowOf(app.getPackageManager()).installPackage(instagram);
        row(album, R.id.img_share_instagram).performClick();
        assertEquals("com.instagram.android", sharedIntent(album).getPackage());
        // With checkActivities(true), starting an activity that nothing resolves throws. The next
        // Instagram share therefore fails, and the app shows msg_fail_to_load_image.
        shadowOf(app).checkActivities(true);
        row(album, R.id.img_share_instagram).performClick();
        String failed = app.getString(R.string.msg_fail_to_load_image);
        TestServer.waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(failed, ShadowToast.getTextOfLatestToast());

        // In the details view, nothing is installed for the Facebook button, so it gives the
        // install-first toast.
        row(album, R.id.lay_my_ideas).performClick();
        TestServer.waitFor(() -> album.findViewById(R.id.lay_share_facebook) != null);
        album.findViewById(R.id.lay_share_facebook).performClick();
        assertEquals(app.getString(R.string.msg_install_application_first), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void setsThePictureAsWallpaperThroughTheSetAsChooser() throws Exception {
        ComponentName wallpapers = new ComponentName("com.android.wallpaper", "SetWallpaperActivity");
        IntentFilter takesPictures = new IntentFilter(Intent.ACTION_ATTACH_DATA);
        takesPictures.addCategory(Intent.CATEGORY_DEFAULT);
        takesPictures.addDataType("image/*");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(wallpapers);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(wallpapers, takesPictures);
        MyAlbumActivity album = openAlbum();
        row(album, R.id.img_setimageas).performClick();
        Intent started = sharedIntent(album);
        // The ATTACH_DATA intent arrives wrapped in a chooser; the inner intent carries type
        // image/jpg and the picture uri as its data.
        assertEquals(Intent.ACTION_CHOOSER, started.getAction());
        Intent attach = started.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("image/jpg", attach.getType());
        assertNotNull(attach.getData());
    }

    @Test
    public void deletesAfterTheConfirmationAndTheListNoLongerHoldsIt() throws Exception {
        MyAlbumActivity album = openAlbum();
        // img_download opens the delete confirmation; the negative button must leave the file in
        // place.
        row(album, R.id.img_download).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(picture.isFile());

        row(album, R.id.img_download).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The list is waited on until it empties before the file and the empty view are checked.
        TestServer.waitFor(() -> list(album).getAdapter().getItemCount() == 0);
        assertFalse(picture.exists());
        assertEquals(0, list(album).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, album.findViewById(R.id.imgNoMedia).getVisibility());

        // Puts the picture back and deletes it again from the details view, checking that path too
        // and that the album stays open afterwards.
        savePicture();
        MyAlbumActivity again = openAlbum();
        row(again, R.id.lay_my_ideas).performClick();
        TestServer.waitFor(() -> again.findViewById(R.id.lay_share_delete) != null);
        again.findViewById(R.id.lay_share_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.waitFor(() -> again.findViewById(R.id.imgNoMedia) != null
                && again.findViewById(R.id.imgNoMedia).getVisibility() == View.VISIBLE);
        assertFalse(picture.exists());
        assertFalse(again.isFinishing());
        assertEquals(0, list(again).getAdapter().getItemCount());
    }
}
