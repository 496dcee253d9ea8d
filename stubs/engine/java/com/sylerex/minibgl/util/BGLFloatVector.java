/*
 * A mutable float 3-vector: add, substract, scale and setAs change it in place and return it for
 * chaining, and BglVector values are converted both ways through MiniBgl's conversion calls.
 */
package com.sylerex.minibgl.util;

import com.sylerex.opengles.BglVector;
import com.sylerex.opengles.MiniBgl;

/**
 * Stand-in for the MiniBGL engine: a float 3-vector; the setters return the vector itself.
 */
public class BGLFloatVector {
    float mX;
    float mY;
    float mZ;

    public BGLFloatVector() {
    }

    public BGLFloatVector(float x, float y, float z) {
        mX = x;
        mY = y;
        mZ = z;
    }

    public BGLFloatVector(BGLFloatVector v) {
        setAs(v);
    }

    public BGLFloatVector(BglVector v) {
        setAs(v);
    }

    public float getZ() {
        return mZ;
    }

    public void setZ(float z) {
        mZ = z;
    }

    public BGLFloatVector setAs(BGLFloatVector v) {
        mX = v.mX;
        mY = v.mY;
        mZ = v.mZ;
        return this;
    }

    public BGLFloatVector setAs(BglVector v) {
        mX = MiniBgl.EGL_FloatFromFixed(v.getX());
        mY = MiniBgl.EGL_FloatFromFixed(v.getY());
        mZ = MiniBgl.EGL_FloatFromFixed(v.getZ());
        return this;
    }

    public BGLFloatVector add(BGLFloatVector v) {
        mX += v.mX;
        mY += v.mY;
        mZ += v.mZ;
        return this;
    }

    public BGLFloatVector substract(BGLFloatVector v) {
        mX -= v.mX;
        mY -= v.mY;
        mZ -= v.mZ;
        return this;
    }

    public BGLFloatVector substract(BglVector v) {
        return substract(new BGLFloatVector(v));
    }

    public BGLFloatVector scale(float s) {
        mX *= s;
        mY *= s;
        mZ *= s;
        return this;
    }

    public float length() {
        return (float) getNorm();
    }

    public double getNorm() {
        return Math.sqrt((double) mX * mX + (double) mY * mY + (double) mZ * mZ);
    }

    public BglVector asBglVector() {
        return new BglVector(MiniBgl.EGL_FixedFromFloat(mX), MiniBgl.EGL_FixedFromFloat(mY),
                MiniBgl.EGL_FixedFromFloat(mZ));
    }
}
