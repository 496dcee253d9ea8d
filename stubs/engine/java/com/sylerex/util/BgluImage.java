package com.sylerex.util;

import com.sylerex.opengles.BglHandle;
import com.sylerex.opengles.MiniBgl;

/**
 * Stand-in for the MiniBGL engine: its image utility library. Returns 0 on success.
 */
public class BgluImage {
    public static int bgluLoadTextureFromImageBuffer(BglHandle texture, BgluImageBuffer buffer) {
        return buffer.mBitmap != null ? MiniBgl.bglLoadTextureFromBitmap(buffer.mBitmap, texture) : 1;
    }
}
