/*
 * Walks the shayari screens as a user reaches them. Each test starts from a home screen that has
 * fetched app data, follows its start button into MyShayariActivity, and then drives the fragments
 * inside it by their tags. Rows are tapped only after their view holder exists. Every step that
 * loads from the network or swaps fragments is followed by settle or a waitFor poll, both of which
 * let real time pass while the main looper runs. Several tests rebuild the screen from the same
 * launch intent after going offline, to check that lists come back from what was stored while
 * online.
 */
package com.hd.fashion.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.hd.fashion.TestServer.settle;
import static com.hd.fashion.TestServer.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.hd.fashion.MainActivity;
import com.hd.fashion.MyShayariActivity;
import com.hd.fashion.SplashActivity;
import com.hd.fashion.TestServer;
import com.pixel.shayarionmyphoto.writetextonphoto.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The shayari screens as a user reaches them: the home screen fetches the app data, and its
 * "lets start" button opens MyShayariActivity; lists load from the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class ShayariScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private SplashActivity home;
    /**
     * Kept so the screen can be rebuilt with home's real launch intent and so a result can be
     * replayed into home.
     */
    private Intent opened;
    private MyShayariActivity screen;

    @Before
    public void openFromHome() throws Exception {
        home = TestServer.home();
        opened = TestServer.tapToOpen(home, R.id.img_lets_start);
        screen = Robolectric.buildActivity(MyShayariActivity.class, opened).setup().get();
        // Lets the main category list load and lay out before any test reads it.
        settle();
    }

    private View top(String tag, int id) {
        Fragment fragment = screen.getSupportFragmentManager().findFragmentByTag(tag);
        // Null while the fragment is not added or has no view yet, which lets callers poll on it.
        return fragment == null || fragment.getView() == null ? null : fragment.getView().findViewById(id);
    }

    private RecyclerView list(String tag, int id) {
        return (RecyclerView) top(tag, id);
    }

    private List<String> texts(RecyclerView list, int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Handles both rows that are themselves the text view and rows that contain it.
            texts.add(((TextView) (row.getId() == textId ? row : row.findViewById(textId))).getText().toString());
        }
        return texts;
    }

    /** Taps a view of a row, after waiting for the row to be laid out. */
    private void tapRow(RecyclerView list, int position, int id) throws Exception {
        // A holder exists only after the row has been laid out, which can lag behind the adapter's
        // data.
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        (row.getId() == id ? row : row.findViewById(id)).performClick();
        settle();
    }

    private RecyclerView openCategory(int position) throws Exception {
        tapRow(list("MyShayariMainCategoryFragment", R.id.list_category), position, R.id.txt_category_name);
        // The list fragment replaces the main one. Waiting for its first laid-out row means the
        // category's first page has arrived.
        waitFor(() -> list("MyShayariListFragment", R.id.list_shayari) != null
                && list("MyShayariListFragment", R.id.list_shayari).getChildCount() > 0);
        return list("MyShayariListFragment", R.id.list_shayari);
    }

    private void goOffline() {
        // With no active network info the app treats the device as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Test
    public void mainCategoriesComeFromTheAppDataWithFavouritesAndInSelectModeAddText() {
        assertEquals(List.of("Pyaar", "Zindagi", "Dosti", "Favourites"),
                texts(list("MyShayariMainCategoryFragment", R.id.list_category), R.id.txt_category_name));

        // Select mode appends an Add text entry after Favourites.
        screen = Robolectric.buildActivity(MyShayariActivity.class, new Intent().putExtra("is_select", true)).setup().get();
        assertEquals(List.of("Pyaar", "Zindagi", "Dosti", "Favourites", "Add text"),
                texts(list("MyShayariMainCategoryFragment", R.id.list_category), R.id.txt_category_name));
    }

    @Test
    public void subCategoriesAreFetchedAndReadBackFromTheStoreOffline() throws Exception {
        // The online pass fetches and stores the sub-categories. The offline pass on a rebuilt
        // screen must show the same two names from storage.
        for (boolean online : new boolean[]{true, false}) {
            if (!online) {
                goOffline();
            }
            screen = Robolectric.buildActivity(MyShayariActivity.class, opened).setup().get();
            tapRow(list("MyShayariMainCategoryFragment", R.id.list_category), 0, R.id.txt_category_name);
            waitFor(() -> list("MyShayariSubCategoryFragment", R.id.list_category).getChildCount() > 0);
            assertEquals(List.of("Pehla Pyaar", "Judaai"),
                    texts(list("MyShayariSubCategoryFragment", R.id.list_category), R.id.txt_category_name));
        }
    }

    @Test
    public void theListPagesAsTheUserScrollsAndIsReadBackFromTheStoreOffline() throws Exception {
        RecyclerView shayari = openCategory(1);
        // A first page holds 20 rows, and scrolling to the last one asks for the next page.
        assertEquals(20, shayari.getAdapter().getItemCount());
        shayari.scrollToPosition(19);
        waitFor(() -> shayari.getAdapter().getItemCount() > 20);
        int all = shayari.getAdapter().getItemCount();
        // The total ends between 21 and 39, so the second page is shorter than 20 rows.
        assertTrue(all > 20 && all < 40);

        goOffline();
        screen = Robolectric.buildActivity(MyShayariActivity.class, opened).setup().get();
        // Offline, category 1 comes back from storage with every row loaded earlier. Category 2
        // was never opened, so it alerts instead.
        assertEquals(all, openCategory(1).getAdapter().getItemCount());
        screen.onBackPressed();
        settle();
        tapRow(list("MyShayariMainCategoryFragment", R.id.list_category), 2, R.id.txt_category_name);
        TextView alert = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(app.getString(R.string.msg_connection_not_available), alert.getText().toString());
    }

    @Test
    public void aFailedPageAddsNoRows() throws Exception {
        RecyclerView shayari = openCategory(1);
        boolean[] handled = {false};
        // onChanged is set even when a page fails, so the wait below ends on the failure as well
        // as on a success.
        shayari.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                handled[0] = true;
            }
        });
        // The next page is asked for at a path the server doesn't serve, which it answers with 404.
        TestServer.setBaseUrl(app.getString(R.string.api_base_url) + "gone/");
        try {
            shayari.scrollToPosition(19);
            waitFor(() -> handled[0]);
        } finally {
            // Restored in finally so later tests read the base URL from the resource again, even
            // if this one fails.
            TestServer.setBaseUrl(null);
        }
        assertTrue(handled[0]);
        // The failed page added nothing, so the list still holds only the first page.
        assertEquals(20, shayari.getAdapter().getItemCount());
    }

    @Test
    public void detailsPageToTheNextAndPreviousAndCopyTheText() throws Exception {
        RecyclerView shayari = openCategory(1);
        List<String> rows = texts(shayari, R.id.txt_shayari);
        tapRow(shayari, 0, R.id.lay_my_shayari);
        String tag = "MyShayariDetailsFragment";
        TextView text = (TextView) top(tag, R.id.txt_shayari);
        assertEquals(rows.get(0), text.getText().toString());
        // The left arrow moves to the next row. The right arrow moves back and stays on the first
        // row, so positions go 0, 1, 0, 0.
        top(tag, R.id.img_left_arrow).performClick();
        assertEquals(rows.get(1), text.getText().toString());
        top(tag, R.id.img_right_arrow).performClick();
        top(tag, R.id.img_right_arrow).performClick();
        assertEquals(rows.get(0), text.getText().toString());

        // Copying puts the shown text on the clipboard and toasts.
        top(tag, R.id.img_copy_to_clipboard).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(rows.get(0), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(app.getString(R.string.msg_caption_copied), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void detailsFromANotificationShowTheShayariItCarries() throws Exception {
        openCategory(1);
        // A notification intent carries its shayari as JSON, and the details fragment shows that
        // title directly.
        screen = Robolectric.buildActivity(MyShayariActivity.class, new Intent().putExtra("notify_open", "notify_open")
                .putExtra("shayari_data", "{\"story_id\":\"n1\",\"title\":\"Aaj ki shayari\"}")).setup().get();
        settle();
        assertEquals("Aaj ki shayari", ((TextView) top("MyShayariDetailsFragment", R.id.txt_shayari)).getText().toString());
    }

    @Test
    public void shareAsTextAndToWhatsAppOnlyWhenItIsInstalled() throws Exception {
        RecyclerView shayari = openCategory(1);
        String first = texts(shayari, R.id.txt_shayari).get(0);
        tapRow(shayari, 0, R.id.img_share);
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String shared = send.getStringExtra(Intent.EXTRA_TEXT);
        // The shared text is the shayari followed by a line with a Play store link, and the same
        // text is copied to the clipboard.
        assertTrue(shared.startsWith(first + "\n From : https://play.google.com/"));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(shared, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        tapRow(shayari, 0, R.id.img_share_whatup);
        // Without a com.whatsapp package the tap only toasts. Once a package record is installed,
        // the next share is aimed at that package.
        assertEquals(app.getString(R.string.msg_install_application_first), ShadowToast.getTextOfLatestToast());
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(app.getPackageManager()).installPackage(whatsApp);
        tapRow(shayari, 0, R.id.img_share_whatup);
        assertEquals("com.whatsapp", shadowOf(screen).getNextStartedActivity().getPackage());
    }

    @Test
    public void favouritesAreListedUntilTheyAreTakenOff() throws Exception {
        RecyclerView shayari = openCategory(1);
        String first = texts(shayari, R.id.txt_shayari).get(0);
        tapRow(shayari, 0, R.id.img_favourite);
        screen.onBackPressed();
        settle();
        // Favourites is position 3 of the main list and holds just the row marked above.
        RecyclerView favourites = openCategory(3);
        assertEquals(List.of(first), texts(favourites, R.id.txt_shayari));

        tapRow(favourites, 0, R.id.lay_my_shayari);
        // Unmarking in the details view takes it off. Two back presses return to the main
        // categories.
        top("MyShayariDetailsFragment", R.id.img_favourite).performClick();
        screen.onBackPressed();
        screen.onBackPressed();
        settle();
        tapRow(list("MyShayariMainCategoryFragment", R.id.list_category), 3, R.id.txt_category_name);
        waitFor(() -> top("MyShayariListFragment", R.id.imgNoMedia) != null);
        // The empty favourites list shows its no-data message with zero rows.
        assertEquals(app.getString(R.string.no_favourite_data), ((TextView) top("MyShayariListFragment", R.id.imgNoMedia)).getText());
        assertEquals(0, list("MyShayariListFragment", R.id.list_shayari).getAdapter().getItemCount());
    }

    @Test
    public void editGoesBackToTheHomeScreenWhichOpensTheEditorWithTheText() throws Exception {
        RecyclerView shayari = openCategory(1);
        String first = texts(shayari, R.id.txt_shayari).get(0);
        tapRow(shayari, 0, R.id.img_edit_shayari);
        // Edit finishes the screen with the text as shayari_path. Home reacts to that result by
        // starting the editor with the text as text_path.
        assertTrue(screen.isFinishing());
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(first, result.getStringExtra("shayari_path"));

        shadowOf(home).receiveResult(opened, Activity.RESULT_OK, result);
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent editor = shadowOf(home).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(first, editor.getStringExtra("text_path"));

        // In select mode, tapping a row returns its text at once instead of opening details.
        screen = Robolectric.buildActivity(MyShayariActivity.class, new Intent().putExtra("is_select", true)).setup().get();
        tapRow(openCategory(1), 0, R.id.lay_my_shayari);
        assertTrue(screen.isFinishing());
        assertEquals(first, shadowOf(screen).getResultIntent().getStringExtra("shayari_path"));
    }
}
