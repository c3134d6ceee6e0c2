/*
 * Runs the ideas screens end to end under Robolectric with MediaScannerShadow. Each test starts on
 * the home screen from TestServer.home, taps its ideas button, and builds MyIdeasActivity from the
 * intent that tap started. Helpers find fragment views by tag, scroll a list until a row has a
 * holder, and settle after each tap. serveFailures points the app's base URL at a local HttpServer
 * whose handler blocks on a latch, so a test decides when a page request fails. The @After step
 * releases that latch, stops the server and resets the base URL.
 */
package com.hd.fashion.myideas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.hd.fashion.TestServer.setBaseUrl;
import static com.hd.fashion.TestServer.settle;
import static com.hd.fashion.TestServer.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.objects.ImageData;
import com.hd.fashion.DownloadWallpaperActivity;
import com.hd.fashion.MainActivity;
import com.hd.fashion.MyIdeasActivity;
import com.hd.fashion.SplashActivity;
import com.hd.fashion.TestServer;
import com.hd.fashion.ads.AppUtils;
import com.hd.fashion.api.ApiRequests;
import com.hd.fashion.database.FavouriteStore;
import com.pixel.shayarionmyphoto.writetextonphoto.R;

import com.hd.fashion.MediaScannerShadow;

import org.junit.After;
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
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * The ideas screens as a user reaches them: the home screen fetches the app data and its "my ideas"
 * button opens MyIdeasActivity; lists and pictures come from the stub server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaScannerShadow.class)
