/*
 * Drives MainActivity's decor pickers (border, sticker, tattoo, texture, background) through real
 * clicks on Robolectric's main looper. Category metadata is planted in AppUtils storage, and packs
 * come from TestServer. Before each test, openEditor builds the editor on a copied picture. open
 * clicks a picker button, checks whether it started DownloadDirectoryActivity, runs that screen
 * until it finishes, then lays out the item list. pick taps a listed item and waits for a
 * condition the caller supplies. The last two tests run DownloadDirectoryActivity alone for the
 * offline, missing-pack and unzip cases.
 */
package com.hd.fashion.decor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.hd.fashion.DownloadDirectoryActivity;
import com.hd.fashion.MainActivity;
import com.hd.fashion.TestServer;
import com.hd.fashion.ads.AppUtils;
import com.hd.fashion.overlay.FontView;
import com.pixel.shayarionmyphoto.writetextonphoto.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The editor's decor pickers against the stub server: each downloads its category pack on the first
 * visit, lists it, applies the picked item, closes, and the editor stays.
 */
@RunWith(RobolectricTestRunner.class)
public class DecorPickersTest {
    /**
     * Category metadata the editor reads from the "meta_data" string: one category each for
     * borders, stickers, tattoos and textures, and two for the shayari gallery.
     */
    private static final String META = "{\"border_categoryDatas\":[{\"category_id\":\"601\",\"category_name\":\"Frames\"}],"
            + "\"stickers_categoryDatas\":[{\"category_id\":\"701\",\"category_name\":\"Shapes\"}],"
            + "\"tattoos_categoryDatas\":[{\"category_id\":\"801\",\"category_name\":\"Tribal\"}],"
            + "\"texture_categoryDatas\":[{\"category_id\":\"901\",\"category_name\":\"Plain\"}],"
            + "\"shayari_gallery_categoryDatas\":[{\"category_id\":\"501\",\"category_name\":\"Rang\"},{\"category_id\":\"502\",\"category_name\":\"Aasmaan\"}]}";
    /**
     * Relative to the working directory; used for the starting photo and for the orange reference
     * picture.
     */
    private static final String PICTURES = "stubs/server/data/pictures/";
    private Application app;
    private MainActivity editor;

