package com.sylerex.minibgl.util;

import com.sylerex.opengles.BglCamera;
import com.sylerex.opengles.BglInt;
import com.sylerex.opengles.BglVector;
import com.sylerex.opengles.MiniBgl;

import java.util.HashMap;

/**
 * Stand-in for the MiniBGL engine: a camera with the window size its shooting vectors use.
 * new BGLCamera(settings, width, height) makes a camera of its own; getCommonCamera gives the
 * camera shared under a name (made on first call), which scene controllers do not delete.
 * reset() goes back to the settings it was made with.
 */
public class BGLCamera extends BGLHandle {
    private static final HashMap<String, BGLCamera> sCommonCameras = new HashMap<String, BGLCamera>();
    private final BglCamera mInitial = new BglCamera();
    private boolean mIsCommon;

    public BGLCamera(BglCamera camera, int width, int height) {
        mInitial.m_From.setAs(camera.m_From);
        mInitial.m_At.setAs(camera.m_At);
        mInitial.m_Fov = camera.m_Fov;
        MiniBgl.bglNewCamera(mInitial, this);
        MiniBgl.bglSetCameraWindow(this, width, height);
    }

    public static synchronized BGLCamera getCommonCamera(String name, BglCamera camera, int width, int height) {
        BGLCamera common = sCommonCameras.get(name);
        if (common == null) {
            common = new BGLCamera(camera, width, height);
            common.mIsCommon = true;
            sCommonCameras.put(name, common);
        }
        return common;
    }

    public boolean isCommonCamera() {
        return mIsCommon;
    }

    public void reset() {
        MiniBgl.bglSetCameraPos(this, mInitial.m_From);
        MiniBgl.bglSetCameraAt(this, mInitial.m_At);
        MiniBgl.bglSetCameraFov(this, mInitial.m_Fov);
    }

    /** A new vector each call. */
    public BglVector getCameraPosition() {
        BglVector v = new BglVector();
        MiniBgl.bglGetCameraPos(this, v);
        return v;
    }

    public BGLFloatVector getFloatPosition() {
        return new BGLFloatVector(getCameraPosition());
    }

    public BglVector getShootingVector(int x, int y) {
        BglVector v = new BglVector();
        MiniBgl.bglGetShootingVector(this, x, y, v);
        return v;
    }

    public BGLCameraInfo getCameraInfo() {
        BGLCameraInfo info = new BGLCameraInfo();
        BglVector v = new BglVector();
        BglInt fov = new BglInt();
        MiniBgl.bglGetCameraPos(this, v);
        info.setFrom(new BGLFloatVector(v));
        MiniBgl.bglGetCameraAt(this, v);
        info.setAt(new BGLFloatVector(v));
        MiniBgl.bglGetCameraFov(this, fov);
        info.setFov(MiniBgl.EGL_FloatFromFixed(fov.getValue()));
        return info;
    }

    public void setCameraInfo(BGLCameraInfo info) {
        MiniBgl.bglSetCameraPos(this, info.getFrom().asBglVector());
        MiniBgl.bglSetCameraAt(this, info.getAt().asBglVector());
        MiniBgl.bglSetCameraFov(this, MiniBgl.EGL_FixedFromFloat(info.getFov()));
    }

    /** getCameraInfo always reads the engine, so there is nothing to refresh. */
    public void updateCameraInfo() {
    }

    /** Nothing in the stand-in animates a camera, so a frame changes nothing. */
    public void control() {
    }

    public void delete() {
        MiniBgl.bglDeleteCamera(this);
    }
}
