package com.hd.fashion.imageassist;

/**
 * Target width and height to decode an image to.
 */
public class ImageSize extends com.nostra13.universalimageloader.core.assist.ImageSize {

    public ImageSize(int width, int height) {
        super(width, height);
    }
}
