package com.android.objects;

/**
 * One ideas image; width and height are numbers as text. is_favourite is set locally.
 */
public class ImageData {
    public String id;
    public String name;
    public String width;
    public String height;
    public boolean is_favourite;
}
