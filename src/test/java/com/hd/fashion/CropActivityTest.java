/*
 * Walks the path from the home screen's gallery button through the system picker into CropActivity
 * and back, with Robolectric standing in for the device. Helpers build a two-colour picture,
 * answer the picker, open the crop screen and wait until its cropped bitmap exists. Further
 * helpers press Done and deliver the result to the caller, which is expected to start
 * MainActivity. Because loading and saving finish asynchronously, waitFor alternates real sleeps
 * with advancing the main looper. The tests cover crop ratios and rotation, content without a file
 * path, a missing file and backing out of the crop.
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
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.isseiaoki.simplecropview.CropImageView;
import com.pixel.shayarionmyphoto.writetextonphoto.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Home, gallery: pick a picture, crop it, and the editor opens with the crop.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CropActivityTest.Scanner.class)
public class CropActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The media scanner calls back as on a device, with the file's Uri.
     */
    @Implements(MediaScannerConnection.class)
    public static class Scanner {
        /**
         * Listed in the class's Config shadows, so it replaces the platform scanFile in every test
         * here; it reports only the first path and ignores the types.
         */
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] types, MediaScannerConnection.OnScanCompletedListener listener) {
            // With a null listener nothing is reported and nothing fails.
            if (listener != null) {
                listener.onScanCompleted(paths[0], Uri.fromFile(new File(paths[0])));
            }
        }
    }

    @Before
    public void allowPictures() {
        // Runs before each test, so pick can expect the first activity started to be the picker
        // rather than a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
    }

    /**
     * A 40x20 picture in the shared Pictures folder: left half red, right half blue.
     */
    static File picture(String name) throws Exception {
        // Placed under external storage so the screen receives a real file path, which it passes
        // on as image_uri.
        File file = new File(Environment.getExternalStorageDirectory(), "Pictures/" + name);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        // Fills blue first, then paints columns 0 to 19 red, giving a red left square and a blue
        // right square of 20x20 each.
        bitmap.eraseColor(Color.BLUE);
        for (int x = 0; x < 20; x++) {
            for (int y = 0; y < 20; y++) {
                bitmap.setPixel(x, y, Color.RED);
            }
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG at quality 100 is lossless, so the exact red and blue survive for the rotation
            // checks.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Taps the add/gallery button, answers the system picker with the Uri and returns what the
     * screen starts next.
     */
    static Intent pick(Activity screen, int button, Uri picked) {
        screen.findViewById(button).performClick();
        // Taking the picker intent off the queue here means the second getNextStartedActivity
        // returns only what the screen starts after the result.
        Intent picker = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
        // The screen may post its reaction, so the looper runs before the check; a null return
        // means the screen started nothing.
        idle();
        return shadowOf(screen).getNextStartedActivity();
    }

    static CropActivity openCrop(Intent intent) throws Exception {
        // Fails at once if the caller opened something other than the crop screen.
        assertEquals(CropActivity.class.getName(), intent.getComponent().getClassName());
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, intent).setup().get();
        CropImageView view = crop.findViewById(R.id.crop_image_view);
        // The cropped bitmap stays null until the picture has loaded into the view, so ratio and
        // rotation checks must wait for this.
        waitFor(() -> view.getCroppedBitmap() != null);
        return crop;
    }

    /**
     * Done: waits for the crop to be written and hands the result to the screen that asked.
     */
    static String finishCrop(Activity caller, Intent cropIntent, CropActivity crop) throws Exception {
        crop.findViewById(R.id.img_crop_done).performClick();
        // Done finishes the screen only after the crop is written, so waiting on isFinishing also
        // waits for the file.
        waitFor(crop::isFinishing);
        Intent result = shadowOf(crop).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        // The result goes back to the caller with the same intent that started the crop screen,
        // which is how the caller matches it to its request.
        shadowOf(caller).receiveResult(cropIntent, Activity.RESULT_OK, result);
        idle();
        return result.getStringExtra("crop_path");
    }

    static void idle() {
        // Advances the main looper's clock by 100 ms and runs everything posted for that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Lets time pass, for the app's clock and its threads, until done (ten seconds at most).
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 500 rounds of 20 ms make the ten seconds; if the condition never comes true the loop
        // simply ends and the caller's next assertion reports the failure.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
    }

    static SplashActivity home() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    private static Bitmap cropped(CropActivity crop) {
        return ((CropImageView) crop.findViewById(R.id.crop_image_view)).getCroppedBitmap();
    }

    @Test
    public void pickedFileIsCroppedByRatioAndRotationAndOpensTheEditor() throws Exception {
        SplashActivity splash = home();
        File file = picture("pick.png");
        Intent cropIntent = pick(splash, R.id.img_gallery, Uri.fromFile(file));
        assertEquals(file.getAbsolutePath(), cropIntent.getStringExtra("image_uri"));
        CropActivity crop = openCrop(cropIntent);

        // Each row holds a ratio button's id, then the ratio's width and height.
        int[][] ratios = {{R.id.lay_crop_4_3, 4, 3}, {R.id.lay_crop_3_4, 3, 4}, {R.id.lay_crop_16_9, 16, 9},
                {R.id.lay_crop_9_16, 9, 16}, {R.id.lay_crop_11, 1, 1}};
        for (int[] ratio : ratios) {
            crop.findViewById(ratio[0]).performClick();
            Bitmap frame = cropped(crop);
            // A tolerance of 0.1 lets a frame that is a pixel off still pass; for 4:3 the target
            // is 1.33, and a 27x20 frame gives 1.35.
            assertEquals((float) ratio[1] / ratio[2], (float) frame.getWidth() / frame.getHeight(), 0.1f);
        }
        // The last ratio pressed is 1:1, so its label shows the active colour, while the others,
        // such as 9:16, fall back to the normal one.
        assertEquals(crop.getColor(R.color.txt_crop_active), ((TextView) crop.findViewById(R.id.txt_crop_11)).getCurrentTextColor());
        assertEquals(crop.getColor(R.color.txt_crop_normal), ((TextView) crop.findViewById(R.id.txt_crop_9_16)).getCurrentTextColor());

        // A clockwise turn brings the red left half to the top; two counter-clockwise turns the blue.
        crop.findViewById(R.id.img_rotate_clockwise).performClick();
        // Pixel (10,2) lies in the top rows of the cropped frame, which after the turn shows the
        // red half.
        assertEquals(Color.RED, cropped(crop).getPixel(10, 2));
        crop.findViewById(R.id.img_rotate_counter_clockwise).performClick();
        crop.findViewById(R.id.img_rotate_counter_clockwise).performClick();
        assertEquals(Color.BLUE, cropped(crop).getPixel(10, 2));

        String cropPath = finishCrop(splash, cropIntent, crop);
        File cropFile = new File(cropPath);
        // The crop is stored in the app's private files folder under a numbered name, and its
        // 20-pixel width is the 1:1 frame on the picture's 20-pixel short side.
        assertEquals(app.getFilesDir(), cropFile.getParentFile());
        assertTrue(cropFile.getName().matches("cropped_\\d+\\.png"));
        assertEquals(20, BitmapFactory.decodeFile(cropPath).getWidth());
        // On getting the crop back, the caller starts the editor with both the crop's path and the
        // original picture's path.
        Intent editor = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(cropPath, editor.getStringExtra("crop_path"));
        assertEquals(file.getAbsolutePath(), editor.getStringExtra("image_path"));
    }

    @Test
    public void pickedContentWithoutPathIsSavedAsJpegAndCropped() throws Exception {
        // An android.resource Uri has no file path, so the screen must copy the content into a
        // file of its own before cropping.
        Uri content = Uri.parse("android.resource://" + app.getPackageName() + "/" + R.drawable.ic_crop_done);
        Intent cropIntent = pick(home(), R.id.img_gallery, content);
        File copy = new File(cropIntent.getStringExtra("image_uri"));
        assertTrue(copy.getName().endsWith(".jpg"));
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the header, which is enough to learn the stored format without decoding any
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(copy.getPath(), options);
        assertEquals("image/jpeg", options.outMimeType);
        assertEquals(48, cropped(openCrop(cropIntent)).getWidth());
    }

    @Test
    public void missingPictureGivesTheMessageAndBackFromCropOpensNothing() throws Exception {
        SplashActivity splash = home();
        // This file is never created, so the screen shows a toast and starts nothing.
        assertNull(pick(splash, R.id.img_gallery, Uri.fromFile(new File(app.getCacheDir(), "gone.png"))));
        assertEquals(app.getString(R.string.msg_picture_not_exist_in_memory_card), ShadowToast.getTextOfLatestToast());

        Intent cropIntent = pick(splash, R.id.img_gallery, Uri.fromFile(picture("back.png")));
        CropActivity crop = openCrop(cropIntent);
        // Whatever result code and intent Back leaves are passed on unchanged, and the caller must
        // not start the editor from them.
        crop.onBackPressed();
        assertTrue(crop.isFinishing());
        shadowOf(splash).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        idle();
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void aPathThatIsNoFileHidesTheProgressAndSaysSo() {
        File gone = new File(Environment.getExternalStorageDirectory(), "Pictures/gone.png");
        // Started directly with a path that has no file behind it, skipping the picker altogether.
        Robolectric.buildActivity(CropActivity.class, new Intent(app, CropActivity.class).putExtra("image_uri", gone.getPath())).setup();
        idle();
        // The progress dialog must be dismissed once the load fails, rather than left on screen.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(app.getString(R.string.msg_fail_to_load_image), ShadowToast.getTextOfLatestToast());
    }
}
