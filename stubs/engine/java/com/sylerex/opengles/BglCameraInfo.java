package com.sylerex.opengles;

/**
 * Stand-in for the MiniBGL engine: what MiniBgl.bglGetCameraInfo reports of a camera.
 */
public class BglCameraInfo {
    public BglVector m_From = new BglVector();
}
