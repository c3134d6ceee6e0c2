/*
 * Opens MainActivity as the app does, with image_path and crop_path, with text_path or with no
 * extras, and drives each editing tool through its buttons, dialogs and picker fragments. Helpers
 * fill the intent from key-value pairs and advance the main looper while background work finishes.
 * They also find views inside dialog windows and seed a picker category plus a picture in app
 * storage. Results from other screens are fed back through receiveResult under the keys the editor
 * reads: shayari_path, edit_text_path and image_uri. The tests cover the photo fit, text and
 * picture stickers, styling, the caption band, background colour, the magic brush, saving, back
 * handling and permissions.
 */
package com.hd.fashion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.android.magicBrushView.MagicBrushView;
import com.android.snapTextView.SnapTextView;
import com.hd.fashion.ads.AppUtils;
import com.hd.fashion.colorpicker.ColorPickerView;
import com.hd.fashion.decor.TextureFragment;
import com.hd.fashion.overlay.FontView;
import com.hd.fashion.overlay.LayerView;
import com.pixel.shayarionmyphoto.writetextonphoto.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

/**
 * The editor as SplashActivity opens it: with a photo, a shayari or neither.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void allowPictures() {
        // The newer media permission and both older storage permissions are granted before each
        // test, so the editor finds them granted whichever one it checks.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Runs the main thread while the image loader's threads finish, then the given time. */
    static void settle(long millis) throws InterruptedException {
        // Thirty rounds of idle and a 20 ms sleep, about 600 ms of real time, let worker threads
        // post their results; then the clock advances by millis for delayed work, and a last idle
        // runs what that posted.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A solid colour saved as lossless PNG, so any pixel read later returns exactly this colour.
     */
    static File png(File file, int width, int height, int color) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private MainActivity open(String... extras) throws Exception {
        Intent intent = new Intent(app, MainActivity.class);
        // Extras come as key then value, so the count must be even, or the missing value's index
        // is out of bounds.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        MainActivity editor = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Startup gets 1600 ms of looper time, the same wait pickColor uses, before a test looks
        // at the editor.
        settle(1600);
        return editor;
    }

    private static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private static void tap(View view) {
        // A down and up at (5,5) in the view's own coordinates with no move in between, which
        // counts as a tap that selects a sticker.
        touch(view, MotionEvent.ACTION_DOWN, 5, 5);
        touch(view, MotionEvent.ACTION_UP, 5, 5);
    }

    private static <T extends View> T find(View root, Class<T> type) {
        // Searches depth first in child order, the root included, returns the first match, and
        // returns null when none is found.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static AlertDialog dialog() {
        // The cast to the AndroidX AlertDialog fails if the latest dialog is of any other type.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void press(int button) throws InterruptedException {
        dialog().getButton(button).performClick();
        settle(100);
    }

    /** Turns the colour wheel of the open picker to this colour and presses OK. */
    private static void pickColor(int color) throws InterruptedException {
        // The ColorPickerView lives in the dialog's own window, not in the activity's layout, so
        // the search starts at that window's decor view.
        find(dialog().getWindow().getDecorView(), ColorPickerView.class).setSelectedColor(color);
        press(DialogInterface.BUTTON_POSITIVE);
        settle(1600);
    }

    private static int backgroundPixel(MainActivity editor) {
        // Samples pixel (5,5) of the bitmap shown in img_bg; the cast requires that drawable to be
        // a BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.img_bg)).getDrawable()).getBitmap().getPixel(5, 5);
    }

    private FontView textSticker(MainActivity editor, int index) {
        // Stickers are children of main_sticker_view in stacking order, so index 0 is the
        // back-most sticker.
        return (FontView) ((FrameLayout) editor.findViewById(R.id.main_sticker_view)).getChildAt(index);
    }

    /** Offers one category of the picker with one picture, opens the picker and picks item. */
    private void pickFromPicker(MainActivity editor, String categories, int tool, int list, int item) throws Exception {
        // Writes meta_data with one category, id 7, under the given key, and places a 40x40 blue
        // picture at Directory/7/a.png, so the picker has that category with one picture to show.
        AppUtils.putString(app, "meta_data", "{\"" + categories + "\":[{\"category_id\":\"7\",\"category_name\":\"Fun\"}]}");
        png(new File(app.getFilesDir(), "Directory/7/a.png"), 40, 40, 0xFF2196F3);
        editor.findViewById(tool).performClick();
        settle(500);
        RecyclerView pictures = editor.findViewById(list);
        // findViewByPosition returns null until the list has laid out, which is why settle runs
        // first.
        pictures.getLayoutManager().findViewByPosition(item).performClick();
        settle(500);
    }

    @Test
    public void opensWithAPhotoFittedAShayariAsATextStickerOrTheDefaultBackground() throws Exception {
        String photo = png(new File(app.getFilesDir(), "photo.png"), 200, 100, 0xFF00FF00).getAbsolutePath();
        MainActivity editor = open("image_path", photo, "crop_path", photo);
        FrameLayout frame = editor.findViewById(R.id.frm_main);
        ImageView background = editor.findViewById(R.id.img_bg);
        // A 200x100 photo fitted to a 320-wide frame keeps its 2:1 shape and gives 320x160, and
        // the bitmap shown is scaled to 160 high to match.
        assertEquals(320, frame.getWidth());
        assertEquals(160, frame.getHeight());
        assertEquals(160, ((BitmapDrawable) background.getDrawable()).getBitmap().getHeight());
        assertEquals(0xFF00FF00, backgroundPixel(editor));

        // This second editor gets only text, so its background falls back to the default.
        editor = open("text_path", "Dil ki baat");
        assertEquals("Dil ki baat", textSticker(editor, 0).getText().toString());
        // The default background is the drawable pinned to the id the code names.
        assertEquals(0xFFF5EEDC, backgroundPixel(editor));
    }

    @Test
    public void addsATextStickerFromTheShayariScreenAndEditsItOnTheKeyboardScreen() throws Exception {
        MainActivity editor = open();
        editor.findViewById(R.id.img_add_text).performClick();
        Intent shayari = shadowOf(editor).getNextStartedActivity();
        assertEquals(MyShayariActivity.class.getName(), shayari.getComponent().getClassName());
        // The shayari screen is opened with is_select set to true, and its result comes back under
        // shayari_path.
        assertTrue(shayari.getBooleanExtra("is_select", false));
        shadowOf(editor).receiveResult(shayari, Activity.RESULT_OK, new Intent().putExtra("shayari_path", "Pehli nazar"));
        settle(100);
        FontView sticker = textSticker(editor, 0);
        assertEquals("Pehli nazar", sticker.getText().toString());

        // The tap selects the sticker, which the edit button then acts on.
        tap(sticker);
        editor.findViewById(R.id.text_entity_edit).performClick();
        Intent keyboard = shadowOf(editor).getNextStartedActivity();
        assertEquals(CustomKeyboardActivity.class.getName(), keyboard.getComponent().getClassName());
        assertEquals("Pehli nazar", keyboard.getStringExtra("editor_text_arg"));
        shadowOf(editor).receiveResult(keyboard, Activity.RESULT_OK, new Intent().putExtra("edit_text_path", "Aakhri nazar"));
        // The new text is applied to the same sticker object directly from the result, with no
        // settling needed.
        assertEquals("Aakhri nazar", sticker.getText().toString());
    }

    @Test
    public void stylesTheSelectedTextSizeColourFontTextureOrderAndOpacity() throws Exception {
        MainActivity editor = open("text_path", "Dosti");
        // A second sticker is added so that bring-to-front has something to move above.
        editor.addTextSticker("Yaari");
        settle(100);
        FontView sticker = textSticker(editor, 0);
        tap(sticker);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.main_motion_text_entity_edit_panel).getVisibility());

        float size = sticker.getTextSize();
        editor.findViewById(R.id.text_entity_font_size_increase).performClick();
        assertTrue(sticker.getTextSize() > size);
        editor.findViewById(R.id.text_entity_font_size_decrease).performClick();
        // Two decreases after one increase must end below the starting size.
        editor.findViewById(R.id.text_entity_font_size_decrease).performClick();
        assertTrue(sticker.getTextSize() < size);

        editor.findViewById(R.id.text_entity_color_change).performClick();
        pickColor(0xFF0000FF);
        assertEquals(0xFF0000FF, sticker.getFontColor());
        // Picking a colour also leaves a BitmapShader on the sticker's paint.
        assertTrue(sticker.getPaint().getShader() instanceof BitmapShader);

        editor.findViewById(R.id.text_entity_font_change).performClick();
        shadowOf(dialog().getListView()).performItemClick(2);
        // Item 2 of the font list must set the typeface name found at index 2 of the font
        // manager's names.
        assertEquals(editor.fontManager.getFontNames().get(2), sticker.getFontTypeface());

        // Item 0 of the texture picker takes a texture off; item 1 is the picture.
        Shader plain = sticker.getPaint().getShader();
        // Item 1 is the seeded picture; choosing it removes the picker fragment and gives the
        // paint a different shader.
        pickFromPicker(editor, "texture_categoryDatas", R.id.text_entity_font_texture, R.id.list_texture, 1);
        assertNull(editor.getSupportFragmentManager().findFragmentByTag(TextureFragment.getFragmentTag()));
        assertNotSame(plain, sticker.getPaint().getShader());

        editor.findViewById(R.id.text_entity_bring_front).performClick();
        // With two stickers, bring-to-front moves the selected one from index 0 to index 1, the
        // top.
        assertEquals(sticker, textSticker(editor, 1));

        SeekBar opacity = editor.findViewById(R.id.opacity_seek);
        assertEquals(255, opacity.getMax());
        // The listener is called directly with fromUser true, and progress 51 on the 0 to 255
        // range gives alpha 51/255 = 0.2.
        shadowOf(opacity).getOnSeekBarChangeListener().onProgressChanged(opacity, 51, true);
        assertEquals(0.2f, sticker.getAlpha(), 0.001);
    }

    @Test
    public void picksAPictureStickerAndTattooMovesAndTintsThemAndTheEditorStaysOnBack() throws Exception {
        MainActivity editor = open();
        FrameLayout stickers = editor.findViewById(R.id.main_sticker_view);
        // Each picker adds one picture sticker, and the checks below show that each picker closed
        // itself without finishing the editor.
        pickFromPicker(editor, "stickers_categoryDatas", R.id.img_add_sticker, R.id.list_sticker, 0);
        pickFromPicker(editor, "tattoos_categoryDatas", R.id.img_add_tattoos, R.id.list_tattoos, 0);
        assertFalse(editor.isFinishing());
        assertEquals(0, editor.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(2, stickers.getChildCount());
        LayerView sticker = (LayerView) stickers.getChildAt(0);

        // A finger drags the sticker; touching it selects it.
        touch(sticker, MotionEvent.ACTION_DOWN, 10, 10);
        touch(sticker, MotionEvent.ACTION_MOVE, 40, 30);
        touch(sticker, MotionEvent.ACTION_UP, 40, 30);
        // The drag from (10,10) to (40,30) gives a translation of 30 across and 20 down.
        assertEquals(30, sticker.getTranslationX(), 0.01);
        assertEquals(20, sticker.getTranslationY(), 0.01);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.main_motion_image_entity_edit_panel).getVisibility());

        editor.findViewById(R.id.image_entity_color_change).performClick();
        pickColor(0xFFFF0000);
        // The colour tints the sticker through a colour filter and is kept as its layer colour;
        // reset removes the filter again.
        assertNotNull(sticker.getColorFilter());
        assertEquals(0xFFFF0000, sticker.getLayerColor());
        editor.findViewById(R.id.image_entity_color_reset).performClick();
        assertNull(sticker.getColorFilter());

        editor.findViewById(R.id.image_entity_bring_front).performClick();
        assertEquals(sticker, stickers.getChildAt(1));

        SeekBar fade = editor.findViewById(R.id.sb_alpha);
        // Progress 0 makes the sticker fully transparent.
        shadowOf(fade).getOnSeekBarChangeListener().onProgressChanged(fade, 0, true);
        assertEquals(0f, sticker.getAlpha(), 0.001);

        // Back from an open picker closes the picker only.
        editor.findViewById(R.id.img_add_tattoos).performClick();
        settle(500);
        // The open picker is a single back-stack entry, which Back pops instead of finishing the
        // editor.
        assertEquals(1, editor.getSupportFragmentManager().getBackStackEntryCount());
        editor.onBackPressed();
        settle(500);
        assertEquals(0, editor.getSupportFragmentManager().getBackStackEntryCount());
        assertFalse(editor.isFinishing());
    }

    @Test
    public void hidesShowsAndDeletesAStickerAndTheCaption() throws Exception {
        MainActivity editor = open("text_path", "Judaai");
        FontView sticker = textSticker(editor, 0);
        View panel = editor.findViewById(R.id.main_motion_text_entity_edit_panel);
        ImageView visible = editor.findViewById(R.id.img_sticker_visible);
        tap(sticker);
        visible.performClick();
        // Hiding the selected sticker also hides the edit panel, and showing it again brings the
        // panel back.
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(View.GONE, sticker.getViewVisibility());
        visible.performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());

        editor.findViewById(R.id.img_sticker_delete).performClick();
        // The dialog's positive button confirms the delete, and settle lets the removal and the
        // toast run.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, ((FrameLayout) editor.findViewById(R.id.main_sticker_view)).getChildCount());
        assertEquals(editor.getString(R.string.msg_deleted_successfully), ShadowToast.getTextOfLatestToast());

        SnapTextView caption = editor.findViewById(R.id.drag_snap_txt_view);
        editor.findViewById(R.id.img_main_photo_snap_text).performClick();
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("edit_text_path", "Caption"));
        // With the caption holding text and no sticker left, the delete button acts on the
        // caption: its text becomes empty and it turns INVISIBLE rather than GONE.
        editor.findViewById(R.id.img_sticker_delete).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("", caption.getSnapText());
        assertEquals(View.INVISIBLE, caption.getVisibility());
    }

    @Test
    public void theCaptionBandTakesItsTextFromTheKeyboardAndItsColours() throws Exception {
        MainActivity editor = open();
        editor.findViewById(R.id.img_main_photo_snap_text).performClick();
        Intent keyboard = shadowOf(editor).getNextStartedActivity();
        assertEquals(CustomKeyboardActivity.class.getName(), keyboard.getComponent().getClassName());
        // The result is applied at once, and the band becomes visible with the text.
        shadowOf(editor).receiveResult(keyboard, Activity.RESULT_OK, new Intent().putExtra("edit_text_path", "Zindagi"));
        SnapTextView caption = editor.findViewById(R.id.drag_snap_txt_view);
        assertEquals(View.VISIBLE, caption.getVisibility());
        assertEquals("Zindagi", caption.getSnapText());

        editor.findViewById(R.id.text_entity_color_change).performClick();
        pickColor(0xFFFFFF00);
        // The text panel's colour button sets the caption's text colour.
        assertEquals(0xFFFFFF00, caption.getSnapTextColor());
        // For the caption, the front button picks the band's background colour.
        editor.findViewById(R.id.text_entity_bring_front).performClick();
        pickColor(0xFF000080);
        assertEquals(0xFF000080, caption.getSnapTextBackgroundColor());
    }

    @Test
    public void paintsTheBackgroundInAPickedColour() throws Exception {
        MainActivity editor = open();
        editor.findViewById(R.id.img_add_bg_color).performClick();
        pickColor(0xFF4CAF50);
        // The picked colour replaces the background bitmap, which is read at pixel (5,5).
        assertEquals(0xFF4CAF50, backgroundPixel(editor));
    }

    @Test
    public void drawsWithAPickedMagicBrushUndoesClearsAndCloses() throws Exception {
        MainActivity editor = open();
        MagicBrushView brush = editor.findViewById(R.id.magic_brush_view);
        editor.findViewById(R.id.img_main_magic_brush).performClick();
        settle(100);
        RecyclerView thumbnails = editor.findViewById(R.id.list_brush);
        // Twenty-five brush thumbnails are offered; item 0 is picked and given 600 ms to load.
        assertEquals(25, thumbnails.getAdapter().getItemCount());
        thumbnails.getLayoutManager().findViewByPosition(0).performClick();
        settle(600);

        touch(brush, MotionEvent.ACTION_DOWN, 100, 100);
        touch(brush, MotionEvent.ACTION_UP, 100, 100);
        // getBitmapFromView renders the brush view, and any non-zero alpha at the touch point
        // shows that a stamp was drawn.
        assertTrue(Color.alpha(AppUtils.getBitmapFromView(brush).getPixel(100, 100)) > 0);
        editor.findViewById(R.id.img_brush_undo).performClick();
        assertEquals(0, AppUtils.getBitmapFromView(brush).getPixel(100, 100));
        // A down with no up leaves a stroke in progress, which delete must also wipe.
        touch(brush, MotionEvent.ACTION_DOWN, 100, 100);
        editor.findViewById(R.id.img_brush_delete).performClick();
        assertEquals(0, AppUtils.getBitmapFromView(brush).getPixel(100, 100));

        editor.findViewById(R.id.img_close_brush).performClick();
        assertEquals(View.GONE, editor.findViewById(R.id.layout_brush).getVisibility());
        // After the panel closes, the brush view passes touches through again, so
        // dispatchTouchEvent returns false.
        assertFalse(brush.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0)));
    }

    @Test
    public void savesAJpegIntoTheAlbumFolderAndOpensTheShareScreen() throws Exception {
        MainActivity editor = open("text_path", "Yaadein");
        // Save writes the picture and starts ShareActivity with its path under image_uri.
        editor.findViewById(R.id.imagesave).performClick();
        settle(100);
        Intent share = shadowOf(editor).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        File saved = new File(share.getStringExtra("image_uri"));
        assertEquals(AppUtils.getAlbumDirectory(app), saved.getParentFile());
        assertTrue(saved.getName().endsWith(".jpg"));
        byte[] jpeg = Files.readAllBytes(saved.toPath());
        // 0xFF 0xD8 is the JPEG start-of-image marker, so the file is JPEG data and not only named
        // .jpg.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        // The saved picture is 320 pixels wide, the same as the editor frame in the first test.
        assertEquals(320, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());

        // Back from the share screen keeps the editor and has the picture scanned; Done closes it.
        shadowOf(editor).receiveResult(share, Activity.RESULT_CANCELED, new Intent().putExtra("image_uri", saved.getPath()));
        // Robolectric's media scanner shadow records scanned paths, so this shows that a cancelled
        // share still has the saved file scanned.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getPath()));
        assertFalse(editor.isFinishing());
        // RESULT_OK with no intent finishes the editor.
        shadowOf(editor).receiveResult(share, Activity.RESULT_OK, null);
        assertTrue(editor.isFinishing());
    }

    @Test
    public void backWithChangesAsksToSaveOrDiscard() throws Exception {
        MainActivity editor = open("text_path", "Dua");
        editor.onBackPressed();
        assertEquals(editor.getString(R.string.save_changes_msg),
                ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        // Negative discards the changes and finishes the editor; on a fresh editor, positive saves
        // and opens the share screen while the editor stays open.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(editor.isFinishing());

        editor = open("text_path", "Dua");
        editor.onBackPressed();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(ShareActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        assertFalse(editor.isFinishing());
    }

    @Test
    public void askedForPicturesFromThePhotoButtonItOpensThePickerOnceAllowed() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        MainActivity editor = open();
        editor.findViewById(R.id.img_add_phoho).performClick();
        // With the permission denied, the button requests it, and the request code is read back so
        // the result can be delivered to the matching handler.
        int request = shadowOf(editor).getLastRequestedPermission().requestCode;
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // Grant result 0 is PERMISSION_GRANTED, after which the editor opens the picker.
        editor.onRequestPermissionsResult(request, new String[]{Manifest.permission.READ_MEDIA_IMAGES}, new int[]{0});
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(editor).getNextStartedActivity().getAction());
    }

    @Test
    public void aPickedContentThatIsNoPictureShowsTheMissingPictureMessage() throws Exception {
        MainActivity editor = open();
        editor.findViewById(R.id.img_add_phoho).performClick();
        Uri picked = Uri.parse("content://media/external/images/media/9");
        // The content resolver serves bytes that are not an image, so decoding them fails.
        shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream("no picture".getBytes()));
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(editor.getString(R.string.msg_picture_not_exist_in_memory_card), ShadowToast.getTextOfLatestToast());
        // After the failed pick the editor starts no other screen.
        assertNull(shadowOf(editor).getNextStartedActivity());
    }
}