public class MyIdeasScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private SplashActivity home;
    /**
     * The intent the home button started. Tests reuse it to rebuild the screen and to feed the
     * home screen a result for it.
     */
    private Intent opened;
    private MyIdeasActivity screen;
    private HttpServer failing;
    /**
     * Three one-shot latches steer the failing server. asked opens when a request arrives. The
     * test opens answer to let the handler reply. answered opens once the exchange is closed.
     */
    private final CountDownLatch asked = new CountDownLatch(1), answer = new CountDownLatch(1), answered = new CountDownLatch(1);

    @Before
    public void openFromHome() throws Exception {
        home = TestServer.home();
        opened = TestServer.tapToOpen(home, R.id.img_my_ideas);
        screen = Robolectric.buildActivity(MyIdeasActivity.class, opened).setup().get();
        settle();
    }

    @After
    public void serveFromTheStub() throws Exception {
        // Opening answer first releases a handler still blocked in await before the server is
        // stopped.
        answer.countDown();
        if (failing != null) {
            failing.stop(0);
        }
        // Clears the base URL override that serveFailures set.
        setBaseUrl(null);
    }

    /** Sends the app's page requests to a server on this machine that fails each once answer opens. */
    private void serveFailures() throws Exception {
        // Port 0 on loopback lets the system choose a free port, which is read back from
        // getAddress for the base URL.
        failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Only requests under /api/images reach this handler. Every one of them gets a failure,
        // and only once the test opens answer.
        failing.createContext("/api/images", exchange -> {
            asked.countDown();
            try {
                answer.await();
                // Status 500 with length -1 sends the headers and no body.
                exchange.sendResponseHeaders(500, -1);
            } catch (Exception gone) {
                // The app dropped the request.
            } finally {
                // The finally block runs whether the reply was sent or the await or send threw, so
                // a wait on answered ends in both cases.
                exchange.close();
                answered.countDown();
            }
        });
        failing.start();
        setBaseUrl("http://localhost:" + failing.getAddress().getPort() + "/");
    }

    private View view(String tag, int id) {
        Fragment fragment = screen.getSupportFragmentManager().findFragmentByTag(tag);
        // Gives null when no fragment has the tag or its view is gone. This lets waitFor and
        // assertNull poll before a fragment appears or after it leaves.
        return fragment == null || fragment.getView() == null ? null : fragment.getView().findViewById(id);
    }

    private RecyclerView list(String tag, int id) {
        return (RecyclerView) view(tag, id);
    }

    private List<String> texts(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        // Only rows that currently have views are read, and each is cast to TextView. So this
        // suits lists whose rows are plain text views.
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    private View row(RecyclerView list, int position, int id) throws Exception {
        list.scrollToPosition(position);
        // Scrolling alone may not bind the row at once, so the helper waits until a holder exists
        // for that position.
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // Returns the row itself when its id matches, otherwise the descendant with that id.
        return row.getId() == id ? row : row.findViewById(id);
    }

    private void tap(View view) throws Exception {
        view.performClick();
        settle();
    }

    private void tapCategory(String tag, int listId, int position) throws Exception {
        tap(row(list(tag, listId), position, R.id.textTitle));
    }

    /** Opens a main category that holds pictures and waits for its first rows. */
    private RecyclerView openPictures(int position) throws Exception {
        tapCategory("MyIdeasMainCategoryFragment", R.id.list_my_ideas_category, position);
        // Waits for both the list fragment and at least one row, since the first page arrives from
        // the network.
        waitFor(() -> pictures() != null && pictures().getAdapter().getItemCount() > 0);
        return pictures();
    }

    private RecyclerView pictures() {
        return list("MyIdeasListFragment", R.id.list_my_ideas);
    }

    private View details(int id) {
        return view("MyIdeasDetailsFragment", id);
    }

    private int icon(View view) {
        // Icon state is compared by the resource the drawable was created from.
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    private static ImageData picture(String id, String name) {
        ImageData image = new ImageData();
        image.id = id;
        image.name = name;
        return image;
    }

    /** Runs the download screen the ideas screen started, as the user waits for it. */
    private void runDownload() throws Exception {
        Intent intent = shadowOf(screen).getNextStartedActivity();
        // Any other started activity here means the tap did not ask for a download.
        assertEquals(DownloadWallpaperActivity.class.getName(), intent.getComponent().getClassName());
        DownloadWallpaperActivity download = Robolectric.buildActivity(DownloadWallpaperActivity.class, intent).setup().get();
        // The download screen finishes itself when done; settling afterwards lets the ideas screen
        // react to the outcome.
        waitFor(download::isFinishing);
        settle();
    }

    private void goOffline() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Test
    public void categoriesSubCategoriesAndPagesComeFromTheServerAndStayForTheNextVisit() throws Exception {
        // The third main category, Favourites, is listed after the two that come from the server.
        assertEquals(List.of("Mehndi", "Rangoli", "Favourites"), texts(list("MyIdeasMainCategoryFragment", R.id.list_my_ideas_category)));

        tapCategory("MyIdeasMainCategoryFragment", R.id.list_my_ideas_category, 0);
        waitFor(() -> list("MyIdeasSubCategoryFragment", R.id.list_ideas_category).getChildCount() == 2);
        assertEquals(List.of("Bridal", "Arabic"), texts(list("MyIdeasSubCategoryFragment", R.id.list_ideas_category)));
        tapCategory("MyIdeasSubCategoryFragment", R.id.list_ideas_category, 0);
        waitFor(() -> pictures() != null && pictures().getAdapter().getItemCount() == 3);
        assertEquals(3, pictures().getAdapter().getItemCount());
        screen.onBackPressed();
        screen.onBackPressed();
        settle();

        // The second main category opens straight onto pictures. Its first page holds 20 rows.
        RecyclerView pictures = openPictures(1);
        assertEquals(20, pictures.getAdapter().getItemCount());
        pictures.scrollToPosition(19);
        // Scrolling to the last row, position 19, loads the next page. The total of 22 means that
        // page added 2 rows.
        waitFor(() -> pictures.getAdapter().getItemCount() == 22);
        assertEquals(22, pictures.getAdapter().getItemCount());
        // All 22 rows are stored under the category pair ("102", "102"), which is what the offline
        // visit below reads.
        assertEquals(22, new FavouriteStore(app).getCategoryImages("102", "102").size());

        goOffline();
        // The screen is rebuilt from the same intent with no network, so the 22 rows and the two
        // sub-categories must come from storage.
        screen = Robolectric.buildActivity(MyIdeasActivity.class, opened).setup().get();
        settle();
        assertEquals(22, openPictures(1).getAdapter().getItemCount());
        screen.onBackPressed();
        settle();
        tapCategory("MyIdeasMainCategoryFragment", R.id.list_my_ideas_category, 0);
        waitFor(() -> list("MyIdeasSubCategoryFragment", R.id.list_ideas_category).getChildCount() == 2);
        assertEquals(List.of("Bridal", "Arabic"), texts(list("MyIdeasSubCategoryFragment", R.id.list_ideas_category)));
    }

    @Test
    public void aFailedNextPageAddsNoRows() throws Exception {
        RecyclerView pictures = openPictures(1);
        // The failing server is set up only after the first page has loaded. answer is opened at
        // once, so the next-page request gets its 500 as soon as it arrives.
        serveFailures();
        answer.countDown();
        pictures.scrollToPosition(19);
        waitFor(() -> answered.getCount() == 0);
        settle();
        // The count stays at 20 after the failed page.
        assertEquals(20, pictures.getAdapter().getItemCount());
    }

    @Test
    public void leavingThePicturesWhileTheirPageLoadsDropsTheRequest() throws Exception {
        // The first page request now blocks in the handler, which lets the test leave the screen
        // before any answer exists.
        serveFailures();
        tapCategory("MyIdeasMainCategoryFragment", R.id.list_my_ideas_category, 1);
        waitFor(() -> asked.getCount() == 0);
        screen.onBackPressed();
        settle();
        answer.countDown();
        waitFor(() -> answered.getCount() == 0);
        settle();
        // The list fragment is gone after the late failure arrives, and nothing brings it back.
        assertNull(pictures());
    }

    @Test
    public void detailsShowTheFullPictureWithZoomStepThroughTheListAndKeepFavourites() throws Exception {
        RecyclerView pictures = openPictures(1);
        tap(row(pictures, 0, R.id.lay_my_ideas));
        ImageView photo = (ImageView) details(R.id.imgFullPhoto);
        waitFor(() -> photo.getDrawable() != null);
        assertNotNull(photo.getDrawable());

        // A pinch spreading two fingers apart enlarges the picture.
        float scale = scaleOf(photo);
        // The pinch must raise the image matrix's horizontal scale above its value before the
        // gesture.
        pinch(photo);
        assertTrue(scaleOf(photo) > scale);

        FavouriteStore store = new FavouriteStore(app);
        // From row 0 (1001), the left arrow lands on 1002, as the favourite check below shows. Two
        // right arrows then come back to 1001.
        tap(details(R.id.img_left_arrow));
        tap(details(R.id.img_favourite));
        assertTrue(store.isFavourite(picture("1002", "rangoli_2")));
        assertEquals(R.drawable.icon_ideas_favourites_active_header, icon(details(R.id.img_favourite)));
        tap(details(R.id.img_right_arrow));
        tap(details(R.id.img_right_arrow));
        tap(details(R.id.img_favourite));
        assertTrue(store.isFavourite(picture("1001", "rangoli_1")));

        screen.onBackPressed();
        settle();
        // Back on the list, both rows show the active icon, so favourites set in details carry
        // over to the list.
        assertEquals(R.drawable.icon_ideas_favourites_active, icon(row(pictures, 0, R.id.img_favourite)));
        assertEquals(R.drawable.icon_ideas_favourites_active, icon(row(pictures, 1, R.id.img_favourite)));
        // Tapping the list's favourite icon removes the favourite from the store and resets the
        // icon.
        tap(row(pictures, 0, R.id.img_favourite));
        assertFalse(store.isFavourite(picture("1001", "rangoli_1")));
        assertEquals(R.drawable.icon_ideas_favourites, icon(row(pictures, 0, R.id.img_favourite)));

        screen.onBackPressed();
        settle();
        // The Favourites category lists only the one left, 1002, with its active icon.
        RecyclerView favourites = openPictures(2);
        assertEquals(1, favourites.getAdapter().getItemCount());
        assertEquals(R.drawable.icon_ideas_favourites_active, icon(row(favourites, 0, R.id.img_favourite)));
    }

    @Test
    public void downloadSavesThePictureAndTheScreensThatAskedShowItAsDownloaded() throws Exception {
        RecyclerView pictures = openPictures(1);
        tap(row(pictures, 0, R.id.img_download));
        runDownload();
        // The saved file under AppUtils.getImagePath must be non-empty.
        assertTrue(new File(AppUtils.getImagePath(app, picture("1001", "rangoli_1"))).length() > 0);
        assertEquals(app.getString(R.string.msg_downloaded_successfully), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.icon_ideas_delete_image, icon(row(pictures, 0, R.id.img_download)));
        // On a downloaded row the same button offers deletion. The dialog's positive button
        // confirms it.
        tap(row(pictures, 0, R.id.img_download));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertFalse(AppUtils.isImageDownloaded(app, picture("1001", "rangoli_1")));
        assertEquals(R.drawable.icon_ideas_download, icon(row(pictures, 0, R.id.img_download)));

        // From the details screen, over the list: the share waits for the download, then runs once.
        tap(row(pictures, 1, R.id.lay_my_ideas));
        // From row 1 the left arrow lands on the picture at row 2. Its list row shows the delete
        // icon once the download completes.
        tap(details(R.id.img_left_arrow));
        tap(details(R.id.img_share));
        runDownload();
        assertEquals(R.drawable.icon_ideas_delete_image, icon(details(R.id.img_download)));
        assertEquals(R.drawable.icon_ideas_delete_image, icon(row(pictures, 2, R.id.img_download)));
        Intent send = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Exactly one share is started: a second getNextStartedActivity call finds nothing.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void aDownloadedPictureIsSetAsWallpaperSharedOrSentToAnInstalledApp() throws Exception {
        RecyclerView pictures = openPictures(1);
        tap(row(pictures, 0, R.id.img_download));
        runDownload();

        tap(row(pictures, 0, R.id.img_setimageas));
        // Set-as starts ACTION_VIEW for image/jpg with a content URI, not a file path.
        Intent wallpaper = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, wallpaper.getAction());
        assertEquals("image/jpg", wallpaper.getType());
        assertEquals("content", wallpaper.getData().getScheme());

        tap(row(pictures, 0, R.id.img_share));
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The general share names no package, and it puts the app name on the clipboard alongside
        // the stream extra.
        assertNull(share.getPackage());
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains(app.getString(R.string.app_name)));

        tap(row(pictures, 0, R.id.img_share_whatup));
        // Without com.whatsapp installed, the share shows this toast and starts nothing. Once the
        // package is installed, the intent targets it.
        assertEquals(app.getString(R.string.msg_install_application_first), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(app.getPackageManager()).installPackage(whatsApp);
        tap(row(pictures, 0, R.id.img_share_whatup));
        assertEquals("com.whatsapp", shadowOf(screen).getNextStartedActivity().getPackage());

        tap(row(pictures, 0, R.id.lay_my_ideas));
        // The Instagram share from details has no installed target here, so it also stops at the
        // toast.
        tap(details(R.id.img_share_instagram));
        assertEquals(app.getString(R.string.msg_install_application_first), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void aFailedOrOfflineDownloadLeavesThePictureNotDownloaded() throws Exception {
        RecyclerView pictures = openPictures(1);
        Intent missing = new Intent(app, DownloadWallpaperActivity.class)
                .putExtra("image_data", "{\"photo\":{\"id\":\"9999\",\"name\":\"gone\"},\"position\":0,\"share_type\":0}");
        DownloadWallpaperActivity download = Robolectric.buildActivity(DownloadWallpaperActivity.class, missing).setup().get();
        waitFor(download::isFinishing);
        assertEquals(app.getString(R.string.msg_fail_to_download_image), ShadowToast.getTextOfLatestToast());
        assertFalse(AppUtils.isImageDownloaded(app, picture("9999", "gone")));

        goOffline();
        // Offline, the download button shows the no-connection dialog and starts no download
        // screen.
        tap(row(pictures, 0, R.id.img_download));
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(app.getString(R.string.msg_connection_not_available), message.getText().toString());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void editSendsThePictureBackHomeWhichOpensTheEditorWithIt() throws Exception {
        RecyclerView pictures = openPictures(1);
        tap(row(pictures, 0, R.id.img_edit_image));
        // Edit finishes the ideas screen with RESULT_OK and the picture's server URL as
        // image_path.
        assertTrue(screen.isFinishing());
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(ApiRequests.getImageUrl(picture("1001", "rangoli_1")), result.getStringExtra("image_path"));

        // Handing that result to the home screen must start MainActivity with the same image_path.
        // The editor then loads it into img_bg.
        shadowOf(home).receiveResult(opened, Activity.RESULT_OK, result);
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent editor = shadowOf(home).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(result.getStringExtra("image_path"), editor.getStringExtra("image_path"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, editor).setup().get();
        waitFor(() -> ((ImageView) main.findViewById(R.id.img_bg)).getDrawable() != null);
        assertNotNull(((ImageView) main.findViewById(R.id.img_bg)).getDrawable());
    }

    private static float scaleOf(ImageView view) {
        // The image matrix has nine values; MSCALE_X is its horizontal scale.
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * Sends six events 20 ms apart along y = 150. The first finger goes down at x 140 and the
     * second at 180. The fingers then spread through 100/220 and 60/260 to 20/300, widening the
     * gap from 40 to 280, and the second finger lifts.
     */
    private static void pinch(View view) {
        long time = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        fingers[1].id = 1;
        float[][] spreads = {{140, 180}, {140, 180}, {100, 220}, {60, 260}, {20, 300}, {20, 300}};
        // POINTER_DOWN and POINTER_UP carry pointer index 1 shifted into the action, so they refer
        // to the second finger.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)};
        for (int i = 0; i < actions.length; i++) {
            MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            coords[0].x = spreads[i][0];
            coords[1].x = spreads[i][1];
            coords[0].y = coords[1].y = 150;
            // ACTION_DOWN carries only the first finger, so its event counts one pointer and reads
            // only coords[0].
            int count = i == 0 ? 1 : 2;
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 20L, actions[i], count, fingers, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        }
    }
}
