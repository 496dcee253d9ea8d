package com.sylerex.opengles;

/**
 * Stand-in for the MiniBGL engine: the settings a camera is made from, in 16.16 fixed point
 * (eye, target, horizontal field of view in degrees, clip distances).
 */
public class BglCamera {
    public BglVector m_From = new BglVector();
    public BglVector m_At = new BglVector();
    public int m_Fov;
    public int m_Near_Clip;
    public int m_Far_Clip;
}
