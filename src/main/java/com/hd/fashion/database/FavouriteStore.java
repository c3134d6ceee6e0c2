/*
 * Stores everything in one SQLite table, item, where the kind column separates six sets: shayari
 * and ideas sub categories, shayari, images, and favourite shayari and images. Each public method
 * maps onto the private put, list, has or remove with fixed values for the columns its set does
 * not use. Sub categories use an empty category id, and favourites use an empty category and
 * parent. Gson writes each model to the data column and reads it back into the class the caller
 * asks for.
 */
package com.hd.fashion.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.android.objects.IdeasCategoryData;
import com.android.objects.ImageData;
import com.android.objects.ShayariCategoryData;
import com.android.objects.ShayariData;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * The local store: the sub categories, shayari and images the server sent, kept per category so
 * the lists show at once, and the user's favourite shayari and images. Each row holds the JSON of
 * its model, in the order it was stored; a row stored twice is kept once.
 */
public class FavouriteStore extends SQLiteOpenHelper {
    private static final String SHAYARI_CATEGORY = "shayari_category";
    private static final String IDEAS_CATEGORY = "ideas_category";
    private static final String SHAYARI = "shayari";
    private static final String IMAGE = "image";
    private static final String FAVOURITE_SHAYARI = "favourite_shayari";
    private static final String FAVOURITE_IMAGE = "favourite_image";

    private final Gson gson = new Gson();

    public FavouriteStore(Context context) {
        // Version 1 of the file. onCreate builds the table the first time the database is opened.
        super(context, "favourite_store.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The UNIQUE key spans all four columns, so one item id may appear under several
        // categories or parents, but only once per kind, category and parent.
        db.execSQL("CREATE TABLE item (kind TEXT NOT NULL, category_id TEXT NOT NULL, parent_id TEXT NOT NULL,"
                + " item_id TEXT NOT NULL, data TEXT NOT NULL, UNIQUE (kind, category_id, parent_id, item_id))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * String.valueOf turns a null id into the text "null", so the NOT NULL columns accept it. Two
     * null ids in the same set then share a key, and only the first is kept.
     */
    private void put(String kind, String categoryId, String parentId, String itemId, Object row) {
        ContentValues values = new ContentValues();
        values.put("kind", kind);
        values.put("category_id", String.valueOf(categoryId));
        values.put("parent_id", String.valueOf(parentId));
        values.put("item_id", String.valueOf(itemId));
        values.put("data", gson.toJson(row));
        // With CONFLICT_IGNORE, a repeat insert leaves the first row untouched: its original JSON
        // and its place in rowid order stay, and the new model is dropped.
        getWritableDatabase().insertWithOnConflict("item", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * column is either data, which is parsed into type, or item_id, which is returned as-is when
     * type is String. The arguments are wrapped the same way as in put, so a null id finds rows
     * stored as "null".
     */
    private <T> ArrayList<T> list(String column, Class<T> type, String kind, String categoryId, String parentId) {
        ArrayList<T> rows = new ArrayList<>();
        String[] args = {kind, String.valueOf(categoryId), String.valueOf(parentId)};
        // Ordering by rowid returns rows in insertion order, since each new rowid exceeds every
        // existing one. try-with-resources closes the cursor, while the helper keeps the database
        // open.
        try (Cursor cursor = getReadableDatabase().query("item", new String[]{column},
                "kind = ? AND category_id = ? AND parent_id = ?", args, null, null, "rowid")) {
            while (cursor.moveToNext()) {
                // String results skip Gson, because item_id holds a plain id, not JSON.
                rows.add(type == String.class ? type.cast(cursor.getString(0)) : gson.fromJson(cursor.getString(0), type));
            }
        }
        return rows;
    }

    /**
     * Matches on kind and item id only, ignoring category and parent. This fits favourites, which
     * store both as empty.
     */
    private boolean has(String kind, String itemId) {
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), "item", "kind = ? AND item_id = ?",
                new String[]{kind, String.valueOf(itemId)}) > 0;
    }

    /**
     * Deletes every row of that kind with that id, whatever its category or parent.
     */
    private void remove(String kind, String itemId) {
        getWritableDatabase().delete("item", "kind = ? AND item_id = ?", new String[]{kind, String.valueOf(itemId)});
    }

    /** The shayari sub categories stored for a parent. */
    public ArrayList<ShayariCategoryData> getCategories(String parentId) {
        return list("data", ShayariCategoryData.class, SHAYARI_CATEGORY, "", parentId);
    }

    public void insertCategory(ShayariCategoryData category, String parentId) {
        put(SHAYARI_CATEGORY, "", parentId, category.id, category);
    }

    /** The ideas sub categories stored for a parent. */
    public ArrayList<IdeasCategoryData> getIdeasCategories(String parentId) {
        return list("data", IdeasCategoryData.class, IDEAS_CATEGORY, "", parentId);
    }

    public void saveCategory(IdeasCategoryData category, String parentId) {
        // Ideas categories are keyed by category_id, whereas shayari categories use id.
        put(IDEAS_CATEGORY, "", parentId, category.category_id, category);
    }

    public ArrayList<ShayariData> getShayariList(String categoryId, String parentId) {
        return list("data", ShayariData.class, SHAYARI, categoryId, parentId);
    }

    public void insertShayari(ShayariData shayari, String categoryId, String parentId) {
        // Shayari are keyed by story_id. The same story under another category or parent is stored
        // as a separate row.
        put(SHAYARI, categoryId, parentId, shayari.story_id, shayari);
    }

    public ArrayList<ImageData> getCategoryImages(String categoryId, String parentId) {
        return list("data", ImageData.class, IMAGE, categoryId, parentId);
    }

    public void insertCategoryImage(ImageData image, String categoryId, String parentId) {
        put(IMAGE, categoryId, parentId, image.id, image);
    }

    public boolean isFavourite(ShayariData shayari) {
        return has(FAVOURITE_SHAYARI, shayari.story_id);
    }

    public void addFavourite(ShayariData shayari) {
        put(FAVOURITE_SHAYARI, "", "", shayari.story_id, shayari);
    }

    public void removeFavourite(ShayariData shayari) {
        remove(FAVOURITE_SHAYARI, shayari.story_id);
    }

    /** The story ids of the favourite shayari. */
    public ArrayList<String> getFavouriteIds() {
        // Reads the item_id column instead of data, so no JSON is parsed.
        return list("item_id", String.class, FAVOURITE_SHAYARI, "", "");
    }

    public ArrayList<ShayariData> getFavouriteShayari() {
        return list("data", ShayariData.class, FAVOURITE_SHAYARI, "", "");
    }

    public boolean isFavourite(ImageData image) {
        return has(FAVOURITE_IMAGE, image.id);
    }

    public void addFavourite(ImageData image) {
        put(FAVOURITE_IMAGE, "", "", image.id, image);
    }

    public void removeFavourite(ImageData image) {
        remove(FAVOURITE_IMAGE, image.id);
    }

    /** The ids of the favourite images. */
    public ArrayList<String> getFavouriteImageIds() {
        return list("item_id", String.class, FAVOURITE_IMAGE, "", "");
    }

    public ArrayList<ImageData> getFavouriteImages() {
        return list("data", ImageData.class, FAVOURITE_IMAGE, "", "");
    }

    /** Deletes every stored row, favourites included. */
    public void clearAll() {
        getWritableDatabase().delete("item", null, null);
    }
}
