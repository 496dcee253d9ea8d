package com.sylerex.opengles;

/**
 * Stand-in for the MiniBGL engine: an int holder that the engine's native binding fills in.
 */
public class BglInt {
    private int mValue;

    public BglInt() {
    }

    public BglInt(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }

    public void setValue(int value) {
        mValue = value;
    }
}
