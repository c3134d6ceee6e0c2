package com.android.objects;

/**
 * A downloadable category pack (shayari gallery, borders, stickers, tattoos, textures).
 */
public class DirectoryCategoryData {
    public String category_id;
    public String category_name;
}
