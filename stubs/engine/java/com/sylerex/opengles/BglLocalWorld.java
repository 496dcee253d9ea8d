package com.sylerex.opengles;

/**
 * Stand-in for the MiniBGL engine: an object's local transform (position, scale, rotation),
 * read and written whole through MiniBgl.
 */
public class BglLocalWorld {
    final int[] mPosition = new int[3];
    final float[] mScale = {1f, 1f, 1f};
    final float[] mRotation = {0f, 0f, 0f, 1f};
}
