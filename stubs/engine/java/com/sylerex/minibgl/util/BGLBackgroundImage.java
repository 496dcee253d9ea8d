package com.sylerex.minibgl.util;

/**
 * Stand-in for the MiniBGL engine: an image behind the scene (nothing is drawn).
 */
public class BGLBackgroundImage {
    public void initWithScreenSize(int width, int height) {
    }

    public void draw() {
    }

    public void delete() {
    }
}