    @Before
    public void openEditor() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Granting these up front lets the app's permission checks pass in every test without a
        // prompt.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppUtils.putString(app, "meta_data", META);
        File photo = new File(app.getCacheDir(), "photo.png");
        // The copy is passed as both image_path and crop_path; backgroundReplacesThePhoto counts
        // on seeing it listed only once.
        Files.copy(Paths.get(PICTURES + "photo_blue.png"), photo.toPath());
        Intent intent = new Intent(app, MainActivity.class).putExtra("image_path", photo.getPath())
                .putExtra("crop_path", photo.getPath()).putExtra("text_path", "Dil");
        // setup runs create through resume. Idling the looper for 1600 ms then runs delayed
        // main-thread work posted at startup before any test clicks.
        editor = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        TestServer.start();
    }

    /** Opens a picker; a download it asks for runs against the stub server. Returns its item list. */
    private RecyclerView open(int button, int list, boolean downloads) throws Exception {
        editor.findViewById(button).performClick();
        // Idling lets the click's fragment change and any activity start happen before they are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        // Each registered receiver is checked. One listening for UPDATE_DIRECTORY_CATEGORY_DATA
        // must carry RECEIVER_NOT_EXPORTED; receivers for other actions pass.
        for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
            // Only the app's own download screen may refill a picker.
            assertTrue(!receiver.intentFilter.hasAction("UPDATE_DIRECTORY_CATEGORY_DATA") || (receiver.flags & Context.RECEIVER_NOT_EXPORTED) != 0);
        }
        // getNextStartedActivity consumes the intent. downloads says whether this visit should
        // fetch a pack, so a second open after the pack is stored passes false.
        Intent download = shadowOf(editor).getNextStartedActivity();
        assertEquals(downloads, download != null);
        if (download != null) {
            DownloadDirectoryActivity screen = Robolectric.buildActivity(DownloadDirectoryActivity.class, download).setup().get();
            // The screen is built from the very intent the picker started, and the test blocks
            // until that screen finishes itself.
            TestServer.waitFor(screen::isFinishing);
        }
        RecyclerView items = editor.findViewById(list);
        items.measure(0, 0);
        // Measuring and laying out in a 1000 by 4000 box creates holders for the rows. Without it,
        // findViewHolderForAdapterPosition in pick would return null.
        items.layout(0, 0, 1000, 4000);
        return items;
    }

    /** Taps the item whose path ends with the name; the picker closes and the editor stays. */
    private void pick(RecyclerView items, String name, BooleanSupplier applied) throws Exception {
        // Rows are matched by the tag on each row's view, and only the first whose tag ends with
        // name is tapped.
        for (int i = 0; i < items.getAdapter().getItemCount(); i++) {
            View item = items.findViewHolderForAdapterPosition(i).itemView;
            if (String.valueOf(item.getTag()).endsWith(name)) {
                item.performClick();
                TestServer.waitFor(applied);
                // After the condition holds, another 1600 ms of delayed work runs, and the
                // condition is checked again so a later step cannot undo it.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
                assertTrue(applied.getAsBoolean());
                // After a pick, fragment_container is empty, no receiver for the refill action is
                // still registered, and the editor itself keeps running.
                assertNull(editor.getSupportFragmentManager().findFragmentById(R.id.fragment_container));
                assertFalse(shadowOf(app).hasReceiverForIntent(new Intent("UPDATE_DIRECTORY_CATEGORY_DATA")));
                assertFalse(editor.isFinishing());
                return;
            }
        }
        // Reached only when no row's tag ends with name.
        throw new AssertionError(name + " is not listed");
    }

    @Test
    public void borderFramesThePhoto() throws Exception {
        RecyclerView items = open(R.id.img_add_border, R.id.list_border, true);
        assertEquals(3, items.getAdapter().getItemCount());
        pick(items, "frame_gold.png", () -> ((FrameLayout) editor.findViewById(R.id.frm_main)).getForeground() instanceof BitmapDrawable);
    }

    @Test
    public void aStickerCategoryWithoutFilesEmptiesTheGrid() throws Exception {
        // A second sticker category, 702 "Lines", is spliced in after "Shapes" by replacing text
        // in the JSON. This test expects it to have no files.
        AppUtils.putString(app, "meta_data", META.replace("\"Shapes\"}", "\"Shapes\"},{\"category_id\":\"702\",\"category_name\":\"Lines\"}"));
        RecyclerView items = open(R.id.img_add_sticker, R.id.list_sticker, true);
        assertEquals(2, items.getAdapter().getItemCount());
        RecyclerView categories = editor.findViewById(R.id.list_sticker_category);
        categories.measure(0, 0);
        categories.layout(0, 0, 1000, 200);
        // Tapping the second category (Lines) must empty the item grid and show imgNoMedia.
        categories.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.txt_border).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, items.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.imgNoMedia).getVisibility());
    }

    @Test
    public void stickerAndTattooBecomePictureStickers() throws Exception {
        ViewGroup stickers = editor.findViewById(R.id.main_sticker_view);
        int before = stickers.getChildCount();
        // Each picture pick adds exactly one child to main_sticker_view, so the counts are checked
        // against before + 1 and then before + 2.
        pick(open(R.id.img_add_sticker, R.id.list_sticker, true), "sticker_circle_red.png", () -> stickers.getChildCount() == before + 1);
        pick(open(R.id.img_add_tattoos, R.id.list_tattoos, true), "tattoo_diamond_black.png", () -> stickers.getChildCount() == before + 2);
    }

    @Test
    public void textureColoursTheTextAndTheFirstTileRestoresItsColourFromTheStoredPack() throws Exception {
        ViewGroup stickers = editor.findViewById(R.id.main_sticker_view);
        FontView text = (FontView) stickers.getChildAt(stickers.getChildCount() - 1);
        // The last child of the sticker view is taken as the text. A down event at (1, 1) touches
        // it before the texture picker opens.
        text.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
        pick(open(R.id.text_entity_font_texture, R.id.list_texture, true), "texture_teal.png", () -> text.getPaint().getShader() != null);
        Object textured = text.getPaint().getShader();
        // The texture pack is stored by now, so this second open must not start a download.
        RecyclerView items = open(R.id.text_entity_font_texture, R.id.list_texture, false);
        assertEquals(3, items.getAdapter().getItemCount());
        // The new shader must differ from the teal one, so the condition only holds once
        // border_00.png has taken effect.
        pick(items, "border_00.png", () -> text.getPaint().getShader() != textured);
        // The shader's bitmap is read by reflection. Its top-left pixel must equal the font
        // colour, so this tile paints the text in its own colour.
        Bitmap plain = ReflectionHelpers.getField(text.getPaint().getShader(), "mBitmap");
        assertEquals(text.getFontColor(), plain.getPixel(0, 0));
    }

    @Test
    public void backgroundReplacesThePhoto() throws Exception {
        RecyclerView items = open(R.id.img_add_bg_background, R.id.list_background, true);
        // Two background categories are listed.
        assertEquals(2, ((RecyclerView) editor.findViewById(R.id.list_background_category)).getAdapter().getItemCount());
        // The two pictures of the pack, and the photo once, though it is both image and crop.
        assertEquals(3, items.getAdapter().getItemCount());
        ImageView background = editor.findViewById(R.id.img_bg);
        Object before = background.getDrawable();
        pick(items, "photo_orange.png", () -> background.getDrawable() != before);
        Bitmap shown = ((BitmapDrawable) background.getDrawable()).getBitmap();
        Bitmap orange = BitmapFactory.decodeFile(PICTURES + "photo_orange.png");
        // Centre pixels are compared, so the check holds even if the shown bitmap is scaled from
        // the file.
        assertEquals(orange.getPixel(orange.getWidth() / 2, orange.getHeight() / 2), shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
    }

    @Test
    public void offlineWithoutAPackTheDownloadScreenSaysSo() throws Exception {
        // A null active network makes the app see no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        editor.findViewById(R.id.img_add_sticker).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DownloadDirectoryActivity screen = Robolectric.buildActivity(DownloadDirectoryActivity.class, shadowOf(editor).getNextStartedActivity()).setup().get();
        // The message is read from the latest dialog's standard message view.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(app.getString(R.string.msg_connection_not_available), message.getText().toString());
        // Nothing downloads, so Back leaves the screen.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aPackTheServerLacksFailsWithAToastAndAnEntryLeavingThePackIsNotUnpackedButOneInAFolderIs() throws Exception {
        // Category 999 is one the stub server does not have.
        Intent intent = new Intent(app, DownloadDirectoryActivity.class)
                .putExtra("Directory_Category_Data", "{\"category_id\":\"999\"}").putExtra("Directory_Category_Position", 0);
        DownloadDirectoryActivity screen = Robolectric.buildActivity(DownloadDirectoryActivity.class, intent).setup().get();
        TestServer.waitFor(screen::isFinishing);
        // A failed pack download finishes the screen with this toast.
        assertEquals(app.getString(R.string.msg_fail_to_download_image), ShadowToast.getTextOfLatestToast());

        File zip = new File(app.getCacheDir(), "pack.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // The first entry's name climbs out of the destination through "..".
            out.putNextEntry(new ZipEntry("../outside.png"));
            out.write(1);
            out.putNextEntry(new ZipEntry("inside.png"));
            out.write(1);
            // no entry of its own for the folder
            out.putNextEntry(new ZipEntry("folder/nested.png"));
            out.write(1);
        }
        File dest = new File(app.getFilesDir(), "Directory/pack");
        // unzip still reports success, while the ".." entry leaves nothing beside dest and the
        // other two entries are written.
        assertTrue(screen.unzip(zip.getPath(), dest.getPath()));
        assertTrue(new File(dest, "inside.png").exists());
        assertFalse(new File(dest.getParentFile(), "outside.png").exists());
        // The nested file exists even though the zip had no folder entry, so unzip creates the
        // parent folder itself.
        assertTrue(new File(dest, "folder/nested.png").exists());
    }
}
