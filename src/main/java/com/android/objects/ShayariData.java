package com.android.objects;

/**
 * One shayari; title may hold HTML. is_favourite is set locally.
 */
public class ShayariData {
    public String story_id;
    public String title;
    public boolean is_favourite;
}
