package com.sylerex.minibgl.util;

/**
 * Stand-in for the MiniBGL engine: an image behind the scene, sized to the screen (nothing is
 * drawn).
 */
public class BGLBackgroundImage {
    private int mWidth;
    private int mHeight;

    public void initWithScreenSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public void draw() {
    }

    public void delete() {
    }
}
