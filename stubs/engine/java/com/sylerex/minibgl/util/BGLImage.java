package com.sylerex.minibgl.util;

import android.graphics.Rect;
import android.view.MotionEvent;

/**
 * Stand-in for the MiniBGL engine: a 2D image drawn over the scene in a screen rectangle
 * (nothing is drawn). A touch inside the rectangle hits it, and it takes the touch
 * (onTouchEvent returns true).
 */
public class BGLImage implements BGLAnimatable {
    private final Rect mBounds;

    public BGLImage(Rect bounds) {
        mBounds = new Rect(bounds);
    }

    public boolean rayHitImage(int x, int y) {
        return mBounds.contains(x, y);
    }

    public boolean onTouchEvent(BGLCamera camera, MotionEvent event) {
        return true;
    }

    public void draw() {
    }

    public void control() {
    }

    public void delete() {
    }
}
