package com.android.objects;

/**
 * An image handed to the download screen, with its list position and the share action to run.
 */
public class ImageDataQueue {
    public ImageData photo;
    public int position;
    public int share_type;
}
