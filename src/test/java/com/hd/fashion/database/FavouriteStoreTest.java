/*
 * Exercises FavouriteStore on the test application's context. Shayari and image favourites that
 * share the id "7" are kept apart. Shayari rows are stored once per story within a category pair.
 * clearAll empties both favourites and lists.
 */
package com.hd.fashion.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.android.objects.ImageData;
import com.android.objects.ShayariData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FavouriteStoreTest {

    @Test
    public void favouritesOfShayariAndImagesStayApartAndRowsAreKeptOncePerCategory() {
        FavouriteStore store = new FavouriteStore(RuntimeEnvironment.getApplication());
        ShayariData shayari = new ShayariData();
        shayari.story_id = "7";
        shayari.is_favourite = true;
        ImageData image = new ImageData();
        image.id = "7";
        store.addFavourite(shayari);
        store.addFavourite(image);
        // Removing the image favourite must leave the shayari favourite with the same id in place.
        store.removeFavourite(image);
        assertTrue(store.isFavourite(shayari));
        assertFalse(store.isFavourite(image));
        assertEquals(Arrays.asList("7"), store.getFavouriteIds());
        assertTrue(store.getFavouriteImageIds().isEmpty());
        // A shayari read back from the favourites still carries is_favourite set.
        assertTrue(store.getFavouriteShayari().get(0).is_favourite);

        ShayariData other = new ShayariData();
        other.story_id = "8";
        // Inserting story 8, then 7, then 8 again leaves two rows for the pair ("2","2"), with 8
        // still first. So a repeated insert neither adds a row nor moves the earlier one.
        store.insertShayari(other, "2", "2");
        store.insertShayari(shayari, "2", "2");
        store.insertShayari(other, "2", "2");
        assertEquals("8", store.getShayariList("2", "2").get(0).story_id);
        assertEquals(2, store.getShayariList("2", "2").size());
        // A different category pair sees none of those rows.
        assertTrue(store.getShayariList("3", "3").isEmpty());

        store.clearAll();
        assertFalse(store.isFavourite(shayari));
        assertTrue(store.getShayariList("2", "2").isEmpty());
        store.close();
    }
}
