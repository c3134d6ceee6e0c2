package com.hd.fashion.imageloader;

/**
 * Why a load failed: the library's fail type and cause.
 */
public class FailReason extends com.nostra13.universalimageloader.core.assist.FailReason {

    FailReason(com.nostra13.universalimageloader.core.assist.FailReason reason) {
        super(reason.getType(), reason.getCause());
    }
}
