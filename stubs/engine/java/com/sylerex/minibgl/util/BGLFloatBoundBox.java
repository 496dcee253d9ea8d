package com.sylerex.minibgl.util;

/**
 * Stand-in for the MiniBGL engine: an axis-aligned box made from two opposite corners; getMin
 * and getMax are its own corners, so changing them moves the box.
 */
public class BGLFloatBoundBox {
    private final BGLFloatVector mMin;
    private final BGLFloatVector mMax;

    public BGLFloatBoundBox(BGLFloatVector a, BGLFloatVector b) {
        mMin = new BGLFloatVector(Math.min(a.mX, b.mX), Math.min(a.mY, b.mY), Math.min(a.mZ, b.mZ));
        mMax = new BGLFloatVector(Math.max(a.mX, b.mX), Math.max(a.mY, b.mY), Math.max(a.mZ, b.mZ));
    }

    public BGLFloatVector getMin() {
        return mMin;
    }

    public BGLFloatVector getMax() {
        return mMax;
    }
}
