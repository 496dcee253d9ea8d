package com.sylerex.util;

import android.graphics.Bitmap;

/**
 * Stand-in for the MiniBGL engine: an image buffer of its utility library, here holding a bitmap.
 */
public class BgluImageBuffer {
    final Bitmap mBitmap;

    public BgluImageBuffer(Bitmap bitmap) {
        mBitmap = bitmap;
    }
}
