package com.android.objects;

/**
 * An ideas category; category_name may hold HTML.
 */
public class IdeasCategoryData {
    public String category_id;
    public String category_name;
    public String category_slug;
    public boolean is_parent_id;
}
