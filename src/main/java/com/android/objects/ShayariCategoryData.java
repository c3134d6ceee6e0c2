package com.android.objects;

/**
 * A shayari category. A parent category has parent_id equal to its id.
 */
public class ShayariCategoryData {
    public String id;
    public String parent_id;
    public String name;
}
