package com.sylerex.minibgl.util;

import com.sylerex.opengles.BglWindow;

/**
 * Stand-in for the MiniBGL engine: the window a scene renderer draws into (BGLScenesRender keeps
 * its size).
 */
public class BGLWindow {
    private final BglWindow mInfo = new BglWindow();

    public void setSize(int width, int height) {
        mInfo.m_w = width;
        mInfo.m_h = height;
    }

    public BglWindow getWindowInfo() {
        return mInfo;
    }
}
