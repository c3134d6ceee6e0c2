package com.hd.fashion.scaling;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * How a decoded image is scaled to its target size.
 */
public enum ScaleType {
    /** Scaled down exactly to the target size. */
    EXACTLY(ImageScaleType.EXACTLY);

    public final ImageScaleType imageScaleType;

    ScaleType(ImageScaleType imageScaleType) {
        this.imageScaleType = imageScaleType;
    }
}
