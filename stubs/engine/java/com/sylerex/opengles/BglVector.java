package com.sylerex.opengles;

/**
 * Stand-in for the MiniBGL engine: a 3-vector in 16.16 fixed point (65536 is 1.0).
 */
public class BglVector {
    private int mX;
    private int mY;
    private int mZ;

    public BglVector() {
    }

    public BglVector(int x, int y, int z) {
        setXYZ(x, y, z);
    }

    public BglVector(BglVector v) {
        setAs(v);
    }

    public int getX() {
        return mX;
    }

    public int getY() {
        return mY;
    }

    public int getZ() {
        return mZ;
    }

    public void setX(int x) {
        mX = x;
    }

    public void setY(int y) {
        mY = y;
    }

    public void setZ(int z) {
        mZ = z;
    }

    public void setXYZ(int x, int y, int z) {
        mX = x;
        mY = y;
        mZ = z;
    }

    public void setAs(BglVector v) {
        setXYZ(v.mX, v.mY, v.mZ);
    }

    public void subtract(BglVector v) {
        setXYZ(mX - v.mX, mY - v.mY, mZ - v.mZ);
    }

    /** Adds v scaled by the float s to this vector and returns it. */
    public BglVector addScaleVector(BglVector v, float s) {
        setXYZ(mX + (int) (v.mX * s), mY + (int) (v.mY * s), mZ + (int) (v.mZ * s));
        return this;
    }
}
