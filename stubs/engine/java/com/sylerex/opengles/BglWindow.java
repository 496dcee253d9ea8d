package com.sylerex.opengles;

/**
 * Stand-in for the MiniBGL engine: the size of the window the engine renders into.
 */
public class BglWindow {
    public int m_w;
    public int m_h;
}
