/*
 * Drives the backgrounds gallery under Robolectric from both screens that open it: home, once it
 * has fetched its app data from the stub server, and the editor. Each test clicks a caller's
 * button and builds the started intent into a live gallery. It then replays the finished gallery's
 * result into the caller with receiveResult, so it can check how the caller reacts: by starting
 * the editor or by setting a new background. Pictures come from a pack written straight into app
 * files under Directory/501, from the download screen the gallery starts itself, or from a picked
 * and cropped photo.
 */
package com.hd.fashion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * The backgrounds gallery, from home and from the editor.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CropActivityTest.Scanner.class)
public class ShayariGalleryActivityTest {
    /**
     * Used by every helper for preferences, files, the content resolver and permission shadows.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void allowPictures() {
        // Granted before each test so picking and reading pictures is never held up by a
        // permission check.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
    }

    /**
     * Home after its app data (meta_data) came from the server.
     */
    private SplashActivity home() throws Exception {
        TestServer.start();
        SplashActivity splash = CropActivityTest.home();
        // Polls the stored meta_data until it includes the gallery's section, so the gallery
        // opened next has its categories to show.
        CropActivityTest.waitFor(() -> AppUtils.getString(app, "meta_data", "").contains("shayari_gallery"));
        return splash;
    }

    private ShayariGalleryActivity open(Activity caller, int button) {
        // The click only records an intent; idling lets any posted work run before that intent is
        // taken.
        caller.findViewById(button).performClick();
        CropActivityTest.idle();
        // Taking the intent consumes it, so a later lookup on the same caller sees only activities
        // started after this one.
        Intent intent = shadowOf(caller).getNextStartedActivity();
        // Built from the caller's own intent, so the gallery receives exactly the extras that
        // caller sent, which decide whether a pick goes to a new editor or back to an open one.
        return Robolectric.buildActivity(ShayariGalleryActivity.class, intent).setup().get();
    }

    /**
     * A stored pack of one green picture for the gallery's first category.
     */
    private String storePack() throws Exception {
        // Folder 501 is the id the download request names in the first test, and a file stored
        // there shows up as the first grid item.
        File file = new File(app.getFilesDir(), "Directory/501/green.png");
        file.getParentFile().mkdirs();
        // A 30 by 20 all-green bitmap, so reading a single pixel later proves which picture became
        // the editor's background.
        Bitmap bitmap = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // This absolute path is what the gallery returns as shayari_gallery_path and what the
        // editor intent carries as image_path.
        return file.getAbsolutePath();
    }

    private static RecyclerView grid(Activity gallery) {
        RecyclerView grid = gallery.findViewById(R.id.list_shayari_gallery);
        // Idled after the lookup so the adapter's pending binds and loads have run before callers
        // count items or tap children.
        CropActivityTest.idle();
        return grid;
    }

