package com.android.objects;

import java.util.ArrayList;

/**
 * A page of images of an ideas category; statuscode 0 means no more.
 */
public class Category {
    public int statuscode;
    public ArrayList<ImageData> imageData;
}