    /**
     * Hands the finished gallery's answer to the screen that opened it.
     */
    private static void answer(Activity caller, Activity gallery) {
        assertTrue(gallery.isFinishing());
        // Uses the gallery's own launch intent as the request, which matches what the caller
        // started, so the caller's result handler runs as if the gallery had returned normally.
        shadowOf(caller).receiveResult(gallery.getIntent(), shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        CropActivityTest.idle();
    }

    @Test
    public void stripFromMetaDataDownloadsAMissingPackAndShowsAStoredOneAtOnce() throws Exception {
        SplashActivity splash = home();
        ShayariGalleryActivity gallery = open(splash, R.id.img_backgrounds);
        RecyclerView strip = gallery.findViewById(R.id.list_shayari_gallery_category);
        RecyclerView grid = grid(gallery);
        // Two categories come from meta_data. The grid is still empty because no pack is stored
        // for the first one yet.
        assertEquals(2, strip.getAdapter().getItemCount());
        assertEquals("Aasmaan", ((TextView) strip.getChildAt(1)).getText().toString());
        assertEquals(0, grid.getAdapter().getItemCount());

        // With its pack missing, the gallery itself starts the download screen and passes the
        // category list as JSON that includes id 501.
        Intent download = shadowOf(gallery).getNextStartedActivity();
        assertTrue(download.getStringExtra("Directory_Category_Data").contains("\"501\""));
        Robolectric.buildActivity(DownloadDirectoryActivity.class, download).setup();
        // Running the download fills the folder, and the first gallery's grid then reaches 2
        // pictures without being reopened.
        CropActivityTest.waitFor(() -> grid.getAdapter().getItemCount() == 2);
        assertEquals(2, grid.getAdapter().getItemCount());

        // A second open finds the stored pack: the grid is full at once and no download is
        // started.
        ShayariGalleryActivity again = open(splash, R.id.img_backgrounds);
        assertEquals(2, grid(again).getAdapter().getItemCount());
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void aTappedPictureOpensTheEditorOrBecomesItsBackground() throws Exception {
        SplashActivity splash = home();
        String picture = storePack();
        ShayariGalleryActivity gallery = open(splash, R.id.img_backgrounds);
        grid(gallery).getChildAt(0).performClick();
        CropActivityTest.idle();
        // Tapping the first picture finishes the gallery with its stored path, and home answers by
        // starting the editor with that path.
        assertEquals(picture, shadowOf(gallery).getResultIntent().getStringExtra("shayari_gallery_path"));
        answer(splash, gallery);
        Intent editorIntent = shadowOf(splash).getNextStartedActivity();
        assertEquals(picture, editorIntent.getStringExtra("image_path"));

        MainActivity editor = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        // In the editor the add-photo button opens the same gallery. There the tapped picture is
        // returned into the open editor instead of starting a new one.
        ShayariGalleryActivity fromEditor = open(editor, R.id.img_add_phoho);
        grid(fromEditor).getChildAt(0).performClick();
        CropActivityTest.idle();
        answer(editor, fromEditor);
        ImageView background = editor.findViewById(R.id.img_bg);
        // The background is decoded asynchronously, so the test polls until the view holds a
        // bitmap whose first pixel is green.
        CropActivityTest.waitFor(() -> background.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) background.getDrawable()).getBitmap().getPixel(0, 0) == Color.GREEN);
        assertEquals(Color.GREEN, ((BitmapDrawable) background.getDrawable()).getBitmap().getPixel(0, 0));
    }

    @Test
    public void addPhotoCropsThePickAndReturnsIt() throws Exception {
        SplashActivity splash = home();
        storePack();
        ShayariGalleryActivity gallery = open(splash, R.id.img_backgrounds);
        // A file URI for a file that does not exist gives no crop intent and the not-in-memory
        // toast.
        assertNull(CropActivityTest.pick(gallery, R.id.img_add_phoho, Uri.fromFile(new File(app.getCacheDir(), "gone.png"))));
        assertEquals(app.getString(R.string.msg_picture_not_exist_in_memory_card), ShadowToast.getTextOfLatestToast());

        Intent cropIntent = CropActivityTest.pick(gallery, R.id.img_add_phoho, Uri.fromFile(CropActivityTest.picture("own.png")));
        // The crop helper finishes the crop and returns its output path, which the gallery passes
        // back to home and home forwards to the editor as crop_path.
        String cropPath = CropActivityTest.finishCrop(gallery, cropIntent, CropActivityTest.openCrop(cropIntent));
        answer(splash, gallery);
        Intent editorIntent = shadowOf(splash).getNextStartedActivity();
        assertEquals(cropPath, editorIntent.getStringExtra("crop_path"));
    }

    @Test
    public void addPhotoOfContentThatIsNoPictureSaysSo() throws Exception {
        SplashActivity splash = home();
        storePack();
        ShayariGalleryActivity gallery = open(splash, R.id.img_backgrounds);
        Uri content = Uri.parse("content://media/external/images/media/8");
        // Bytes that are readable but not an image must be refused the same way as a missing file.
        shadowOf(app.getContentResolver()).registerInputStream(content, new ByteArrayInputStream("no picture".getBytes()));
        assertNull(CropActivityTest.pick(gallery, R.id.img_add_phoho, content));
        assertEquals(app.getString(R.string.msg_picture_not_exist_in_memory_card), ShadowToast.getTextOfLatestToast());
    }
}
